/*
 * Retrofit declaration that posts a reCAPTCHA token as a form field and emits the parsed reply
 * once.
 */
package com.gartabex.android.firebase;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FirebaseFunctionsService {

    @POST("/checkRecaptcha")
    @FormUrlEncoded
    Single<RecaptchaResponse> verifyRecaptcha(@Field("recaptcha_response") String recaptchaResponse);

}
