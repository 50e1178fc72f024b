/*
 * Two shared RxFunction instances that turn a Throwable into an error result, one for token
 * failures and one for user-account failures.
 */
package com.zalnomex.core.authentication;

import functions.RxFunction;

public final class ErrorMappingFunctions implements RxFunction {

    public static final ErrorMappingFunctions TOKEN_ERROR = new ErrorMappingFunctions(0);
    public static final ErrorMappingFunctions USER_ERROR = new ErrorMappingFunctions(1);

    @Override
    public final Object apply(Object o) {
        switch (this.kind) {
            case 0: return TokenAuthenticator.mapTokenError((Throwable) o);
            // Any kind other than 0 uses the user-account mapping.
            default: return UserAccountManagerImpl.mapUserError((Throwable) o);
        }
    }

    public final int kind;

    public ErrorMappingFunctions(int kind) {
        this.kind = kind;
    }
}
