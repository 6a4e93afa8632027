/*
 * Tests the signed-in app's profile client and ProfileFieldsRepository against the server. It
 * covers reading the profile, its fields and its properties, mapping them to ProfileProperties,
 * and reporting refused requests as a SAPIException. It also checks the editable state the
 * repository derives. The editability test builds its own repositories with separate key-value
 * stores, a one-day limit and a clock kept in an array, so it can move time forward and watch a
 * cached answer expire.
 */
package com.gallavio.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallavio.client.controller.ProfileEditableChecker;
import com.gallavio.client.controller.ProfileProperty;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.dal.profile.EditableState;
import com.gallavio.dal.profile.ProfileFieldsRepository;
import com.gallavio.domain.profile.ProfileMapper;
import com.gallavio.domain.profile.ProfileProperties;
import com.gallavio.profile.model.UserProfile;
import com.gallavio.profile.sapi.ProfileSapiClient;
import com.gallavio.sapi.SAPIException;
import com.gallavio.systeminformation.model.SystemInformation;

import data.storage.keyvalue.SharedPreferencesKeyValueStore;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sapi.standin.ProfileArea;
import sapi.standin.SapiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends SignedInTest {


    /**
     * A new client is built from the current settings on every call, so credentials changed in a
     * test apply to the next request.
     */
    private ProfileSapiClient client() {
        return app.createProfileAdapter(RuntimeEnvironment.getApplication(), app.getSettings(), app.getCustomization());
    }

    @Test
    public void profileComesFromTheServerAndMapsToProperties() throws Exception {
        UserProfile profile = client().getUserProfile().blockingGet();
        assertEquals("Ann", profile.getGeneric().getFirstname());
        assertEquals("email", client().listProfileFields().blockingGet().get(0).getName());
        assertEquals("Smith", client().getProperties(Collections.singletonList("lastname")).blockingGet()
                .getProperties().get("lastname"));

        // The address is added after the first reads; the next fetch maps it into the EMAIL
        // property.
        server.get(ProfileArea.class).addEmail("ann@example.com", "VALIDATED");
        ProfileProperties properties = ProfileMapper.toProperties(client().getUserProfile().blockingGet());
        assertEquals("ann@example.com", properties.get(ProfileProperty.Property.EMAIL));
    }

    @Test
    public void refusedRequestFailsWithTheServersError() {
        // With the wrong password the server refuses the request; blockingGet throws a
        // RuntimeException whose cause carries the server's error code.
        app.getSettings().setCredentials(SapiStandIn.USERNAME, "wrong");
        try {
            client().getUserProfile().blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertEquals("AUTH-401", ((SAPIException) e.getCause()).getCode());
        }
    }

    @Test
    public void editabilityIsRefreshedAtStartAndCachedForADay() throws Exception {
        // the app refreshes the fields when the server tells its capabilities
        ProfileFieldsRepository started = app.getController().getProfileFieldsRepository();
        // Posting SystemInformation on the app's event bus makes the app's repository refresh. The
        // loop idles the main looper so the event and its result are delivered, for up to 50 × 100
        // ms.
        app.getController().getEventBus().post(new SystemInformation("25.0.0.3", Collections.emptyList()));
        for (int i = 0; i < 50 && started.getEditableState() != EditableState.EDITABLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(EditableState.EDITABLE, started.getEditableState());

        // A one-element array lets the clock lambda read the value the test moves later; it starts
        // at 1000 ms.
        long[] now = {1000};
        SharedPreferencesKeyValueStore store =
                new SharedPreferencesKeyValueStore(RuntimeEnvironment.getApplication(), "fields-test");
        ServerCaps caps = new ServerCaps(EnumSet.of(ServerCaps.Feature.PROFILE_FIELDS_API));
        // The repository gets a caps supplier with PROFILE_FIELDS_API, its own store, a maximum
        // age of 24 × 3,600,000 = 86,400,000 ms (one day) and the test clock.
        ProfileFieldsRepository repository = new ProfileFieldsRepository(client(), () -> caps, store,
                24 * 3600_000L, () -> now[0]);
        server.get(ProfileArea.class).emailEditable = false;
        refreshAndWait(repository, EditableState.UNEDITABLE);
        assertFalse(new ProfileEditableChecker(app.getCustomization(), repository).isEnabled());

        server.get(ProfileArea.class).emailEditable = true;
        // The server now reports editable, but a refresh within the day keeps the stored
        // UNEDITABLE. The 300 ms sleep gives a background request time to change it if one were
        // made.
        repository.refresh();
        Thread.sleep(300);
        assertEquals(EditableState.UNEDITABLE, repository.getEditableState());
        // 1000 + 86,400,001 moves the clock more than a day past the stored answer, so the next
        // refresh asks the server again.
        now[0] += 24 * 3600_000L + 1;
        refreshAndWait(repository, EditableState.EDITABLE);
        assertTrue(new ProfileEditableChecker(app.getCustomization(), repository).isEnabled());

        // Without PROFILE_FIELDS_API the state becomes NOT_SUPPORTED; this uses the constructor
        // without a maximum age or clock.
        ProfileFieldsRepository noCaps = new ProfileFieldsRepository(client(),
                () -> new ServerCaps(Collections.emptySet()),
                new SharedPreferencesKeyValueStore(RuntimeEnvironment.getApplication(), "fields-test-2"));
        refreshAndWait(noCaps, EditableState.NOT_SUPPORTED);
    }

    /**
     * Starts a refresh and polls up to 50 × 100 ms for the expected state, then asserts it, so a
     * timeout fails showing the last state seen.
     */
    private static void refreshAndWait(ProfileFieldsRepository repository, EditableState expected) throws Exception {
        repository.refresh();
        for (int i = 0; i < 50 && repository.getEditableState() != expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, repository.getEditableState());
    }
}
