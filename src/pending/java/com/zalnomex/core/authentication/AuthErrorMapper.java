/*
 * Shared function instances that map an error, map a recovery error or test a retrofit Response
 * for success, depending on kind.
 */
package com.zalnomex.core.authentication;

import retrofit2.Response;

public final class AuthErrorMapper implements cd.o_2 {
    public static final AuthErrorMapper authErrorMapper = new AuthErrorMapper(0);
    public static final AuthErrorMapper recoveryErrorMapper = new AuthErrorMapper(1);
    public static final AuthErrorMapper responseSuccessCheck = new AuthErrorMapper(2);

    public final int kind;

    public AuthErrorMapper(int kind) {
        this.kind = kind;
    }

    @Override // cd.o_2
    public final Object apply(Object obj) {
        int currentKind = this.kind;
        // Kinds 0 and 1 expect a Throwable input.
        if (currentKind == 0) {
            return UserAccountManagerImpl.mapAuthError((Throwable) obj);
        }
        if (currentKind == 1) {
            return UserAccountManagerImpl.mapRecoveryError((Throwable) obj);
        }
        // Any kind other than 0 and 1, not only 2, lands here and needs a retrofit Response input.
        return Boolean.valueOf(((Response) obj).isSuccessful());
    }
}
