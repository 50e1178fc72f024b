// Stand-in for the GIF SDK's user account manager; the GIF service is gone.
package com.zalnomex.core.authentication;

import com.zalnomex.core.gfycatapi.pojo.UserInfo;

public final class UserAccountManagerImpl implements UserAccountManager {

    public static boolean s(String userName, UserInfo info) {
        return false;
    }

    public static Object mapName(UserAccountManagerImpl manager, String name) {
        return null;
    }
}
