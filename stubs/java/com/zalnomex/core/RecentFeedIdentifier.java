// Stand-in for the GIF SDK's recent-GIFs feed name.
package com.zalnomex.core;

public final class RecentFeedIdentifier {

    public static String b() {
        return "recent";
    }
}
