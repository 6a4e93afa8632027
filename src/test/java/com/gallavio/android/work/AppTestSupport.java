/*
 * Helpers the work tests share: the application context, signing in, polling a condition while
 * running the main looper, and reading posted notifications. awaitNotification combines await with
 * notification, so a test can wait until the notification of an id shows a given title and text.
 */
package com.gallavio.android.work;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.receivers.UploadNotificationDismissedReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

import pk.com.onecloud.cloud.tools.StepsKt;
import sapi.standin.SapiStandIn;

/** Signs in to the stand-in and waits for what the app does on other threads. */
public final class AppTestSupport {

    /**
     * The class has only static members, so nothing creates an instance.
     */
    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in on the phone's home network. */
    static void signIn() {
        StepsKt.onNetwork(false);
        AppInitializer.getInstance().getSettings().setCredentials(SapiStandIn.USERNAME, SapiStandIn.PASSWORD);
        UploadNotificationDismissedReceiver.resetDismissed();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            // A Supplier<Boolean> keeps the loop waiting while it yields false. Any other non-null
            // value ends the wait and is returned, as awaitNotification's Notification is.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        fail("Waited in vain");
        // fail throws, so this return only meets Java's need for a value.
        return null;
    }

    static Notification notification(int id) {
        // The shadow returns null while no notification with this id is posted, and tests use that
        // to check that one was removed.
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** The notification of the id once it shows the title. */
    static Notification awaitNotification(int id, String title) throws InterruptedException {
        return awaitNotification(id, title, null);
    }

    /** The notification of the id once it shows the title and, unless null, the text. */
    static Notification awaitNotification(int id, String title, String text) throws InterruptedException {
        return await(() -> {
            Notification notification = notification(id);
            return notification != null && title.equals(titleOf(notification))
                    && (text == null || text.equals(textOf(notification))) ? notification : null;
        });
    }

    static String titleOf(Notification notification) {
        // String.valueOf turns a missing title into the text "null" rather than null, so comparing
        // the result with equals never throws.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String textOf(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
