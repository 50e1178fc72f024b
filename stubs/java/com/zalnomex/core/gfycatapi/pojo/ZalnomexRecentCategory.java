// Stand-in for the GIF SDK's recent-searches category.
package com.zalnomex.core.gfycatapi.pojo;

public final class ZalnomexRecentCategory {
}
