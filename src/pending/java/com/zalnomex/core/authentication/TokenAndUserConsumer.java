/*
 * Consumes a string result together with two objects captured at construction, with the kind
 * choosing the handler. Kind 0 forwards a token change to a TokenAuthenticator with its helper,
 * and any other kind passes two captured strings and the result to the user-account manager.
 */
package com.zalnomex.core.authentication;

import functions.Observer;

public final class TokenAndUserConsumer implements Observer {

    public TokenAndUserConsumer(Object first, Object second, int i) {
        kind = i;
        this.first_function = first;
        this.sec_function = second;
    }


    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                TokenAuthenticator.onTokenChanged((TokenAuthenticator)first_function, (TokenAuthenticator.TokenChangeHelper) sec_function, (String) o);
                break;
            default:
                // Every kind other than 0 lands here and expects both captured objects to be
                // strings.
                UserAccountManagerImpl.onStringResult((String)first_function, (String)sec_function, (String)o);
                break;
        }
    }

    public final int kind;
    public final Object first_function;
    public final Object sec_function;

}
