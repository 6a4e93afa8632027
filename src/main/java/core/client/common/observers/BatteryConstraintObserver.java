/*
 * One process-wide instance reached through getInstance; start returns at once and keeps no state.
 */
package core.client.common.observers;

/**
 * Follows whether the battery allows transfers.
 */
public class BatteryConstraintObserver {

    private static final BatteryConstraintObserver instance = new BatteryConstraintObserver();

    public static BatteryConstraintObserver getInstance() {
        return instance;
    }

    public void start() {
    }
}
