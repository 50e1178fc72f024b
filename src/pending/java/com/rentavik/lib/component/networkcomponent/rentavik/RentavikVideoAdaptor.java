/*
 * Adapts a server-described video ad to the adaptor framework. checkParameters demands a non-empty
 * video URL, the VideoCache may swap that URL for a local file path, and playback goes through a
 * fullscreen activity. The adaptor passes itself as the IActivityLauncherSource, implementing the
 * isAllowedToLaunch, beforeLaunch, getIntent and onActivityNotFound hooks. mPlayFromCache carries
 * the play mode from play into beforeLaunch. The static VideoFullscreen.sIsShowingVideoNow flag is
 * set before a launch and cleared when no activity is found; while it is true, isAllowedToLaunch
 * refuses a second video.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.SdCardWatchingService;

import java.lang.ref.WeakReference;
import java.util.Map;

final class RentavikVideoAdaptor extends AbstractRentavikAdaptor {
  
  /**
   * Network name DO NOT CHANGE IT
   */
  private static final String NETWORK_NAME = "rentavikVideo";
  
  /**
   * This argument help to understand how need to play video
   * true - prepared (from cache)
   * false - unprepared
   * it has sense for handling beforeLaunch
   */
  private boolean mPlayFromCache;
  
  /**
   * Starts as the server URL read in checkParameters; getNewAd and supports overwrite it with the
   * cached file path on a cache hit, so later intents and params use the local copy.
   */
  String mVideoUrl;
  
  private VideoCache mVideoCache;
  
  RentavikVideoAdaptor(Context context, String viewId) {
    // mTag is the view id plus a fixed suffix; play hands it to the launcher as its tag.
    super(context, viewId);
    mTag = viewId + " VideoAdaptor";
    SdCardWatchingService.startWatching(context);
    VideoCache.initCache(context);
    mVideoCache = VideoCache.getInstance();
  }
  
  protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
    super.checkParameters(paramsFromServer);
    // Runs after the base checks. Null or empty throws (e.g. "" fails the length test), so
    // getNewAd, getIntent and beforeLaunch work with a non-empty URL.
    mVideoUrl = getResponseData().getVideoUrl(); 
    
    if (mVideoUrl == null || mVideoUrl.length() == 0) {
      throw new IllegalArgumentException("video url can not be null");
    }
  }
  
  public View precacheAd() {
    // Returns no view because the ad is shown in a separate fullscreen activity.
    return null;
  }
  
  public IRentavikAdaptor.RentavikAdType getAdType() {
    return IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE;
  }
  
  public String getNetworkName() {
    return NETWORK_NAME;
  }
  
  public View getNewAd() {
    // A cache hit replaces mVideoUrl with the local path and plays as prepared; a miss plays the
    // web URL unprepared. Either way null is returned, since playback has its own activity.
    boolean isPrepared = false;
    String path = mVideoCache.hasFileInCache(mVideoUrl);
    if (path == null) {
      // Now play video from web url 
    } else {
      mVideoUrl = path;
      isPrepared = true;
    }
    play(isPrepared);
    return null;
  }

  public void precacheInterstitialAd() {
    // Reports a successful load at once without downloading anything; caching starts in supports
    // when it is queried with the precache-interstitial action.
    getAdaptorListener().didLoad(NETWORK_NAME, true);
  }

  public void showPrecachedInterstitialAd() {
    // Marks playback as prepared without a cache lookup; mVideoUrl is a local path only if
    // supports or getNewAd found the file earlier.
    play(true);
  }

  private void play(boolean isPrepared) {
    // The mode is stored rather than used here because beforeLaunch reads it when it builds the
    // player params.
    mPlayFromCache = isPrepared;
    showActivity(getContext(), mTag, this);
  }

  private VideoPlayerParams createParametersObject(boolean isPrepared) {
    VideoPlayerParams params = new VideoPlayerParams();
    // A WeakReference, so the stored params hold the adaptor without a strong reference to it.
    params.mComponent = new WeakReference<>(this);
    params.mVideoURL = mVideoUrl; // it will be in valid state
    params.mIsPrepared = isPrepared; // from cache or from web 
    ResponseBean.ResponseData data = getResponseData();
    params.mMiddleVideoCallback = data.getValidCbmArray();
    params.mEndVideoCallback = data.getValidCbeArray();
    return params;
  }
  
  @Override
  public Intent getIntent() {
    // Builds the same intent as the static showActivity: implementation id, current mVideoUrl, and
    // a 5000 ms "hideCloseAfter" value. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the player out of
    // the back stack and the recents list.
    Intent intentVideo = new Intent(getContext().getApplicationContext(), 
        RentavikFullscreenActivity.class);
    intentVideo.putExtra("imlementationIdKey", VideoFullscreen.IMPLEMENTATION_ID);
    intentVideo.putExtra("videoUrl", mVideoUrl);
    int msecInterval = 5000;
    // TODO get value of msecInterval from parameter
    intentVideo.putExtra("hideCloseAfter", msecInterval);

    intentVideo.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intentVideo.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    return intentVideo;
  }

  @Override
  public boolean isAllowedToLaunch() {
    // Refuses while the shared flag shows another video is playing.
    return !VideoFullscreen.sIsShowingVideoNow;
  }
  
  @Override
  public void beforeLaunch() {
    // The flag is set before the params are stored. Params are keyed by mVideoUrl, the same value
    // getIntent puts in the "videoUrl" extra.
    VideoFullscreen.sIsShowingVideoNow = true;
    // Save parameters
    VideoPlayerParams params = createParametersObject(mPlayFromCache);
    RentavikVideoPlayerConfiguration.setVideoPlayerParams(mVideoUrl, params);
  }

  @Override
  public void onActivityNotFound(String exceptionMessage) {
    // Undoes the flag set in beforeLaunch; left true, isAllowedToLaunch would refuse every later
    // video.
    VideoFullscreen.sIsShowingVideoNow = false;
  }
  
  /** 
   * Contains business logic of initializing Activity by Intent
   * @param activity
   * @param url
   * @param params
   * @param tag
   * @return true if the activity was started
   */
  static boolean showActivity(Activity activity, String url, VideoPlayerParams params, 
      String tag) {
    // Static path for callers that already hold an Activity and params. It sets the flag, stores
    // params under url and starts the activity itself, bypassing the launcher. The result is true
    // unless ActivityNotFoundException is thrown.
    boolean isStartSuccessed = true;
    Intent intentVideo = null;
    try {
      VideoFullscreen.sIsShowingVideoNow = true;
      RentavikVideoPlayerConfiguration.setVideoPlayerParams(url, params);
      intentVideo = new Intent(activity.getApplicationContext(), 
                                                      RentavikFullscreenActivity.class);
      intentVideo.putExtra("imlementationIdKey", VideoFullscreen.IMPLEMENTATION_ID);
      intentVideo.putExtra("videoUrl", url);
      int msecInterval = 5000;
      // TODO get value of msecInterval from parameter
      intentVideo.putExtra("hideCloseAfter", msecInterval);

      intentVideo.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intentVideo.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      activity.startActivity(intentVideo);
    } catch (ActivityNotFoundException ex) {
      // Resetting the flag keeps a failed start from blocking later videos.
      VideoFullscreen.sIsShowingVideoNow = false;
      isStartSuccessed = false;
      LOG.logError(tag, "Cannot load Rentavik video player. Did you add " + 
          "com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity " + 
          "activity to your manifest file?");
    }
    return isStartSuccessed;
  }
  
  /**
   * Helper method for starting Activity of video playback
   * @param context
   * @param tag
   * @param source
   */
  static void showActivity(Context context, String tag, IActivityLauncherSource source) {
    // The adaptor's play passes itself here, so the launcher works with this adaptor's hooks and
    // tag.
    new ActivtyLauncher(source, context).setTag(tag).launchActivity();
  }

  
  
  @Override
  public boolean supports(String action) {
    // Returns false only when the video is not cached and the action is the precache-interstitial
    // code; in that case caching starts. A cache hit swaps mVideoUrl to the local path whatever
    // the action is.
    String path = mVideoCache.hasFileInCache(mVideoUrl);
    boolean res = true;
    if (path == null) {
      // logic of "Precache all videos" feature
      if (action.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode())) {
        res = false;
        mVideoCache.cacheVideo(mVideoUrl);
      }
    } else {
      // it is always prepared
      mVideoUrl = path;
    }
    return res;
  }

}
