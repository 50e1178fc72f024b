package com.gartabex.network.responses;

import java.util.List;

/**
 * One page of the user's credit ledger.
 */
public class EarningLedgerResponse extends Response<EarningLedgerResponse.EarningLedgerBody> {

    public EarningLedgerResponse() {
        super(EarningLedgerBody.class);
    }

    public static class EarningLedgerBody {
        private List<BalanceLedger> balanceLedger;
        /**
         * Equal to the page asked for when it was the last one.
         */
        private int nextPage;

        public List<BalanceLedger> getBalanceLedger() {
            return balanceLedger;
        }

        public int getNextPage() {
            return nextPage;
        }
    }

    public static class BalanceLedger {
        private String action;
        private double amount;
        private long createdDate;
        private String type;

        public String getAction() {
            return action;
        }

        public double getAmount() {
            return amount;
        }

        public long getCreatedDate() {
            return createdDate;
        }

        public String getType() {
            return type;
        }
    }
}
