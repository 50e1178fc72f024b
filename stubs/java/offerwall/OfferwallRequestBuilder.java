// Stand-in for the Fyber offer wall SDK: only the members the app calls.
package offerwall;

public class OfferwallRequestBuilder extends OfferwallRequest {
    public OfferwallRequestBuilder(OfferwallCallback callback) {
        super(callback);
    }
}
