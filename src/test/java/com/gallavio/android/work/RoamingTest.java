/*
 * Checks that an upload waits while roaming and goes out once the roaming setting is switched on.
 * A file is queued and UploadWorker is run directly; the held upload leaves the server's item
 * count at three and shows the roaming title under notification 987450. The notification's
 * settings screen then re-enqueues the unique work "UploadWorker" when its checkbox is clicked,
 * and running the worker again raises the count to four.
 */
package com.gallavio.android.work;

import static com.gallavio.android.work.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.gallavio.android.activities.AndroidSettingsScreen;
import com.gallavio.android.work.media.transfer.upload.UploadWorker;
import com.gallavio.transfer.upload.UploadQueue;
import com.gallavio.transfer.upload.UploadRequest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pk.com.onecloud.cloud.R;
import pk.com.onecloud.cloud.tools.StepsKt;
import sapi.standin.MediaArea;
import sapi.standin.SapiStandIn;

/**
 * Alone in its class: the app follows the network callbacks from its start in the test's JVM, and
 * Robolectric drops the callbacks after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingTest {

    @Test
    public void uploadsHoldWhileRoamingUntilTheSettingsAllowThem() throws Exception {
        SapiStandIn server = SapiStandIn.start();
        Context context = context();
        signIn();
        // With this network report the first run still ends in success yet sends nothing, as the
        // roaming notification and the unchanged item count below show.
        StepsKt.onNetwork(true);
        File file = new File(context.getCacheDir(), "sunset.jpg");
        Files.write(file.toPath(), new byte[100]);
        UploadQueue.getInstance(context).add(new UploadRequest(Uri.fromFile(file), "sunset.jpg", 100, "picture"));
        assertEquals(ListenableWorker.Result.success(),
                TestListenableWorkerBuilder.from(context, UploadWorker.class).build().createWork().blockingGet());
        Notification roaming = awaitNotification(987450, context.getString(R.string.transferview_title_roaming, "upload"));
        assertEquals(3, server.get(MediaArea.class).items.size());

        // The worker that ran has ended; its notification leads to the settings.
        WorkManager workManager = WorkManager.getInstance(context);
        // Cancelling first means an ENQUEUED state seen below comes from the settings change, not
        // from the queueing above.
        workManager.cancelUniqueWork("UploadWorker").getResult().get();
        // The notification's content intent holds a stack of intents; index 1 is the one that
        // opens AndroidSettingsScreen.
        Intent[] screens = shadowOf(roaming.contentIntent).getSavedIntents();
        AndroidSettingsScreen settings = Robolectric.buildActivity(AndroidSettingsScreen.class, screens[1]).setup().get();
        ((CheckBox) settings.findViewById(R.id.settings_roaming)).performClick();
        // Checked exceptions from the future are rethrown as AssertionError, so a failed lookup
        // fails the test.
        await(() -> {
            try {
                return workManager.getWorkInfosForUniqueWork("UploadWorker").get().get(0).getState() == WorkInfo.State.ENQUEUED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        TestListenableWorkerBuilder.from(context, UploadWorker.class).build().createWork().blockingGet();
        assertEquals(4, server.get(MediaArea.class).items.size());
    }
}
