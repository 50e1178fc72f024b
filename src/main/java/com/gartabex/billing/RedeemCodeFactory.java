package com.gartabex.billing;

import com.gartabex.network.requests.GartabexRequest;

/**
 * Builds the request that redeems a purchase token for one account provider type.
 */
public interface RedeemCodeFactory {

  /**
   * Generate redeem request object.
   *
   * @param providerTypeId An account provider type identifier
   * @param purchaseToken Purchase token
   * @return Request object
   */
  GartabexRequest getRequestFactory(int providerTypeId, String purchaseToken);
}
