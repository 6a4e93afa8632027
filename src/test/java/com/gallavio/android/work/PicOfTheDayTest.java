/*
 * Tests PicOfTheDayWorker against a SapiStandIn server shared by the class. Before each test the
 * user signs in, and the server's PicOfTheDayArea points at a small PNG stored as media item g1.
 * Each test then runs the worker directly and inspects the notification it posts, its cancelled
 * work when the server advertises POTD_PUSH_FROM_SERVER, or the analytics events read back from
 * the Analytics log tag.
 */
package com.gallavio.android.work;

import static com.gallavio.android.work.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.android.work.picoftheday.PicOfTheDayWorker;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ServerCaps;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import core.client.analytics.AnalyticsManager;
import pk.com.onecloud.cloud.R;
import sapi.standin.MediaArea;
import sapi.standin.PicOfTheDayArea;
import sapi.standin.SapiStandIn;
import sapi.standin.SystemArea;

@RunWith(RobolectricTestRunner.class)
public class PicOfTheDayTest {

    private static SapiStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SapiStandIn.start();
    }

    private final Context context = context();
    /**
     * The area's guid names the picture the server offers; tests set it to g1 or null.
     */
    private PicOfTheDayArea potd;

    /** The server picked one of the user's pictures. */
    @Before
    public void pickAPicture() {
        signIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // This makes a real 4×4 PNG, so the worker gets decodable bytes for the thumbnail; PNG is
        // lossless, so the quality value of 100 is ignored.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.get(MediaArea.class).items.put("g1", new MediaArea.Item("g1", "picture", "sea.png", png.toByteArray()));
        potd = server.get(PicOfTheDayArea.class);
        potd.guid = "g1";
    }

    private Result runWorker() {
        return TestListenableWorkerBuilder.from(context, PicOfTheDayWorker.class).build().createWork().blockingGet();
    }

    @Test
    public void theDailyWorkerNotifiesThePictureWithItsBigThumbnail() {
        assertEquals(Result.success(), runWorker());
        Notification notification = notification(6280);
        assertEquals(context.getString(R.string.potd_notification_title), titleOf(notification));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void nothingToShowIsASuccessAndAServerThatPushesThePictureCancelsTheWork() throws Exception {
        potd.displayed = true;
        // A picture already displayed still gives success, with no notification posted.
        assertEquals(Result.success(), runWorker());
        potd.guid = null;
        assertEquals(Result.success(), runWorker());
        assertNull(notification(6280));

        server.get(SystemArea.class).capabilities.add("POTD_PUSH_FROM_SERVER");
        Controller.getInstance().getSystemInformationListener().refresh();
        // Waits until ServerCaps reports the refreshed capability before scheduling.
        await(() -> Controller.getInstance().getServerCaps().isSupported(ServerCaps.Feature.POTD_PUSH_FROM_SERVER));
        PicOfTheDayWorker.schedule(context);
        assertEquals(Result.success(), runWorker());
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("PicOfTheDayWorker").get();
        // Scheduling the worker and then running it while push support is on leaves its unique
        // work cancelled.
        assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());

        server.get(SystemArea.class).capabilities.remove("POTD_PUSH_FROM_SERVER");
        Controller.getInstance().getSystemInformationListener().refresh();
        // The capability is removed and awaited again, because Controller and the server outlast
        // this test.
        await(() -> !Controller.getInstance().getServerCaps().isSupported(ServerCaps.Feature.POTD_PUSH_FROM_SERVER));
    }

    @Test
    public void itsShowingOpeningAndDismissalAreTracked() throws Exception {
        // Opting in makes the tracker record events, which tracked then finds in the log.
        AnalyticsManager.getInstance().getTracker().setOptOut(false);
        runWorker();
        Notification notification = notification(6280);
        assertTrue(tracked("NOTIFICATION_NEW_PIC_OF_THE_DAY_SHOW{ITEM=POTD_TEXT_MSG_"));

        notification.deleteIntent.send();
        // Sending the delete intent acts as the user swiping the notification away; idling lets
        // the receiver log the dismissal.
        ShadowLooper.idleMainLooper();
        assertTrue(tracked("NOTIFICATION_NEW_PIC_OF_THE_DAY_DISMISS{ITEM=POTD_TEXT_MSG_"));

        // Starting the home screen with the content intent's saved intent is what a tap on the
        // notification does.
        Robolectric.buildActivity(AndroidHomeScreen.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        assertTrue(tracked("NOTIFICATION_NEW_PIC_OF_THE_DAY_CLICK{ITEM=POTD_TEXT_MSG_"));
    }

    private static boolean tracked(String event) {
        // A prefix match leaves whatever follows POTD_TEXT_MSG_ unchecked.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith(event));
    }
}
