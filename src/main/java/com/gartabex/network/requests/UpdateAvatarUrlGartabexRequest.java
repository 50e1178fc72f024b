package com.gartabex.network.requests;

public class UpdateAvatarUrlGartabexRequest extends GartabexRequest<UpdateAvatarUrlGartabexRequest.AvatarUrl> {

    public UpdateAvatarUrlGartabexRequest(String requestUrl, String requestMethod, AvatarUrl reqBody) {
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
