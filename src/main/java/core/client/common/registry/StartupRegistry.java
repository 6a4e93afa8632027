/*
 * A startup hook whose init takes no arguments and returns at once.
 */
package core.client.common.registry;

/**
 * What the app's core sets up once at start, after the controller exists.
 */
public class StartupRegistry {

    public void init() {
    }
}
