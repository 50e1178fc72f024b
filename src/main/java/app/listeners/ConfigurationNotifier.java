package app.listeners;

import app.property.ScheduleListener;

/**
 * Posted once per listener after a remote config fetch; tells that listener.
 */
public final class ConfigurationNotifier implements Runnable {

    public final boolean isFirstTime;
    public final ScheduleListener listener;

    public ConfigurationNotifier(boolean isFirstTime, ScheduleListener listener) {
        this.isFirstTime = isFirstTime;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onScheduleTick();
    }
}
