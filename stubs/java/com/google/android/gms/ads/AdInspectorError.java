// Stand-in for Google Mobile Ads' ad-inspector error.
package com.google.android.gms.ads;

public final class AdInspectorError {
}
