package com.gartabex.network.requests;

/**
 * Fetches one page of the credit ledger.
 */
public class EarningLedgerRequest extends GartabexRequest<Void> {

    public EarningLedgerRequest(String url, String method) {
        super(url, method);
    }
}
