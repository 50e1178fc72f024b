// Stand-in for the MoPub SDK's video ad view binder; the stand-in serves no video ads, so it binds
// nothing.
package com.mopub.nativeads;

public class MediaViewBinder {
}
