/*
 * A plugin contract that asynchronously supplies an ads loader for a given placement.
 */
package com.zalnomex.core.ads;

import com.zalnomex.core.ZalnomexPlugin;

import reactive.RxSingle;

public interface AdsPlugin extends ZalnomexPlugin {

    RxSingle<AdsLoader> getAdsLoader(AdsPlacement adsPlacement);
}
