/*
 * Checks the app start: the Robolectric application is MainApplication with AppInitializer already
 * set up, and a launcher with stored credentials finishes, starts AndroidHomeScreen, and leaves
 * the picture-of-the-day work queued once. It also follows the home screen's connectivity banner
 * as network callbacks fire, and the Wi-Fi lock count through acquire and release.
 */
package com.gallavio.android;

import static com.gallavio.android.work.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallavio.android.activities.AndroidHomeScreen;
import com.gallavio.android.activities.LauncherActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pk.com.onecloud.cloud.R;
import sapi.standin.SapiStandIn;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SapiStandIn.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsAndTheLauncherEndsOnTheHomeScreen() throws Exception {
        assertTrue(context instanceof MainApplication);
        assertTrue(AppInitializer.isInitialized());
        // Stored credentials are what make the launcher go straight to home.
        AppInitializer.getInstance().getSettings().setCredentials(SapiStandIn.USERNAME, SapiStandIn.PASSWORD);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher finishes itself after starting the next screen.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AndroidHomeScreen.class.getName(), next.getComponent().getClassName());

        // Runs posted main-thread work before WorkManager is asked for the unique work by name;
        // get blocks on the returned future.
        ShadowLooper.idleMainLooper();
        List<WorkInfo> potd = WorkManager.getInstance(context).getWorkInfosForUniqueWork("PicOfTheDayWorker").get();
        assertEquals(1, potd.size());
    }

    @Test
    public void theHomeScreenTellsTheDefaultNetworkFromTheStartAndFollowsIt() throws Exception {
        AppInitializer.getInstance().getSettings().setCredentials(SapiStandIn.USERNAME, SapiStandIn.PASSWORD);
        // The banner is filled from the current network at start, before any callback fires.
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        TextView banner = home.findViewById(R.id.home_connectivity);
        // This host's default network is a cellular one that does not claim NOT_ROAMING: roaming,
        // and transfers while roaming are off until the user turns them on.
        await(() -> "You are roaming: transfers wait".equals(banner.getText().toString()));

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Every registered callback is told the active network is lost, as happens when the
        // network drops.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        // The banner follows the loss without the activity being recreated.
        await(() -> "You are offline".equals(banner.getText().toString()));
    }

    @Test
    public void wifiLockIsHeldUntilReleased() {
        AppInitializer app = AppInitializer.getInstance();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        app.acquireWifiLock(context);
        // Any lock count above zero passes here; release must then bring it back to zero.
        assertTrue(shadowOf(wifi).getActiveLockCount() > 0);
        app.releaseWifiLock();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }
}
