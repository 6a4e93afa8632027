package core.client.common.providers;

/**
 * Something the platform provides to the app's core.
 */
public interface Provider {
}
