/*
 * Launches the app's launcher activity, or the one named by run.activity, under Robolectric with
 * SapiStandIn running. It follows screens that finish at once to the activity each one starts. It
 * then prints the window size and every visible text, and writes a PNG screenshot of the last
 * window. The only check is that the manifest has a launcher activity; everything else is printed
 * output.
 */
package pk.com.onecloud.cloud.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import sapi.standin.SapiStandIn;

/**
 * "Starts" the app under Robolectric: the Application named in the manifest is created by Robolectric,
 * the launcher Activity is resolved from the manifest's MAIN/LAUNCHER intent filter and launched,
 * the visible texts are printed and a screenshot is written.
 *
 *   mvn -q test -Dtest=RunApp [-Drun.activity=fully.qualified.Activity] [-Drun.png=target/screen.png]
 *
 * Excluded from the normal `mvn test` by surefire's excludes; -Dtest overrides them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    /** The server stand-in runs before the app starts, as a server would. */
    @BeforeClass
    public static void startServer() throws Exception {
        SapiStandIn.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Robolectric has already created the manifest's Application before the test runs.
        Application app = RuntimeEnvironment.getApplication();
        // start() is called again here only to print the server's URL.
        System.out.println("[run] server stand-in: " + SapiStandIn.start().url());
        System.out.println("[run] application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");

        // The phone is on its home network.
        StepsKt.onNetwork(false);

        // The empty default means the launcher activity is looked up from the manifest.
        String activityName = System.getProperty("run.activity", "");
        Intent intent;
        if (activityName.isEmpty()) {
            // Limiting the query to the app's package keeps other packages' launchers out; the
            // first match is used.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
            }
            ActivityInfo ai = found.get(0).activityInfo;
            activityName = ai.name;
            // Copying the MAIN intent keeps its action and LAUNCHER category and adds the explicit
            // component.
            intent = new Intent(main).setClassName(ai.packageName, ai.name);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), activityName);
        }
        System.out.println("[run] launching: " + activityName);

        // Unchecked cast: a class that is not an Activity fails only when the activity is built.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityName);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Idling the main looper runs work posted during setup, such as a finish or a
        // startActivity, so isFinishing and the started intent are up to date.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        // a screen that finishes at once (the launcher) hands on to the one it started
        Intent next;
        // Stops when the current activity stays open or started nothing. Each started one is built
        // from its intent and idled the same way, and only the last controller is torn down at the
        // end.
        while (activity.isFinishing() && (next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("[run] launching: " + next.getComponent().getClassName());
            cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            controller = Robolectric.buildActivity(cls, next).setup();
            ShadowLooper.idleMainLooper();
            activity = controller.get();
        }

        View root = activity.getWindow().getDecorView();
        // The decor view's size after layout; it can be zero when nothing was laid out.
        int w = root.getWidth(), h = root.getHeight();
        System.out.println("[run] window: " + w + "x" + h + " px");
        printTexts(root, 0);

        // Width and height are raised to at least 1, because Bitmap.createBitmap rejects zero
        // sizes.
        Bitmap bmp = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("run.png", "target/screen.png")).getAbsoluteFile();
        // Creates the output directory when missing; the result of mkdirs is not checked.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[run] screenshot: " + out + " (" + out.length() + " bytes)");
        // Takes the last activity through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth-first, skipping views that are not VISIBLE along with their
     * children. Each non-empty text is printed indented two spaces per level, with its view's
     * class name.
     */
    private static void printTexts(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("[run] text: " + "  ".repeat(depth) + t + "   <" + v.getClass().getSimpleName() + ">");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i), depth + 1);
            }
        }
    }
}
