/*
 * Drives the configuration screen, opened from the home menu, against the test server and reads
 * the titles of the rows its list has laid out. The first test follows a tapped row into the
 * privacy web page screen and checks the address its web view loads. The second checks that rows
 * seen once stay after the server stops listing pages. The helpers chain: open finds the screen,
 * list picks its recycler view and rows collects the row texts.
 */
package com.gallavio.android.activities;

import static com.gallavio.android.work.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.ui.privacy.PrivacyWebViewScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pk.com.onecloud.cloud.R;
import sapi.standin.AccountArea;
import sapi.standin.PagesArea;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationScreenTest extends ScreenTest {

    private RecyclerView open() {
        return list(openFromHome(R.id.menu_configuration, AndroidConfigurationScreen.class).get());
    }

    private static RecyclerView list(AndroidConfigurationScreen screen) {
        return screen.findViewById(R.id.configuration_page_recyclerview);
    }

    /**
     * Collects the text of each row view the list has attached, not of each adapter item, so it
     * sees only what is laid out; every row must be a TextView or the cast fails.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listShowsTheServersPagesAndOpensOneInTheWebPageScreen() throws Exception {
        AndroidConfigurationScreen settings = openFromHome(R.id.menu_configuration, AndroidConfigurationScreen.class).get();
        // rows gives an empty list before the first rows are bound, and the lambda below turns
        // that into null, so the wait goes on until titles appear.
        RecyclerView list = list(settings);
        // The secure links page belongs to a feature the user's plan does not have active.
        assertEquals(List.of("Privacy policy", "Terms of use"), await(() -> rows(list).isEmpty() ? null : rows(list)));

        list.getChildAt(0).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyWebViewScreen.class.getName(), page.getComponent().getClassName());
        PrivacyWebViewScreen screen = Robolectric.buildActivity(PrivacyWebViewScreen.class, page).setup().get();
        assertEquals("Privacy policy", screen.getTitle());
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The expected address is the server URL with pages/privacy appended directly, with no
        // separator added.
        assertEquals(app.getSettings().getServerUrl() + "pages/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pagesKeptOnTheDeviceStayWhenTheServerListsNone() throws Exception {
        server.get(AccountArea.class).activeFeatures.add("securelinks");
        RecyclerView first = open();
        assertEquals(3, (int) await(() -> first.getChildCount() == 3 ? 3 : null));

        server.get(PagesArea.class).pages.clear();
        RecyclerView second = open();
        // The preference read with mode 0 (private) defaults to an empty string, so the check
        // fails until a page list containing [] has been stored; idling the main looper then lets
        // the second list bind its rows, which must still show all three titles.
        await(() -> context.getSharedPreferences("configuration", 0).getString("pages", "").contains("[]"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Privacy policy", "Terms of use", "Secure links"), rows(second));
    }
}
