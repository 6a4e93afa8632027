/*
 * Holds the configuration, the upload settings and the HTTP error source; start subscribes to the
 * errors and logs each one.
 */
package core.client.upload;

import android.content.SharedPreferences;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.HttpErrorSource;
import com.gallavio.util.Logger;
import com.gallavio.util.RxUtils;

import io.reactivex.disposables.Disposable;

/**
 * Adapts the uploads to the user's upload settings; once started it follows the HTTP errors of
 * the server calls.
 */
public class UploadAdapter {

    private final Configuration configuration;
    private final SharedPreferences uploadSettings;
    private final HttpErrorSource httpErrors;
    private Disposable subscription;

    public UploadAdapter(Configuration configuration, SharedPreferences uploadSettings, HttpErrorSource httpErrors) {
        this.configuration = configuration;
        this.uploadSettings = uploadSettings;
        this.httpErrors = httpErrors;
    }

    public void start() {
        // Disposes the previous subscription, so repeated starts never stack subscriptions.
        RxUtils.dispose(subscription);
        // A failure of the error stream is logged through LOG_ERROR and ends the subscription;
        // only another call to start resumes logging.
        subscription = httpErrors.httpErrors().subscribe(
                error -> Logger.info("UploadAdapter", () -> "Uploads stopped by " + error),
                RxUtils.LOG_ERROR);
    }
}
