package com.gartabex.network.requests;

public class UpdateAvatarUrlRequest extends Request<UpdateAvatarUrlRequest.AvatarUrl> {

    public UpdateAvatarUrlRequest(String requestUrl, String requestMethod, AvatarUrl reqBody) {
        super(requestUrl, requestMethod, reqBody);
    }

    /**
     * Serialized with the field name avatarUrl as its key.
     */
    public static class AvatarUrl {

        private String avatarUrl;

        public AvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }
}
