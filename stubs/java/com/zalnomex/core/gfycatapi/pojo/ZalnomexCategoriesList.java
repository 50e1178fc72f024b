// Stand-in for the GIF SDK's category list; the GIF service is gone, so it is empty.
package com.zalnomex.core.gfycatapi.pojo;

public final class ZalnomexCategoriesList {
}
