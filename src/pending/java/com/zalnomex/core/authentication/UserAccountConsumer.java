/*
 * Hands each received String, together with the bound UserAccountManagerImpl, to one of three
 * static methods on that class, chosen by kind.
 */
package com.zalnomex.core.authentication;

public final class UserAccountConsumer implements cd.g_2 {
    /**
     * The same manager instance is passed to every call, so one consumer always updates one
     * manager.
     */
    public final UserAccountManagerImpl accountManager;
    public final int kind;

    public UserAccountConsumer(UserAccountManagerImpl userAccountManagerImpl, int kind) {
        this.kind = kind;
        this.accountManager = userAccountManagerImpl;
    }

    @Override // cd.g_2
    public final void accept(Object obj) {
        int currentKind = this.kind;
        UserAccountManagerImpl userAccountManagerImpl = this.accountManager;
        // Kind 0 applies the value and kind 1 stores it; every other kind, for example 2 or 9,
        // updates it.
        switch (currentKind) {
            case 0:
                UserAccountManagerImpl.applyAccountValue(userAccountManagerImpl, (String) obj);
                return;
            case 1:
                UserAccountManagerImpl.storeAccountValue(userAccountManagerImpl, (String) obj);
                return;
            default:
                UserAccountManagerImpl.updateAccountValue(userAccountManagerImpl, (String) obj);
                return;
        }
    }
}
