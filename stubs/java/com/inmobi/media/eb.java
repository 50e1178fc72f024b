// Stand-in for an InMobi ad SDK internal.
package com.inmobi.media;

public final class eb {
}
