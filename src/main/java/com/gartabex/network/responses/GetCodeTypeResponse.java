/*
 * Passes GetCodeType.class to the Response constructor, and GetCodeType exposes an int type and an
 * endpoint string, which read 0 and null until set.
 */
package com.gartabex.network.responses;

public class GetCodeTypeResponse extends Response<GetCodeTypeResponse.GetCodeType> {

    public GetCodeTypeResponse() {
        super(GetCodeType.class);
    }

    public static class GetCodeType {

        private int type;
        private String endpoint;

        public int getType() {
            return type;
        }

        public String getEndpoint() {
            return endpoint;
        }
    }

}
