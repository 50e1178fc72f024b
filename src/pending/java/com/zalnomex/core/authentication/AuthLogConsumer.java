/*
 * Shared consumers that hand an account name to UserAccountManagerImpl, log a debug entry, or read
 * a Throwable's message, depending on kind.
 */
package com.zalnomex.core.authentication;

import logging.AuthLogger;

public final class AuthLogConsumer implements cd.g_2 {
    public static final AuthLogConsumer accountNameConsumer = new AuthLogConsumer(0);
    public static final AuthLogConsumer accountNameLogger = new AuthLogConsumer(1);
    public static final AuthLogConsumer throwableMessageLogger = new AuthLogConsumer(2);

    public final int kind;

    public AuthLogConsumer(int kind) {
        this.kind = kind;
    }

    @Override // cd.g_2
    public final void accept(Object obj) {
        int currentKind = this.kind;
        // Only kind 0 uses the value. Kind 1 logs without it, and any other kind casts it to
        // Throwable.
        if (currentKind == 0) {
            UserAccountManagerImpl.consumeAccountName((String) obj);
        } else if (currentKind == 1) {
            AuthLogger.logDebug();
        } else {
            ((Throwable) obj).getMessage();
        }
    }
}
