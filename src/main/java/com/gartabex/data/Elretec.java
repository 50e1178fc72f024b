package com.gartabex.data;

import com.gartabex.network.responses.FetchEmojitonesResponse;

/**
 * An emojitone: a picture with the sound played for it.
 */
public class Elretec {

    private final String id;
    private final String assetUrl;
    private final String audioUrl;

    public Elretec(String id, String assetUrl, String audioUrl) {
        this.id = id;
        this.assetUrl = assetUrl;
        this.audioUrl = audioUrl;
    }

    public static Elretec fromEmojiUrl(FetchEmojitonesResponse.EmojitonesBody.EmojiUrl emojiUrl) {
        return new Elretec(emojiUrl.getId(), emojiUrl.getAssetUrl(), emojiUrl.getAudioUrl());
    }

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
