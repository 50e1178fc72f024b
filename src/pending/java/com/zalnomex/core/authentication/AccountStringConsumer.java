/*
 * Passes each received String, together with the stored account key, to one of two static handlers
 * on UserAccountManagerImpl.
 */
package com.zalnomex.core.authentication;

public final class AccountStringConsumer implements cd.g_2 {
    public final String accountKey;
    public final int kind;

    public AccountStringConsumer(String accountKey, int kind) {
        this.kind = kind;
        this.accountKey = accountKey;
    }

    @Override // cd.g_2
    public final void accept(Object obj) {
        // Only 0 selects handleKeyedValue; every other kind, for example 1 or 7, goes to
        // processKeyedValue.
        switch (kind) {
            case 0:
                UserAccountManagerImpl.handleKeyedValue(this.accountKey, (String) obj);
                return;
            default:
                UserAccountManagerImpl.processKeyedValue(this.accountKey, (String) obj);
                return;
        }
    }
}
