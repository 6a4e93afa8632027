/*
 * Robolectric tests of screens a signed-in user opens from the home menu: contacts access, the
 * debug tool and the e-mail request screen. Each test opens its screen through openFromHome, acts
 * on its views, then checks the screen's state, the latest toast and what the server's ProfileArea
 * holds. The e-mail tests share emailRequest, which types an address and taps continue.
 */
package com.gallavio.android.activities;

import static com.gallavio.android.work.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.ServerCaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.com.onecloud.cloud.R;
import sapi.standin.ProfileArea;

@RunWith(RobolectricTestRunner.class)
public class SettingsToolsTest extends ScreenTest {

    @Test
    public void contactsSettingsAsksForAccessAndShowsTheAnswer() {
        // Before any request the screen says contacts cannot be read.
        AndroidContactsScreen screen = openFromHome(R.id.menu_contacts, AndroidContactsScreen.class).get();
        TextView status = screen.findViewById(R.id.contacts_settings_status);
        Button allow = screen.findViewById(R.id.contacts_settings_allow);
        assertEquals("The app may not read your contacts.", status.getText().toString());

        allow.performClick();
        // Allow asks for READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is fed back by hand with the request's own code, as the system would deliver
        // it.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("The app may read your contacts to suggest whom to invite.", status.getText().toString());
        // Once access is granted, the status changes and the allow button is hidden.
        assertEquals(View.GONE, allow.getVisibility());
    }

    @Test
    public void debugToolListsItsItemsAndRunsTheOneTapped() throws Exception {
        // The server's capabilities load after sign-in; waiting until PROFILE_FIELDS_API shows
        // lets the tool report them all.
        await(() -> app.getController().getServerCaps().isSupported(ServerCaps.Feature.PROFILE_FIELDS_API));
        AndroidDebugToolScreen screen = openFromHome(R.id.menu_debug_tool, AndroidDebugToolScreen.class).get();
        ListView list = screen.findViewById(R.id.actdebugtool_list);
        assertEquals("Server capabilities", list.getItemAtPosition(0).toString());
        assertEquals("Debug log", list.getItemAtPosition(1).toString());

        shadowOf(list).performItemClick(0);
        // Tapping the first row shows the supported features in a toast.
        awaitToast("Server capabilities: PROFILE_FIELDS_API, EMAIL_VALIDATION, MONTAGE");
    }

    private AndroidEmailRequestScreen emailRequest(String email) {
        AndroidEmailRequestScreen screen = openFromHome(R.id.menu_email_request, AndroidEmailRequestScreen.class).get();
        ((EditText) screen.findViewById(R.id.emailrequestscreen_lblemail)).setText(email);
        // Continue sends the address at once.
        screen.findViewById(R.id.emailrequestscreen_btncontinue).performClick();
        return screen;
    }

    @Test
    public void emailRequestSavesTheAddressOnTheServerAndGoesOn() throws Exception {
        AndroidEmailRequestScreen screen = emailRequest("new@example.com");
        EditText field = screen.findViewById(R.id.emailrequestscreen_lblemail);
        // The field is set up for e-mail input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
        assertEquals(Color.WHITE, titleColor(screen));
        // The screen finishes once the server has saved the address.
        await(screen::isFinishing);
        assertEquals("new@example.com", server.get(ProfileArea.class).emails.get(0).address);
        // A newly saved address is VALIDATING on the server.
        assertEquals("VALIDATING", server.get(ProfileArea.class).emails.get(0).status);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AndroidHomeScreen.class.getName(), next.getComponent().getClassName());
        // It goes on to the home screen, clearing the screens above it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void emailRequestRefusesWhatIsNoAddressAndBackLeaves() throws Exception {
        AndroidEmailRequestScreen screen = emailRequest("not an address");
        // A malformed address is refused: nothing reaches the server and the screen stays.
        awaitToast("Please enter a valid e-mail address");
        assertTrue(server.get(ProfileArea.class).emails.isEmpty());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // Back closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emailRequestOfThePendingAddressSendsItsMailAgain() throws Exception {
        // The server holds an address not yet validated.
        server.get(ProfileArea.class).addEmail("ann@example.com", "NOT_YET_VALIDATED");
        // the profile the sign-in keeps
        AccountSettingsScreenController.loadProfile(app.getController()).blockingGet();
        AndroidEmailRequestScreen screen = openFromHome(R.id.menu_email_request, AndroidEmailRequestScreen.class).get();
        // The pending address is filled in for the user.
        assertEquals("ann@example.com", ((EditText) screen.findViewById(R.id.emailrequestscreen_lblemail)).getText().toString());
        screen.findViewById(R.id.emailrequestscreen_btncontinue).performClick();
        await(screen::isFinishing);
        // Continuing with it moves it to VALIDATING.
        assertEquals("VALIDATING", server.get(ProfileArea.class).emails.get(0).status);
    }

    @Test
    public void emailRequestShowsTheServersRefusalAndStays() throws Exception {
        server.get(ProfileArea.class).addEmail("ann@example.com", "NOT_YET_VALIDATED");
        AndroidEmailRequestScreen screen = emailRequest("ann@example.com");
        // Typing the pending address as new is refused by the server, whose message follows
        // "Cannot save the address: " in the toast.
        awaitToast("Cannot save the address: The address is there already");
        // The screen stays for another try.
        assertFalse(screen.isFinishing());
    }
}
