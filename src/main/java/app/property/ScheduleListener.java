package app.property;

/**
 * Told, on the main thread, each time the remote config has been fetched.
 */
public interface ScheduleListener {

    default void onScheduleTick() {
    }
}
