package com.gartabex.network.requests;

import com.gartabex.data.ContactMethod;
import com.gartabex.util.JidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocks (POST) or unblocks (DELETE) contact methods for a persona. The body is an array of
 * {"jid": owner, "blockedAddresses": [...]}, each address the method's JID (a number on the SMS domain),
 * as the block manager keys it and the sign-in reads the block list back.
 */
public class BlockContactsMethodsRequest extends GartabexRequest<BlockContactsMethodsRequest.BlockContactMethodsRequest[]> {

    public BlockContactsMethodsRequest(String url, String method, BlockContactMethodsRequest[] requestBody) {
        super(url, method, requestBody, true, null);
    }

    public static class BlockContactMethodsRequest {
        private final String jid;
        private final List<String> blockedAddresses = new ArrayList<>();

        public BlockContactMethodsRequest(List<ContactMethod> contactMethods, String jid) {
            this.jid = jid;
            for (ContactMethod contactMethod : contactMethods) {
                blockedAddresses.add(JidUtil.toJid(contactMethod));
            }
        }
    }
}
