package callbacks;

/** Hears whether an image the loader was asked for reached its view. */
public interface ImageCallback {

    void onSuccess();

    void onError();
}
