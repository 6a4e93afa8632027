/*
 * Tests SaveMetadataWorker against the SapiStandIn server. Saving a field through MediaItemFactory
 * marks the row dirty and enqueues work that needs a connected network. enqueued() reads that
 * work's input from WorkManager's own database and cancels it. run() then executes the worker
 * directly with a chosen attempt count, so each outcome (success, retry, failure) can be asserted
 * along with its effect on the dirty flag and the server item.
 */
package com.gallavio.android.work;

import static com.gallavio.android.work.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestListenableWorkerBuilder;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.android.MediaDatabase;
import com.gallavio.android.work.media.SaveMetadataWorker;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.client.storage.ItemRecord;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sapi.standin.MediaArea;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SaveMetadataTest {

    /**
     * Started once for the class and shared; tests change its state, such as the down flag and the
     * item map.
     */
    private static SapiStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SapiStandIn.start();
    }

    private final Context context = context();
    private MediaPlugin plugin;
    private MediaArea.Item onServer;
    private long itemId;

    /** An item of the music plugin, on the device and on the server. */
    @Before
    public void addItem() {
        signIn();
        plugin = Controller.getInstance().getPluginRegistry().getPlugin(512);
        onServer = new MediaArea.Item("g3", "audio", "old.mp3", new byte[1]);
        server.get(MediaArea.class).items.put("g3", onServer);
        SQLiteDatabase db = MediaDatabase.Companion.getInstance(context).getWritableDatabase();
        // IF NOT EXISTS keeps this from failing when the table is already there; the dirty column
        // starts at 0 for the inserted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS music (_id INTEGER PRIMARY KEY, guid TEXT, media_type TEXT, name TEXT,"
                + " favorite INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0)");
        ContentValues values = new ContentValues();
        values.put("guid", "g3");
        values.put("media_type", "audio");
        values.put("name", "old.mp3");
        // The row id from insert is how saveMetadata and dirty() address the item.
        itemId = db.insert("music", null, values);
    }

    /** The input of the save enqueued (to run once online), which is taken off WorkManager. */
    private Data enqueued() throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // Only ENQUEUED work is taken, so work cancelled by an earlier call is skipped;
        // findFirst().get() throws, failing the test, when none is waiting.
        WorkInfo work = workManager.getWorkInfosByTag(SaveMetadataWorker.class.getName()).get().stream()
                .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        assertEquals(NetworkType.CONNECTED, work.getConstraints().getRequiredNetworkType());
        // Cancelling keeps WorkManager from running the save itself; the spec row stays, so its
        // input can still be read below.
        workManager.cancelWorkById(work.getId());
        // The DAO read runs on the io scheduler, off the calling thread, and blockingGet waits for
        // its result.
        return Single.fromCallable(() -> WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(work.getId().toString()).input).subscribeOn(Schedulers.io()).blockingGet();
    }

    private Result run(Data input, int attempt) {
        // doWork is called directly, and the attempt count decides the outcome for a busy item:
        // attempt 1 retries, attempt 2 fails.
        return TestListenableWorkerBuilder.from(context, SaveMetadataWorker.class)
                .setInputData(input).setRunAttemptCount(attempt).build().doWork();
    }

    private Object dirty() {
        ItemRecord item = MediaItemFactory.create(itemId, plugin.getMetadataTable());
        return item.getValue(item.getColumn("dirty"));
    }

    @Test
    public void renamingAndStarringAnItemSaveThemOnTheServer() throws Exception {
        MediaItemFactory.saveMetadata(context, plugin, itemId, "name", "new.mp3");
        assertEquals(1L, dirty());
        assertEquals(Result.success(), run(enqueued(), 0));
        assertEquals("new.mp3", onServer.name);
        assertEquals(0L, dirty());

        MediaItemFactory.saveMetadata(context, plugin, itemId, "favorite", 1L);
        assertEquals(Result.success(), run(enqueued(), 0));
        assertTrue(onServer.favorite);
    }

    @Test
    public void aBusyItemIsRetriedOnceAnotherRefusalFailsAnUnreachableServerIsRetried() throws Exception {
        onServer.processing = true;
        MediaItemFactory.saveMetadata(context, plugin, itemId, "name", "new.mp3");
        Data input = enqueued();
        // The server item is processing, so the first attempt asks for a retry and leaves the row
        // dirty; the next gives up and clears the flag.
        assertEquals(Result.retry(), run(input, 1));
        assertEquals(1L, dirty());
        assertEquals(Result.failure(), run(input, 2));
        assertEquals(0L, dirty());

        server.down = true;
        assertEquals(Result.retry(), run(input, 0));
        server.down = false;
        server.get(MediaArea.class).items.clear();
        // With the item gone from the server, the same input fails outright, and onServer, no
        // longer in the map, keeps its old name.
        assertEquals(Result.failure(), run(input, 0));
        assertEquals("old.mp3", onServer.name);
    }
}
