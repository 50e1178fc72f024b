/*
 * Bundles an app request with optional banner size and a cache flag.
 */
package ads.core

data class LoadParams(
  val appRequest: AppRequest,
  val isCacheRequest: Boolean,
  val bannerHeight: Int?,
  val bannerWidth: Int?
) {
  /**
   * The secondary constructor always sets isCacheRequest to true.
   */
  constructor(
    appRequest: AppRequest,
    bannerHeight: Int?,
    bannerWidth: Int?
  ) : this(appRequest, true, bannerHeight, bannerWidth)
}
