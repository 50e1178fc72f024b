package core.mobile.datausage;

/**
 * Hears that the data usage of the Go SIM (its state and data balance) was read again.
 */
public interface DataUsageListener {

    void onDataUsageUpdated();
}
