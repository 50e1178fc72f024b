/*
 * Retrofit endpoints that request an authentication token by posting a TokenRequest as the request
 * body.
 */
package com.zalnomex.core.authentication;

import com.zalnomex.core.authentication.pojo.AuthenticationToken;
import com.zalnomex.core.authentication.pojo.TokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import reactive.RxSingle;

public interface AuthenticationAPI {
    /**
     * Both methods post to this same path, resolved against the Retrofit base URL.
     */
    String PATH = "oauth/token";

    @POST(PATH)
    RxSingle<AuthenticationToken> requestToken(@Body TokenRequest request);

    /**
     * A plain Retrofit Call lets a caller run the request blocking with execute, outside any
     * reactive chain.
     */
    @POST(PATH)
    Call<AuthenticationToken> requestTokenCall(@Body TokenRequest request);
}
