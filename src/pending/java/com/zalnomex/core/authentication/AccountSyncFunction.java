/*
 * One function type with two behaviours, chosen by the constructor. The string constructor (kind
 * 0) syncs an account on the UserAccountManager it receives, and the CachedMediaFilesManager
 * constructor (kind 1) forwards a received Throwable to that manager's error handler.
 */
package com.zalnomex.core.authentication;

import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.storage.CachedMediaFilesManager;

public final class AccountSyncFunction implements cd.o_2 {

    /**
     * Typed Object because it holds a String for kind 0 and a ContextDetails for kind 1.
     */
    public final Object details;
    public final String identities;
    public final int kind;
    /**
     * Holds the selector string for kind 0 or the CachedMediaFilesManager for kind 1.
     */
    public final Object selector;

    public AccountSyncFunction(String identities, String selector, String details) {
        this.kind = 0;
        this.identities = identities;
        this.selector = selector;
        this.details = details;
    }

    public AccountSyncFunction(CachedMediaFilesManager cachedMediaFilesManager, String identities, ContextDetails contextDetails) {
        this.kind = 1;
        this.selector = cachedMediaFilesManager;
        this.identities = identities;
        this.details = contextDetails;
    }

    @Override // cd.o_2
    public final Object apply(Object obj) {
        // The casts follow the constructor used: a UserAccountManager input for kind 0, and a
        // Throwable for any other kind.
        switch (kind) {
            case 0:
                return UserAccountManagerAsyncWrapper.syncAccount(this.identities, (String) this.selector, (String) this.details, (UserAccountManager) obj);
            default:
                return CachedMediaFilesManager.onCachedFileError((CachedMediaFilesManager) this.selector, this.identities, (ContextDetails) this.details, (Throwable) obj);
        }
    }
}
