// Stand-in for the GIF SDK's content-filter manager; the GIF service is gone.
package com.zalnomex.core.contentmanagement;

import retrofit2.Response;

public final class NSFWContentManagerImpl {

    public static void g(Response response) {
    }

    public static void d(Response response) {
    }
}
