// Stand-in for the Imoji SDK's list of stickers.
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Imoji;

import java.util.List;

public class ImojisResponse extends ApiResponse {

    private final List<Imoji> imojis;

    public ImojisResponse(List<Imoji> imojis) {
        this.imojis = imojis;
    }

    public List<Imoji> getImojis() {
        return imojis;
    }
}
