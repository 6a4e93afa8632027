package core.client.analytics;

import android.content.Context;

import com.gallavio.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics service: no analytics server is reached from here. It keeps the
 * parameters it was started with and the events its tracker was given, and honours the opt-out.
 */
public class AnalyticsManager {

    private static final String PREFS = "analytics";
    private static final String KEY_TRACKING_ALLOWED = "tracking_allowed";

    private static final AnalyticsManager instance = new AnalyticsManager();

    private final Tracker tracker = new Tracker();
    private String appKey;
    private String serverUrl;

    /** Collects the events tracked while the user has not opted out. */
    public static class Tracker {
        private volatile boolean optOut = true;
        private final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void setOptOut(boolean optOut) {
            this.optOut = optOut;
        }

        public void track(String event) {
            if (!optOut) {
                events.add(event);
            }
        }

        public List<String> getEvents() {
            return new ArrayList<>(events);
        }
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, String appVersion, String deviceId, String userId,
                     String serverUrl, String locale, String carrier, String platform, String deviceModel,
                     String osVersion, String channel) {
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        Logger.info("AnalyticsManager", () -> "Analytics for " + platform + " " + appVersion + " on " + deviceModel
                + " (" + osVersion + ", " + locale + ")");
    }

    /**
     * Tracking is allowed unless the user turned it off in the app's analytics preferences.
     */
    public boolean isTrackingAllowed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_TRACKING_ALLOWED, true);
    }

    public Tracker getTracker() {
        return tracker;
    }
}
