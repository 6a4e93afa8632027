/*
 * Tests AndroidAccountSettingsScreen through ScreenTest's helpers. Its two tabs show profile and
 * storage data from the server areas, and a tab asked for in the intent is selected only when the
 * screen is created. ProfileUpdatedMessage rereads the profile only while the screen is resumed.
 * Back with unsaved personal info asks before leaving, even after the activity is recreated.
 */
package com.gallavio.android.activities;

import static com.gallavio.android.work.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.ProfileProperty;
import com.gallavio.util.bus.MessageBus;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pk.com.onecloud.cloud.R;
import sapi.standin.AccountArea;
import sapi.standin.ProfileArea;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends ScreenTest {

    /**
     * Sends both halves of a back key press, down then up, as a hardware key would.
     */
    private static void back(AndroidAccountSettingsScreen screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String firstName(AndroidAccountSettingsScreen screen) {
        return ((EditText) screen.findViewById(R.id.personal_info_firstname)).getText().toString();
    }

    @Test
    public void tabsShowTheProfileFromTheServerAndTheStorage() throws Exception {
        AndroidAccountSettingsScreen screen =
                openFromHome(R.id.menu_account_settings, AndroidAccountSettingsScreen.class).get();
        assertEquals(Color.WHITE, titleColor(screen));
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Personal info", tabs.getTabAt(0).getText());
        assertEquals("Storage", tabs.getTabAt(1).getText());
        // Profile fields load asynchronously, so the first name is polled.
        await(() -> "Ann".equals(firstName(screen)));
        assertEquals("Smith", app.getSettings().getProfileProperties().get(ProfileProperty.Property.LASTNAME));

        tabs.getTabAt(1).select();
        // The user's items take 2 + 9 + 4 MB.
        String space = Formatter.formatShortFileSize(screen, 15_000_000) + " of "
                + Formatter.formatShortFileSize(screen, server.get(AccountArea.class).quota) + " used";
        await(() -> space.equals(((TextView) screen.findViewById(R.id.storage_space)).getText().toString()));

        back(screen);
        // Nothing was edited, so back leaves at once; compare the last test.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tabOfTheIntentIsSelectedOnce() {
        // The intent from createBuilder asks for tab 1, the storage tab.
        ActivityController<AndroidAccountSettingsScreen> controller = Robolectric.buildActivity(
                AndroidAccountSettingsScreen.class,
                AndroidAccountSettingsScreen.createBuilder().withTab(1).build(context)).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tablayout);
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        // A pause and resume keep the user's tab; the intent's tab 1 is not applied again.
        controller.pause().resume();
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void profileUpdatedMessageReadsTheProfileAgainWhileTheScreenIsShown() throws Exception {
        ActivityController<AndroidAccountSettingsScreen> controller =
                openFromHome(R.id.menu_account_settings, AndroidAccountSettingsScreen.class);
        // Changed on the server first, so a reread shows the new first name while the app's
        // settings still hold the old one.
        server.get(ProfileArea.class).properties.put("firstname", "Bea");
        controller.pause();
        MessageBus.getInstance().post(new AccountSettingsScreenController.ProfileUpdatedMessage());
        // Waits and drains the looper to give a paused screen every chance to react; no toast
        // means the message was ignored.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());

        controller.resume();
        MessageBus.getInstance().post(new AccountSettingsScreenController.ProfileUpdatedMessage());
        awaitToast("Your profile has been updated");
        // The reread reaches the app's settings, not just the form.
        assertEquals("Bea", app.getSettings().getProfileProperties().get(ProfileProperty.Property.FIRSTNAME));
    }

    @Test
    public void backWithUnsavedPersonalInfoAsksFirstAlsoAfterARotation() throws Exception {
        ActivityController<AndroidAccountSettingsScreen> controller =
                openFromHome(R.id.menu_account_settings, AndroidAccountSettingsScreen.class);
        await(() -> "Ann".equals(firstName(controller.get())));
        ((EditText) controller.get().findViewById(R.id.personal_info_firstname)).setText("Anna");
        // recreate acts as a rotation, and the unsaved first name must come back in the new
        // activity.
        controller.recreate();
        AndroidAccountSettingsScreen screen = controller.get();
        assertEquals("Anna", firstName(screen));

        back(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back with unsaved changes shows the dialog instead of finishing.
        assertFalse(screen.isFinishing());
        // Confirming with the positive button lets the screen finish once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
