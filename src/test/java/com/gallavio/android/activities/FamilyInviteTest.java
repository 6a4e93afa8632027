/*
 * Checks the family invite screen, which suggests addresses from the device's contacts as the user
 * types and sends the chosen ones to the server. open seeds two contacts through ContactsStandIn
 * before the screen starts, so the suggestions have rows to match. One test follows a suggestion
 * from typing to the server's invite list and the screen's result. The other checks that no
 * suggestions are wired up until the contacts permission is granted.
 */
package com.gallavio.android.activities;

import static com.gallavio.android.work.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.com.onecloud.cloud.R;
import sapi.standin.FamilyArea;

@RunWith(RobolectricTestRunner.class)
public class FamilyInviteTest extends ScreenTest {

    private AndroidFamilyInviteScreen open() {
        ContactsStandIn contacts = ContactsStandIn.install();
        contacts.add("Ann Smith", "ann@example.com");
        contacts.add("Bob Jones", "bob@example.com");
        // The window has the focus, as on the device, so that suggestions show in their drop-down.
        return openFromHome(R.id.menu_invite_family, AndroidFamilyInviteScreen.class).windowFocusChanged(true).get();
    }

    @Test
    public void suggestedContactIsInvitedAndTheScreenReturnsItsResult() throws Exception {
        // Granted before the screen opens, unlike the second test, where the screen has to ask for
        // it.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS);
        AndroidFamilyInviteScreen screen = open();
        // Gives the screen a caller, as when home starts it for a result.
        shadowOf(screen).setCallingActivity(new ComponentName(context, AndroidHomeScreen.class));
        MultiAutoCompleteTextView field = screen.findViewById(R.id.family_invite_addresses);

        field.requestFocus();
        field.getText().append("ann");
        // Typing ann matches only one of the two seeded contacts, so the lambda returns the
        // adapter once it holds that single row.
        ListAdapter suggestions = await(() -> field.getAdapter().getCount() == 1 ? field.getAdapter() : null);
        View row = suggestions.getView(0, null, (ViewGroup) field.getParent());
        assertEquals("Ann Smith", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) row.findViewById(R.id.attribute)).getText().toString());
        // Committing the first suggestion by its adapter id replaces the typed ann with the
        // contact's address followed by a comma and a space.
        field.onCommitCompletion(new CompletionInfo(suggestions.getItemId(0), 0, null));
        assertEquals("ann@example.com, ", field.getText().toString());

        screen.findViewById(R.id.family_invite_send).performClick();
        await(screen::isFinishing);
        // Only one address reaches the server, so the trailing separator adds no empty entry.
        assertEquals(List.of("ann@example.com"), server.get(FamilyArea.class).invited);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
    }

    @Test
    public void contactsAreSuggestedOnlyOnceTheAppMayReadThem() {
        AndroidFamilyInviteScreen screen = open();
        MultiAutoCompleteTextView field = screen.findViewById(R.id.family_invite_addresses);
        assertNull(field.getAdapter());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Answers with the request code the screen itself used, so the screen takes the grant as
        // the reply to its own request; the adapter is then checked at once, without waiting.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(field.getAdapter() instanceof com.gallavio.android.ChipsAutoCompleteAdapter);
    }
}
