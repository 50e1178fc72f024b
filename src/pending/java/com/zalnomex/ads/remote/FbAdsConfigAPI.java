/*
 * Retrofit endpoint returning the ads configuration JSON as an RxJava Single.
 */
package com.zalnomex.ads.remote;

import retrofit2.http.GET;

import rx.Single;

public interface FbAdsConfigAPI {


    @GET("ad-configuration/ads_config_fan.json")
    Single<FbAdsConfig> getConfig();


}
