package com.gartabex.network.responses;

/**
 * The user's balances: {"userData": {"balances": [...]}}.
 */
public class RefreshBalanceResponse extends Response<RefreshBalanceResponse.UseBalancesData> {

    public RefreshBalanceResponse() {
        super(UseBalancesData.class);
    }

    public static class UseBalancesData {
        private UserData userData;

        public UserData getUserData() {
            return userData;
        }
    }

    public static class UserData {
        private UserWithPersonasResponse.Balance[] balances;

        public UserWithPersonasResponse.Balance[] getBalances() {
            return balances;
        }
    }
}
