// Stand-in for the GIF SDK's token authenticator.
package com.zalnomex.core.authentication;

public final class TokenAuthenticator {

    public static Object e() {
        return new TokenAuthenticator();
    }
}
