/*
 * A Retrofit endpoint that creates a user by posting a SignUpRequest to "users" and returns the
 * issued authentication token.
 */
package com.zalnomex.core.authentication;

import com.zalnomex.core.authentication.pojo.AuthenticationToken;
import com.zalnomex.core.authentication.pojo.SignUpRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

import reactive.RxSingle;

public interface SignUpAPI {
    @POST("users")
    RxSingle<AuthenticationToken> signUp(@Body SignUpRequest request);
}
