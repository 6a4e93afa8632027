/*
 * Walks UploadQueue through every status in STATES and, after each one, waits for notification
 * 987450 to show the expected title and text, formatted with "upload". The roaming entry must also
 * open AndroidSettingsScreen from its content intent. Resetting to the initial state must remove
 * the notification.
 */
package com.gallavio.android.work;

import static com.gallavio.android.work.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.gallavio.android.activities.AndroidSettingsScreen;
import com.gallavio.transfer.TransferItem;
import com.gallavio.transfer.TransferState;
import com.gallavio.transfer.TransferStatus;
import com.gallavio.transfer.upload.UploadQueue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.com.onecloud.cloud.R;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class TransferNotificationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only started, not kept: the test reads nothing back from the server.
        SapiStandIn.start();
    }

    /** Each status the mapper knows, with the title and the text (0: the item's name) it shows. */
    private static final Object[][] STATES = {
            {TransferStatus.Pending, R.string.transferview_title_pending, 0},
            {TransferStatus.Validating, R.string.transferview_title_validating, 0},
            {TransferStatus.Running, R.string.transferview_title_running, 0},
            {TransferStatus.TermsAndConditionsNotAccepted, R.string.transferview_title_terms_and_condition, R.string.transferview_subtitle_terms_and_condition},
            {TransferStatus.MandatoryEmailNotSet, R.string.transferview_title_email_not_set, R.string.transferview_subtitle_email_not_set},
            {TransferStatus.NoConnection, R.string.transferview_title_noconnection, R.string.transferview_subtitle_noconnection},
            {TransferStatus.Roaming, R.string.transferview_title_roaming, R.string.transferview_subtitle_roaming},
            {TransferStatus.NeedWifi, R.string.transferview_title_needwifi, R.string.transferview_subtitle_needwifi},
            {TransferStatus.NeedStorage, R.string.transferview_title_needstorage, R.string.transferview_subtitle_needstorage},
            {TransferStatus.NeedStorageNoUpgrade, R.string.transferview_title_needstorage, R.string.transferview_subtitle_needstorage_noupgrade},
            {TransferStatus.Failed, R.string.transferview_title_failed, R.string.transferview_subtitle_failed},
            {TransferStatus.Paused, R.string.transferview_title_paused, R.string.transferview_subtitle_paused},
            {TransferStatus.AutoPaused, R.string.transferview_title_autopaused, R.string.transferview_subtitle_autopaused},
    };

    @Test
    public void everyTransferStateIsShownWithItsLocalizedTitleAndText() throws Exception {
        signIn();
        Context context = context();
        UploadQueue queue = UploadQueue.getInstance(context);
        for (Object[] state : STATES) {
            // Every state reuses the same item and numbers, so only the status differs from one
            // notification to the next.
            queue.setState(new TransferState<>((TransferStatus) state[0], new TransferItem("a.jpg", 3L, null, null), 2, 50));
            // A text id of 0 stands for the item's name, so the expected text becomes "a.jpg"
            // rather than a localized subtitle.
            int text = (int) state[2];
            // Waiting on title and text together matters where two statuses share a title:
            // NeedStorage and NeedStorageNoUpgrade differ only in their subtitle.
            Notification notification = awaitNotification(987450, context.getString((int) state[1], "upload"),
                    text == 0 ? "a.jpg" : context.getString(text, "upload"));
            if (state[0] == TransferStatus.Roaming) {
                // Index 1 of the saved intent stack is the screen the notification opens.
                assertEquals(AndroidSettingsScreen.class.getName(),
                        shadowOf(notification.contentIntent).getSavedIntents()[1].getComponent().getClassName());
            }
        }
        // Back at the initial state, the notification must be cancelled.
        queue.setState(TransferState.Companion.initial());
        await(() -> notification(987450) == null);
    }
}
