/*
 * Holds the configuration, customization and HTTP error source it is given; start subscribes to
 * the errors and logs each one.
 */
package core.client.filesync;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.HttpErrorSource;
import com.gallavio.client.customization.Customization;
import com.gallavio.util.Logger;
import com.gallavio.util.RxUtils;

import io.reactivex.disposables.Disposable;

/**
 * Coordinates the sync of the user's files with the server; once started it follows the HTTP
 * errors of the server calls.
 */
public class FileSyncCoordinator {

    private final Configuration configuration;
    private final Customization customization;
    private final HttpErrorSource httpErrors;
    private Disposable subscription;

    public FileSyncCoordinator(Configuration configuration, Customization customization, HttpErrorSource httpErrors) {
        this.configuration = configuration;
        this.customization = customization;
        this.httpErrors = httpErrors;
    }

    public void start() {
        // Drops any earlier subscription first, so calling start again leaves exactly one.
        RxUtils.dispose(subscription);
        // If the error stream itself fails, the failure is logged and the subscription ends until
        // start is called again.
        subscription = httpErrors.httpErrors().subscribe(
                error -> Logger.info("FileSyncCoordinator", () -> "File sync stopped by " + error),
                RxUtils.LOG_ERROR);
    }
}
