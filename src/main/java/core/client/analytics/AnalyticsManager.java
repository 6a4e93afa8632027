/*
 * One shared instance holds a tracker that logs events, an init that logs device details, and a
 * preference check for whether tracking is allowed.
 */
package core.client.analytics;

import android.content.Context;

import com.gallavio.util.Logger;

/**
 * Stand-in for the analytics service: no analytics server is reached from here. Its tracker writes
 * the events it is given to the log, unless the user has opted out.
 */
public class AnalyticsManager {

    private static final String PREFS = "analytics";
    private static final String KEY_TRACKING_ALLOWED = "tracking_allowed";

    private static final AnalyticsManager instance = new AnalyticsManager();

    private final Tracker tracker = new Tracker();

    /** Logs the events tracked while the user has not opted out. */
    public static class Tracker {
        /**
         * Starts opted out, so track logs nothing until setOptOut(false) is called; volatile so a
         * change made on one thread is seen by tracking on another.
         */
        private volatile boolean optOut = true;

        public void setOptOut(boolean optOut) {
            this.optOut = optOut;
        }

        public void track(String event) {
            if (!optOut) {
                Logger.info("Analytics", () -> event);
            }
        }
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, String appVersion, String deviceId, String userId,
                     String serverUrl, String locale, String carrier, String platform, String deviceModel,
                     String osVersion, String channel) {
        // Logs a one-line summary built from the platform, app version, device model, OS version
        // and locale.
        Logger.info("AnalyticsManager", () -> "Analytics for " + platform + " " + appVersion + " on " + deviceModel
                + " (" + osVersion + ", " + locale + ")");
    }

    /**
     * Tracking is allowed unless the user turned it off in the app's analytics preferences.
     */
    public boolean isTrackingAllowed(Context context) {
        // A missing key counts as allowed. This only reads the preference and does not change the
        // tracker's opt-out, which is set separately.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_TRACKING_ALLOWED, true);
    }

    public Tracker getTracker() {
        return tracker;
    }
}
