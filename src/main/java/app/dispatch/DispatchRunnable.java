/*
 * Delivers one int to a CallEventListener when run: type 0 calls onIntegerReceived, type 1 calls
 * onStatusChanged, and any other type does nothing.
 */
package app.dispatch;

public final class DispatchRunnable implements Runnable {
    public final int type;
    /**
     * Must be a CallEventListener for types 0 and 1, or run throws ClassCastException.
     */
    public final Object target;
    public final int value;

    @Override
    public final void run() {
        // type selects which callback receives the value
        switch (type) {
            case 0:
                ((CallEventListener) target).onIntegerReceived(value);
                return;
            case 1:
                ((CallEventListener) target).onStatusChanged(value);
                return;
            default:
                return;
        }
    }

    public DispatchRunnable(Object target, int value, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
    }
}
