/*
 * Tests the upload path from queue to server. queue() writes a file to the cache and adds it to
 * UploadQueue, which enqueues the unique work "UploadWorker"; runWorker() then runs UploadWorker
 * directly instead of through WorkManager. Each test checks the server's media items and
 * notification 987450, whose title and actions follow the queue's state. The server starts with
 * three media items, so one finished upload makes four.
 */
package com.gallavio.android.work;

import static com.gallavio.android.work.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import app.core.composition.CompositionRoot;

import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.android.activities.AndroidSubscriptionsScreen;
import com.gallavio.android.receivers.UploadNotificationDismissedReceiver;
import com.gallavio.android.widget.notification.UploadNotificationManager;
import com.gallavio.android.work.media.transfer.upload.UploadWorker;
import com.gallavio.client.controller.Controller;
import com.gallavio.transfer.TransferItem;
import com.gallavio.transfer.TransferState;
import com.gallavio.transfer.TransferStatus;
import com.gallavio.transfer.upload.UploadQueue;
import com.gallavio.transfer.upload.UploadRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pk.com.onecloud.cloud.R;
import sapi.standin.AccountArea;
import sapi.standin.ItemsArea;
import sapi.standin.MediaArea;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Started once for the class; signInAfresh resets it before each test, so a quota, down flag
     * or item changed by one test doesn't leak into the next.
     */
    private static SapiStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SapiStandIn.start();
    }

    private final Context context = context();

    @Before
    public void signInAfresh() {
        server.reset();
        signIn();
    }

    /**
     * The Random is seeded with the size, so a given size always writes the same bytes.
     */
    private UploadRequest queue(String name, int size) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content);
        UploadRequest request = new UploadRequest(Uri.fromFile(file), name, size, "picture");
        UploadQueue.getInstance(context).add(request);
        return request;
    }

    private ListenableWorker.Result runWorker() {
        // Blocks until the worker's result is ready, so the assertions that follow see its
        // effects.
        return TestListenableWorkerBuilder.from(context, UploadWorker.class).build().createWork().blockingGet();
    }

    @Test
    public void aQueuedFileIsSentByTheWorkerWhileItsNotificationCanPauseAndResume() throws Exception {
        queue("beach.jpg", 200_000);

        WorkInfo work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("UploadWorker").get().get(0);
        assertEquals(NetworkType.CONNECTED, work.getConstraints().getRequiredNetworkType());

        Notification pending = awaitNotification(987450, context.getString(R.string.transferview_title_pending, "upload"));
        // The first action of a pending notification pauses the queue; a worker run while paused
        // still returns success but sends nothing, leaving three items.
        pending.actions[0].actionIntent.send();
        Notification paused = awaitNotification(987450, context.getString(R.string.transferview_title_paused, "upload"));
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(3, server.get(MediaArea.class).items.size());

        // The paused notification's first action resumes, putting the title back to pending.
        paused.actions[0].actionIntent.send();
        awaitNotification(987450, context.getString(R.string.transferview_title_pending, "upload"));
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // Guid g1 carries the uploaded name and all 200,000 bytes, so the whole file arrived.
        MediaArea.Item item = server.get(MediaArea.class).items.get("g1");
        assertEquals("beach.jpg", item.name);
        assertEquals(200_000, item.content.length);
        await(() -> notification(987450) == null);
    }

    @Test
    public void twoQueuedFilesArePendingAsTwo() throws Exception {
        queue("a.jpg", 100);
        queue("b.jpg", 100);
        // With two files queued, the notification names the first and counts both in its sub text;
        // one worker run then drains the queue.
        Notification pending = awaitNotification(987450, context.getString(R.string.transferview_title_pending, "upload"), "a.jpg");
        assertEquals("2 files left", String.valueOf(pending.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertNull(UploadQueue.getInstance(context).peek());
        await(() -> notification(987450) == null);
    }

    @Test
    public void anUploadFailingOnAnOutOfServiceServerIsRetriedLater() throws Exception {
        server.down = true;
        queue("a.jpg", 100);
        // The worker reports success even though the server refused; the failure shows in the
        // notification and in exactly one unique "UploadRetryWorker" work item.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        awaitNotification(987450, context.getString(R.string.transferview_title_failed, "upload"));
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("UploadRetryWorker").get().size());

        server.down = false;
        // Once the server is back, a direct run sends the file.
        runWorker();
        assertEquals(4, server.get(MediaArea.class).items.size());
        await(() -> notification(987450) == null);
    }

    @Test
    public void anUploadBeyondTheFreeStorageOffersTheUpgrade() throws Exception {
        AccountArea account = server.get(AccountArea.class);
        // The quota leaves 1000 bytes free, so the 5000-byte file does not fit.
        account.quota = server.get(ItemsArea.class).used() + 1000;
        queue("big.jpg", 5000);
        runWorker();
        Notification full = awaitNotification(987450, context.getString(R.string.transferview_title_needstorage, "upload"));
        // Intent 0 of the stack opens AndroidHomeScreen with the upgrade flag set, and building
        // that activity goes on to start AndroidSubscriptionsScreen.
        Intent home = shadowOf(full.contentIntent).getSavedIntents()[0];
        assertEquals(AndroidHomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("EXTRA_TRIGGER_SUBSCRIPTION_UPGRADE", false));
        ActivityController<AndroidHomeScreen> homeScreen = Robolectric.buildActivity(AndroidHomeScreen.class, home).setup();
        assertEquals(AndroidSubscriptionsScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // After recreation no further activity is started, so the flag triggers the upgrade only
        // once.
        homeScreen.recreate();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Free space grows to 10000 bytes, enough for the file.
        account.quota += 9000;
        runWorker();
        assertEquals(4, server.get(MediaArea.class).items.size());
        await(() -> notification(987450) == null);
    }

    @Test
    public void anUploadAfterADeleteReplacesNoOtherItem() throws Exception {
        queue("a.jpg", 100);
        runWorker();
        queue("b.jpg", 100);
        runWorker();
        // values() is a live view of the map: the assertion below sees the items as they stand
        // after the delete and the third upload.
        Collection<MediaArea.Item> items = server.get(MediaArea.class).items.values();
        String first = items.stream().filter(item -> item.name.equals("a.jpg")).findFirst().get().guid;
        CompositionRoot.getMediaClient().deleteItem(first).blockingAwait();
        queue("c.jpg", 100);
        runWorker();
        // a.jpg is gone, and b.jpg and c.jpg follow the three starting items, so the upload after
        // the delete added a new item rather than overwriting one.
        assertEquals(List.of("beach.jpg", "party.mp4", "song.mp3", "b.jpg", "c.jpg"),
                items.stream().map(item -> item.name).collect(Collectors.toList()));
        await(() -> notification(987450) == null);
    }

    @Test
    public void aSwipedNotificationStaysAwayYetTheWorkerStillGetsOne() throws Exception {
        UploadQueue queue = UploadQueue.getInstance(context);
        TransferItem item = new TransferItem("a.jpg", 10L, null, null);
        queue.setState(new TransferState<>(TransferStatus.Running, item, 1, 40));
        // Sending the delete intent is what a swipe does; the receiver then records the dismissal.
        awaitNotification(987450, context.getString(R.string.transferview_title_running, "upload")).deleteIntent.send();
        await(UploadNotificationDismissedReceiver::isDismissed);

        queue.setState(new TransferState<>(TransferStatus.Running, item, 1, 60));
        // Further progress stays out of the notification shade, yet the manager still builds a
        // notification for the worker.
        await(() -> notification(987450) == null);
        Controller controller = Controller.getInstance();
        assertNotNull(UploadNotificationManager.getInstance(context, controller.getConfiguration(),
                controller.getDisplayManager()).getNotification());

        // A pause brings the notification back despite the earlier dismissal.
        queue.setState(new TransferState<>(TransferStatus.Paused, item, 1, null));
        awaitNotification(987450, context.getString(R.string.transferview_title_paused, "upload"));
        queue.setState(TransferState.Companion.initial());
        await(() -> notification(987450) == null);
    }
}
