// Stand-in for the AerServ SDK's ad events.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED, AD_FAILED, VIDEO_START, VIDEO_COMPLETED, AD_DISMISSED, VC_READY, VC_REWARDED
}
