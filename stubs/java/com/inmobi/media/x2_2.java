// Stand-in for an InMobi ad SDK internal callback.
package com.inmobi.media;

public interface x2_2 {

    void a(x1_2 error);
}
