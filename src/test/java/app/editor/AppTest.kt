/*
 * Base for Robolectric tests that need SapiStandIn running and must wait for work done on other
 * threads. await alternates real sleeps with slices of main-looper time, so results posted back to
 * the main thread get delivered.
 */
package app.editor

import android.content.Context
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import sapi.standin.SapiStandIn
import java.util.concurrent.TimeUnit

/** A Robolectric test of the app, with the server stand-in started, that waits for work of other threads. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            SapiStandIn.start()
        }
    }

    protected val context: Context = RuntimeEnvironment.getApplication()

    protected fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    /** Runs the main looper until [done] holds. */
    protected fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(5)
        }
    }
}
