package app.sync;

/**
 * The platform side of the session (app.main.AppServices), handed to the session at start.
 */
public interface SyncMonitor {
}
