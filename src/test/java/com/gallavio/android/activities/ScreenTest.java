package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static com.gallavio.android.work.AppTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import com.gallavio.dal.SignedInTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tests of screens the signed-in user opens from the home screen's options menu. */
abstract class ScreenTest extends SignedInTest {

    final Application context = RuntimeEnvironment.getApplication();

    /** Taps the home screen's options menu item and starts the screen it opens. */
    <T extends Activity> ActivityController<T> openFromHome(int menuItem, Class<T> screen) {
        AndroidHomeScreen home = Robolectric.buildActivity(AndroidHomeScreen.class).setup().get();
        shadowOf(home).clickMenuItem(menuItem);
        // The app's screens are started from the Application of the first test, which the app's
        // statics keep: its instrumentation logs them.
        Object thread = ReflectionHelpers.getField(
                ((Application) app.getController().getAppContext()).getBaseContext(), "mMainThread");
        Intent intent = ReflectionHelpers.callInstanceMethod(shadowOf(
                (Instrumentation) ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation")), "getNextStartedActivity");
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
