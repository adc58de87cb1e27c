/*
 * Tests the install report and the simple setters of the public API. Each test starts the module
 * through Host and inspects the messages, the push token and the listener calls recorded by the
 * core. Values are set between preInitialize and postInitialize where they must reach the install.
 */
package ir.dorravo.attribution

import ir.dorravo.Metrix
import ir.dorravo.attribution.messaging.Install
import ir.dorravo.internal.messaging.SendPriority
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallTest {

    @Test
    fun installIsReportedOnceWithImmediatePriority() {
        val first = Host().start()
        val install = first.sent.single()
        assertEquals("install", install.name)
        // With no tracker or store set, both fields are null rather than empty.
        assertEquals(Install(null, null), install.message)
        assertEquals(SendPriority.IMMEDIATE, install.priority)
        assertTrue(install.flag)
        // A second start sends nothing, because the first start marked the install as reported.
        assertTrue(Host().start().sent.isEmpty())
    }

    @Test
    fun installIsMarkedButNotSentWhileTheSdkIsDisabled() {
        val disabled = Host().preInitialize()
        disabled.core.metrixConfig.enabled = false
        // With the SDK disabled the install is not sent, but it is still marked: the later start
        // sends nothing either.
        disabled.initializer.postInitialize(disabled.app)
        assertTrue(disabled.sent.isEmpty())
        assertTrue(Host().start().sent.isEmpty())
    }

    @Test
    fun defaultTrackerAndStoreGoIntoTheInstall() {
        val host = Host().preInitialize()
        // Both setters must be called, and the looper idled, before postInitialize so that their
        // values reach the install.
        MetrixAttribution.setDefaultTracker("tracker")
        MetrixAttribution.setStore("store")
        idle()
        host.initializer.postInitialize(host.app)
        assertEquals(Install("tracker", "store"), host.sent.single().message)
    }

    @Test
    fun userIdListenerHearsTheCapturedUserId() {
        val host = Host().start()
        val heard = mutableListOf<String>()
        MetrixAttribution.setUserIdListener { heard += it }
        host.core.coreLifecycle.userIdCaptured("user-1")
        assertEquals(listOf("user-1"), heard)
        // Clears the listener held on Metrix, which would otherwise outlive this test.
        Metrix.userIdListener = null
    }

    @Test
    fun pushTokenGoesToTheCourierOnlyWhileEnabled() {
        val host = Host().start()
        MetrixAttribution.setPushToken("token-1")
        idle()
        assertEquals("token-1", host.core.messageCourier.pushToken)
        // While the SDK is disabled the new token is dropped, and the courier keeps token-1.
        host.core.metrixConfig.enabled = false
        MetrixAttribution.setPushToken("token-2")
        idle()
        assertEquals("token-1", host.core.messageCourier.pushToken)
    }
}
