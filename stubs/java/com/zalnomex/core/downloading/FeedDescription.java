// Stand-in for the GIF SDK's feed description.
package com.zalnomex.core.downloading;

public final class FeedDescription {
}
