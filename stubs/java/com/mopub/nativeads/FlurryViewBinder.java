// Stand-in for the MoPub SDK's Flurry view binder: a ViewBinder plus the id of the video view.
package com.mopub.nativeads;

public class FlurryViewBinder {

    final ViewBinder staticViewBinder;
    final int videoViewId;

    private FlurryViewBinder(Builder builder) {
        this.staticViewBinder = builder.staticViewBinder;
        this.videoViewId = builder.videoViewId;
    }

    public static class Builder {
        private final ViewBinder staticViewBinder;
        private int videoViewId;

        public Builder(ViewBinder staticViewBinder) {
            this.staticViewBinder = staticViewBinder;
        }

        public Builder videoViewId(int videoViewId) {
            this.videoViewId = videoViewId;
            return this;
        }

        public FlurryViewBinder build() {
            return new FlurryViewBinder(this);
        }
    }
}
