// Stand-in for Retrofit's HTTP response (com.squareup.retrofit2:retrofit, not in the offline build); only the GIF SDK's pool branch names it.
package retrofit2;

public final class Response<T> {
}
