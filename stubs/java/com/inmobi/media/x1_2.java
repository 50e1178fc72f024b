// Stand-in for an InMobi ad SDK internal error value.
package com.inmobi.media;

public final class x1_2 {

    public final Exception error;

    public x1_2(Exception error) {
        this.error = error;
    }
}
