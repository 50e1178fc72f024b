// Stand-in for the GIF SDK's feed source (the SDK's service is gone): the trending feed is the
// list of GIFs the backend replacement publishes here, newest first.
package com.zalnomex.core;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.util.ArrayList;
import java.util.List;

public final class GfyCore {

    public static final FeedIdentifier TRENDING = () -> "trending";

    private static final List<Zalnomex> trending = new ArrayList<>();

    private GfyCore() {
    }

    public static synchronized void publish(Zalnomex zalnomex) {
        trending.add(0, zalnomex);
    }

    public static synchronized List<Zalnomex> getTrending() {
        return new ArrayList<>(trending);
    }
}
