package com.gartabex.ads;

/**
 * What a screen hands to an earning provider so the provider can show its ads there; opaque to
 * the earning service.
 */
public interface EarningCookie {
}
