/*
 * Maps a value to a result using two objects captured at construction, with an int kind choosing
 * the branch in apply. Kind 0 passes two captured strings with an account manager, kind 1 handles
 * a streamed HTTP response, and any other kind updates a client session. As with the other
 * dispatchers, a mismatched kind and argument type fails only when apply runs.
 */
package com.zalnomex.core.authentication;

import inappmessaging.AuthRepository;
import inappmessaging.ClientSession;

import java.io.InputStream;

import content.ContentRequest;

import retrofit2.Response;

import functions.RxFunction;

public final class BiDispatchFunction implements RxFunction {

    public BiDispatchFunction(Object f, Object s, int kind) {
        this.kind = kind;
        first_function = f;
        sec_function = s;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0: return UserAccountManagerAsyncWrapper.callWithArguments((String)first_function, (String) sec_function, (UserAccountManager) o);
            case 1: return UserAccountManagerImpl.handleStreamResponse((UserAccountManagerImpl)first_function, (InputStream) sec_function, (Response)o);
            default: {
                AuthRepository repository = (AuthRepository) first_function;
                ContentRequest request = (ContentRequest) sec_function;
                ClientSession session = (ClientSession) o;
                // Builds the session update from the request's value together with the
                // repository's current state, read at the moment apply runs.
                return session.update(request.getValue(), repository.current());
            }
        }

    }

    public final int kind;
    public final Object first_function;
    public final Object sec_function;

}
