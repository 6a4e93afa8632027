/*
 * Implements NotificationHandler for Android, holding the Context it is constructed with.
 */
package core.client.common.notifications;

import android.content.Context;

import com.gallavio.client.source.NotificationHandler;

/**
 * Shows the sources' notifications through Android's notification manager.
 */
public class AndroidNotificationHandler implements NotificationHandler {

    private final Context context;

    public AndroidNotificationHandler(Context context) {
        this.context = context;
    }
}
