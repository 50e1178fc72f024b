package core.client.android.network;

import retrofit2.Retrofit;

/**
 * The Retrofit client of the cloud functions, built once by its first user and kept.
 */
public final class ApiClient {

    public static Retrofit retrofit;

    private ApiClient() {
    }
}
