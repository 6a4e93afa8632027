/*
 * Subclasses inherit both the runner and the server start: JUnit 4 runs @BeforeClass only on a
 * static method, which @JvmStatic makes of the companion function, and runs it once per test
 * class, before that class's first test.
 */
package pk.com.onecloud.cloud.tools

import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sapi.standin.SapiStandIn

/** A Robolectric test of the app, which starts the server stand-in first. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            SapiStandIn.start()
        }
    }
}
