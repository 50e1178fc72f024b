// Stand-in for the GIF SDK's asynchronous account-manager wrapper; the GIF service is gone, so it yields nothing.
package com.zalnomex.core.authentication;

public final class UserAccountManagerAsyncWrapper {

    private UserAccountManagerAsyncWrapper() {
    }

    public static Object callWithArgument(String argument, UserAccountManager manager) {
        return null;
    }
}
