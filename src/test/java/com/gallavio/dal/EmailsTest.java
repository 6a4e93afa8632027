/*
 * Tests the signed-in app's e-mail handling. It covers the EmailRepository round trip with the
 * server: save an address, send a validation mail, then confirm it with the token the server
 * recorded. It also covers the rule deciding when validation is needed and the home-screen banner
 * that follows the server's capabilities. The @Before step stores the user profile in settings,
 * because repository results are compared with the settings' profile properties. Asynchronous
 * results are awaited by polling while idling the main looper, since work posted to it runs only
 * when the looper is advanced.
 */
package com.gallavio.dal;

import static com.gallavio.android.work.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import app.core.composition.CompositionRoot;
import app.email.validation.EmailCustomization;
import app.email.validation.EmailValidationState;
import app.email.validation.EmailValidationViewState;

import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.dal.email.EmailRepository;
import com.gallavio.dal.profile.EditableState;
import com.gallavio.domain.profile.ProfileMapper;
import com.gallavio.domain.profile.ProfileProperties;
import com.gallavio.profile.model.Email;
import com.gallavio.sapi.SAPIException;

import core.client.sysinfo.SystemInformationListener;
import data.storage.keyvalue.SharedPreferencesKeyValueStore;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pk.com.onecloud.cloud.R;
import sapi.standin.ProfileArea;
import sapi.standin.SapiStandIn;
import sapi.standin.SystemArea;

@RunWith(RobolectricTestRunner.class)
public class EmailsTest extends SignedInTest {


    @Before
    public void storeProfile() {
        // the profile the account screen stores after reading it from the server
        app.getSettings().setProfileJson(ProfileProperties.toJson(ProfileMapper.toProperties(
                app.createProfileAdapter(RuntimeEnvironment.getApplication(), app.getSettings(), app.getCustomization())
                        .getUserProfile().blockingGet())).toString());
    }

    @Test
    public void emailsAreAddedValidatedAndKeptOnTheDevice() {
        EmailRepository repository = CompositionRoot.getEmailRepository();
        // blockingFirst takes the first emission, the list kept on the device, which is empty
        // before any address is saved.
        assertTrue(repository.getEmailsCachedThenFirstRemote().blockingFirst().isEmpty());

        repository.saveEmail("ann@example.com").blockingGet();
        repository.sendValidationEmail().blockingGet();
        // Uses the token the server kept when it sent the validation mail, so confirmation needs
        // no inbox.
        Email confirmed = repository.confirmEmail(server.get(ProfileArea.class).lastValidationToken).blockingGet();
        assertEquals(Email.Status.VALIDATED, confirmed.getStatus());

        // blockingLast waits for the stream to end and takes its last list, the one read from the
        // server after the cached one.
        List<Email> remote = repository.getEmailsCachedThenFirstRemote().blockingLast();
        assertEquals("ann@example.com", remote.get(0).getAddress());
        // Equality with the settings' profile shows the remote list was also written back to the
        // device.
        assertEquals(remote, app.getSettings().getProfileProperties().getEmails());

        // The server rejects the malformed address; the error reaches here as a RuntimeException
        // whose cause is the SAPIException with the server's code.
        try {
            repository.saveEmail("not an address").blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertEquals("PRO-1002", ((SAPIException) e.getCause()).getCode());
        }
    }

    @Test
    public void validationIsNeededWithoutAnAddressOrWhileOneIsPending() throws Exception {
        // There are four cases: the capability with no address, with a pending address, and with a
        // validated one, and no capability at all, where validation is never needed.
        ServerCaps caps = new ServerCaps(EnumSet.of(ServerCaps.Feature.EMAIL_VALIDATION));
        assertTrue(needed(caps, Collections.emptyList()));
        assertTrue(needed(caps, List.of(new Email("a@b.c", true, Email.Status.NOT_YET_VALIDATED))));
        assertFalse(needed(caps, List.of(new Email("a@b.c", true, Email.Status.VALIDATED))));
        assertFalse(needed(new ServerCaps(Collections.emptySet()), Collections.emptyList()));
    }

    /**
     * Builds an EmailValidationState over a single list of addresses and an editable customization
     * with a limit of 5, and returns isValidationNeeded of its first state.
     */
    private boolean needed(ServerCaps caps, List<Email> emails) throws InterruptedException {
        EmailCustomization editable = new EmailCustomization() {
            @Override
            public int getLimit() {
                return 5;
            }

            @Override
            public boolean isEditable() {
                return true;
            }
        };
        TestObserver<EmailValidationViewState> states = new EmailValidationState(Observable.just(emails), editable,
                caps, new SharedPreferencesKeyValueStore(RuntimeEnvironment.getApplication(), "auth"))
                .observeState()
                .test();
        // Polls up to 100 times at 20 ms, idling the main looper each time so the state can be
        // delivered; if none arrives, get(0) throws.
        for (int i = 0; i < 100 && states.valueCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return states.values().get(0).isValidationNeeded();
    }

    @Test
    public void homeScreenShowsTheBannerWhileTheAddressWaitsForValidation() throws Exception {
        // A pending address on the server means the banner is due once the capability is on.
        server.get(ProfileArea.class).addEmail("ann@example.com", "NOT_YET_VALIDATED");
        // The server tells it validates e-mails only after the home screen has started; the
        // capabilities are asked as a sign-in asks them.
        List<String> capabilities = server.get(SystemArea.class).capabilities;
        // The capability is removed first so the home screen starts without the banner. The await
        // waits until the listener has seen that and profile fields are editable before the
        // activity is built.
        capabilities.remove("EMAIL_VALIDATION");
        SystemInformationListener listener = app.getController().getSystemInformationListener();
        listener.refresh();
        await(() -> !listener.getServerCaps().isSupported(ServerCaps.Feature.EMAIL_VALIDATION)
                && app.getController().getProfileFieldsRepository().getEditableState() == EditableState.EDITABLE);
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        View banner = home.findViewById(R.id.home_email_validation);

        // Restoring the capability and refreshing must show the banner on the already running
        // screen, without building it again.
        capabilities.add("EMAIL_VALIDATION");
        listener.refresh();
        await(() -> banner.getVisibility() == View.VISIBLE);
    }
}
