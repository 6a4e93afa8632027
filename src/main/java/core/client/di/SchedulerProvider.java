package core.client.di;

/**
 * The schedulers the app's work runs on.
 */
public class SchedulerProvider {
}
