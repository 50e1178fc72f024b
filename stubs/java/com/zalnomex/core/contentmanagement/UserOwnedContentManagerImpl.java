// Stand-in for the GIF SDK's user-owned content manager; the GIF service is gone, so it holds nothing.
package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import retrofit2.Response;

public final class UserOwnedContentManagerImpl {

    public static void s(UserOwnedContentManagerImpl manager, Zalnomex gif, boolean liked) {
    }

    public static void u(UserOwnedContentManagerImpl manager, Runnable onDone, Runnable onError) {
    }

    public static void f(Throwable throwable) {
    }

    public static void runOnResponse(Runnable action, Response response) {
    }

    public static void onError(Runnable action, Throwable throwable) {
    }
}
