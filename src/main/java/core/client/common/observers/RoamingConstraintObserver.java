package core.client.common.observers;

/**
 * Follows whether the user allows transfers while roaming.
 */
public class RoamingConstraintObserver {

    private static final RoamingConstraintObserver instance = new RoamingConstraintObserver();

    public static RoamingConstraintObserver getInstance() {
        return instance;
    }

    public void start() {
    }
}
