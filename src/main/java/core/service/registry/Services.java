package core.service.registry;

/**
 * The registry's service types.
 */
public final class Services {

    private Services() {
    }

    /**
     * A service the registry hands out by its interface.
     */
    public interface Service {
    }
}
