/*
 * Shared base for tests of screens a signed-in user opens from the home menu. openFromHome builds
 * and sets up the screen from the intent that StepsKt.openFromHomeMenu yields for a menu item;
 * titleColor and awaitToast let subclasses check the toolbar title and the latest toast.
 */
package com.gallavio.android.activities;

import static com.gallavio.android.work.AppTestSupport.await;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gallavio.dal.SignedInTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pk.com.onecloud.cloud.R;
import pk.com.onecloud.cloud.tools.StepsKt;

/** Tests of screens the signed-in user opens from the home screen's options menu. */
abstract class ScreenTest extends SignedInTest {

    final Application context = RuntimeEnvironment.getApplication();

    /** Taps the home screen's options menu item and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> openFromHome(int menuItem, Class<T> screen) {
        return Robolectric.buildActivity(screen, StepsKt.openFromHomeMenu(menuItem, screen)).setup();
    }

    /** The colour of the title in the screen's toolbar. */
    static int titleColor(Activity screen) {
        // The title is taken to be the toolbar's first child, a TextView.
        return ((TextView) ((Toolbar) screen.findViewById(R.id.toolbar)).getChildAt(0)).getCurrentTextColor();
    }

    static void awaitToast(String text) throws InterruptedException {
        // Polls until the latest toast's text equals text; an earlier toast with that text already
        // satisfies it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
