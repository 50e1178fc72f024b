package core.mobile.datausage.impl;

import com.gartabex.mvno.MvnoService;
import com.gartabex.mvno.impl.MvnoServiceImpl;

/**
 * One refresh of the Go SIM's data usage, run on the MVNO service's executor: the SIM's state,
 * then the data balance of an active SIM; the listeners hear of it either way.
 */
public class DataUsageRefreshTask implements Runnable {

    private final MvnoServiceImpl usageManager;

    public DataUsageRefreshTask(MvnoServiceImpl usageManager) {
        this.usageManager = usageManager;
    }

    @Override
    public void run() {
        if (usageManager.fetchSimStateSync().getSimCodeStatus() == MvnoService.SimCodeStatus.ACTIVE) {
            usageManager.fetchDataBalance();
        } else {
            usageManager.notifyDataUsageUpdated();
        }
    }
}
