package com.gartabex.network.responses;

/**
 * The emojitone catalogue: {"emojis": [{"emojiData": {"emojiUrls": [{"id", "assetUrl",
 * "audioUrl"}]}}]}.
 */
public class FetchEmojitonesResponse extends Response<FetchEmojitonesResponse.EmojitonesBody> {

    public FetchEmojitonesResponse() {
        super(EmojitonesBody.class);
    }

    public static class EmojitonesBody {
        private Emoji[] emojis;

        public Emoji[] getEmojis() {
            return emojis;
        }

        public static class Emoji {
            private EmojiData emojiData;

            public EmojiData getEmojiData() {
                return emojiData;
            }
        }

        public static class EmojiData {
            private EmojiUrl[] emojiUrls;

            public EmojiUrl[] getEmojiUrls() {
                return emojiUrls;
            }
        }

        public static class EmojiUrl {
            private String id;
            private String assetUrl;
            private String audioUrl;

            public String getId() {
                return id;
            }

            public String getAssetUrl() {
                return assetUrl;
            }

            public String getAudioUrl() {
                return audioUrl;
            }
        }
    }
}
