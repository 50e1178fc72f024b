// Stand-in for the GIF SDK's user info.
package com.zalnomex.core.gfycatapi.pojo;

public final class UserInfo {
}
