package shared.core.sim.activation;

/**
 * One activation of the code entered, run on the service's executor.
 */
public class ActivateSimTask implements Runnable {

    private final SimActivationService service;
    private final String code;
    private final String last4;

    public ActivateSimTask(SimActivationService service, String code, String last4) {
        this.service = service;
        this.code = code;
        this.last4 = last4;
    }

    @Override
    public void run() {
        service.activate(code, last4);
    }
}
