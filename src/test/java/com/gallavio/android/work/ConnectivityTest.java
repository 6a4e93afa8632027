/*
 * Tests, against a SapiStandIn server started once for the class, that each HTTP error reaches
 * every subscriber of HttpErrorSource. It also tests that ConnectivityMonitor's state follows the
 * network status, the roaming-transfer setting and whether the server can be reached. Setting
 * server.down makes requests fail, and each test sets it back to false before it ends.
 */
package com.gallavio.android.work;

import static com.gallavio.android.work.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;

import app.core.composition.CompositionRoot;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.activities.AndroidSettingsScreen;
import com.gallavio.client.controller.HttpErrorSource;
import com.gallavio.client.ui.connectivity.ConnectivityMonitor;
import com.gallavio.client.ui.connectivity.ConnectivityViewState;
import com.gallavio.network.NetworkStatus;
import com.gallavio.network.Reachability;
import com.gallavio.sapi.exceptions.HttpErrorException;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.client.common.observers.RoamingConstraintObserver;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.BehaviorSubject;
import pk.com.onecloud.cloud.R;
import sapi.standin.SapiStandIn;

import static com.gallavio.client.ui.connectivity.ConnectivityViewState.*;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private static SapiStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SapiStandIn.start();
    }

    @Test
    public void eachHttpErrorReachesEachSubscriberOnce() throws Exception {
        signIn();
        TestObserver<HttpErrorException> first = HttpErrorSource.Companion.getInstance().httpErrors().test();
        TestObserver<HttpErrorException> second = HttpErrorSource.Companion.getInstance().httpErrors().test();
        server.down = true;
        // await blocks until the request ends, so its error is emitted before the flag changes.
        CompositionRoot.getPicOfTheDayRepository().findPicOfTheDay().test().await();
        CompositionRoot.getPicOfTheDayRepository().findPicOfTheDay().test().await();
        server.down = false;
        // With the server back, this request succeeds, so each observer ends with two errors, not
        // three.
        CompositionRoot.getPicOfTheDayRepository().findPicOfTheDay().test().await();

        first.assertValueCount(2);
        second.assertValueCount(2);
        assertEquals(503, first.values().get(1).getStatusCode());
    }

    @Test
    public void theStateFollowsTheNetworkTheRoamingSettingAndTheServer() throws Exception {
        signIn();
        AppInitializer.getInstance().getSettings().setRoamingTransfersEnabled(false);
        // The default CONNECTED becomes the first state the monitor emits.
        BehaviorSubject<NetworkStatus> network = BehaviorSubject.createDefault(NetworkStatus.CONNECTED);
        TestObserver<ConnectivityViewState> states = new ConnectivityMonitor(network,
                RoamingConstraintObserver.getInstance().asObservable(),
                AppInitializer.getInstance().getSettings(), new Reachability()).observeState().test();
        states.awaitCount(1);
        // Roaming transfers are off, so roaming yields ROAMING_BLOCKED as the second state.
        network.onNext(NetworkStatus.CONNECTED_ROAMING);
        states.awaitCount(2);

        AndroidSettingsScreen settings = Robolectric.buildActivity(AndroidSettingsScreen.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.settings_roaming)).performClick();
        await(() -> states.values().size() == 3);

        server.down = true;
        network.onNext(NetworkStatus.CONNECTED);
        // Going back to CONNECTED while the server is down yields two states, CONNECTED and then
        // SERVER_NOT_REACHABLE, so five states in all.
        await(() -> states.values().size() == 5);
        network.onNext(NetworkStatus.DISCONNECTED);
        await(() -> states.values().size() == 6);
        server.down = false;
        assertEquals(List.of(CONNECTED, ROAMING_BLOCKED, ROAMING, CONNECTED, SERVER_NOT_REACHABLE, DISCONNECTED), states.values());
    }
}
