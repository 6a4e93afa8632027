/*
 * Tests DownloadWorker. The helper stores an item in the server's MediaArea and queues it in
 * DownloadQueue, which schedules unique work named DownloadWorker and posts a pending
 * notification. It then runs the worker directly and returns its Result. ShadowStatFs sets the
 * free space of the app's external downloads folder, and that space decides whether the worker
 * writes the file there or posts the needs-storage notification.
 */
package com.gallavio.android.work;

import static com.gallavio.android.work.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.gallavio.android.activities.AndroidExpandPhoneScreen;
import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.android.work.media.transfer.download.DownloadWorker;
import com.gallavio.transfer.download.DownloadQueue;
import com.gallavio.transfer.download.DownloadRequest;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import pk.com.onecloud.cloud.R;
import sapi.standin.MediaArea;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static SapiStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SapiStandIn.start();
    }

    private final Context context = context();
    private final File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

    private ListenableWorker.Result download(String name, byte[] content) throws Exception {
        // The guid is always g7, so each call replaces the server item.
        server.get(MediaArea.class).items.put("g7", new MediaArea.Item("g7", "audio", name, content));
        DownloadQueue.getInstance(context).add(new DownloadRequest("g7", name));
        // Queueing must have scheduled exactly one unique work entry.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("DownloadWorker").get().size());
        // Waits until queueing has posted the pending notification before the worker runs.
        awaitNotification(4587775, context.getString(R.string.transferview_title_pending, "download"));
        // blockingGet waits until the worker's work yields its Result, without going through
        // WorkManager.
        return TestListenableWorkerBuilder.from(context, DownloadWorker.class).build().createWork().blockingGet();
    }

    @Test
    public void aQueuedItemIsFetchedIntoTheDevice() throws Exception {
        signIn();
        // 1000 blocks, all free and available, give ample room for the eight-byte file.
        ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
        byte[] content = "la la la".getBytes();

        assertEquals(ListenableWorker.Result.success(), download("song.mp3", content));
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "song.mp3").toPath()));
        // The pending notification is gone once the download succeeds.
        assertNull(notification(4587775));
    }

    @Test
    public void aDownloadTheServerRefusesLeavesTheQueueAndTheNextGoesOn() throws Exception {
        signIn();
        ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
        // The server stores no item named gone, so this request is refused; it was queued before
        // next.mp3.
        DownloadQueue.getInstance(context).add(new DownloadRequest("gone", "gone.mp3"));
        assertEquals(ListenableWorker.Result.success(), download("next.mp3", "la".getBytes()));
        assertEquals(2, new File(folder, "next.mp3").length());
        // The refused request has left the queue as well, so nothing remains in it.
        assertNull(DownloadQueue.getInstance(context).peek());
    }

    @Test
    public void aDownloadWithoutRoomOnThePhoneLeadsHomeThenToTheExpandPhoneScreen() throws Exception {
        signIn();
        // No free or available blocks, which the expand-phone screen later shows as 0 B.
        ShadowStatFs.registerStats(folder, 1000, 0, 0);
        // The Result is ignored here; the needs-storage notification is what gets checked.
        download("film.mp4", new byte[5000]);

        Notification full = awaitNotification(4587775, context.getString(R.string.transferview_title_needstorage, "download"));
        // The content intent holds two activity intents, with home first and the expand-phone
        // screen on top.
        Intent[] screens = shadowOf(full.contentIntent).getSavedIntents();
        assertEquals(AndroidHomeScreen.class.getName(), screens[0].getComponent().getClassName());
        assertEquals(AndroidExpandPhoneScreen.class.getName(), screens[1].getComponent().getClassName());
        AndroidExpandPhoneScreen screen = Robolectric.buildActivity(AndroidExpandPhoneScreen.class, screens[1]).setup().get();
        assertEquals(context.getString(R.string.expand_phone_text, "0 B"),
                ((TextView) screen.findViewById(R.id.expand_phone_text)).getText().toString());

        ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
        // With room restored, rerunning the worker downloads the film that was still queued after
        // the failed try, all 5000 bytes.
        TestListenableWorkerBuilder.from(context, DownloadWorker.class).build().createWork().blockingGet();
        assertEquals(5000, new File(folder, "film.mp4").length());
    }
}
