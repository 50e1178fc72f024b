package app.ads3;

/**
 * What an earning request runs in: the earning service and its ad adapters take it and read the
 * context and activity of the implementing cookie.
 */
public interface AdContext {
}
