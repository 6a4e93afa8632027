/*
 * Sends one analytics event per editor action: each public method passes its own suffix to track,
 * which adds the prefix and hands the name to the tracker of the shared AnalyticsManager. Events
 * carry only their name; for example, trackAutoEnhance sends "photo_editor_auto_enhance".
 */
package com.altarel.IMP.eventtracker;

import core.client.analytics.AnalyticsManager;

/**
 * Reports what the user does in the photo editor to the app's analytics, as "photo_editor_<what>".
 */
public class EditorEventTracker {

    public void trackCrop() { track("crop"); }
    public void trackRotation() { track("rotation"); }
    public void trackText() { track("text"); }
    public void trackAdjust() { track("adjust"); }
    public void trackFilters() { track("filters"); }
    public void trackStickers() { track("stickers"); }
    public void trackVignette() { track("vignette"); }
    public void trackAutoEnhance() { track("auto_enhance"); }
    public void trackMarkup() { track("markup"); }
    public void trackTransform() { track("transform"); }
    public void trackPhotoSaved() { track("photo_saved"); }
    public void trackPhotoShared() { track("photo_shared"); }
    public void trackCustomAction() { track("custom_action"); }

    private void track(String what) {
        // The tracker is fetched again for every event rather than kept in a field.
        AnalyticsManager.getInstance().getTracker().track("photo_editor_" + what);
    }
}
