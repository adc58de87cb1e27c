/*
 * Tests the two start phases. preInitialize registers the system events, the engine and the
 * component, and fails when a module is missing, after which the API only logs. postInitialize
 * merges manifest values with app-set values, reports the install and registers the sentry
 * provider and the acquisition stamp.
 */
package ir.dorravo.attribution

import app.component.AttributionComponent
import ir.dorravo.attribution.messaging.DeeplinkLaunch
import ir.dorravo.attribution.messaging.Install
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.messaging.SendPriority
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun preInitializeRegistersEventsEngineAndComponent() {
        val host = Host().preInitialize()
        // Each system event is registered by its message class under the name that sent messages
        // carry.
        assertEquals(mapOf(Install::class.java to "install", DeeplinkLaunch::class.java to "deeplinkLaunch"),
            host.core.messageRegistry.systemEvents)
        assertEquals(listOf("cordova"), host.core.engineRegistry.engines)
        // The component is registered under "Attribution", and lookup by type finds that same
        // object.
        assertSame(MetrixInternals.components["Attribution"], MetrixInternals.getComponent(AttributionComponent::class.java))
        assertNotNull(MetrixInternals.getComponent(AttributionComponent::class.java))
    }

    @Test
    fun missingModuleStopsTheStartAndTheApiLogs() {
        val host = Host()
        host.register()
        MetrixInternals.components.remove("Referrer")
        MetrixInternals.components.remove("Session")
        // preInitialize throws ComponentNotAvailableException, and the message names at least
        // Referrer.
        val error = assertThrows(ComponentNotAvailableException::class.java) { host.initializer.preInitialize(host.app) }
        assertTrue(error.message!!.contains("Referrer"))

        // After the failed start, the API logs "Unable to set default tracker" once under tag
        // "Metrix" instead of throwing.
        MetrixAttribution.setDefaultTracker("token")
        idle()
        assertEquals("Unable to set default tracker", ShadowLog.getLogsForTag("Metrix").single().msg)
        // With developer mode on, setStore adds no entry under tag "Metrix", so the count stays 1.
        MetrixInternals.developerMode = true
        MetrixAttribution.setStore("store")
        idle()
        MetrixInternals.developerMode = false
        assertEquals(1, ShadowLog.getLogsForTag("Metrix").size)
    }

    @Test
    fun postInitializeTakesManifestValuesAndReportsTheInstall() {
        val host = Host().preInitialize()
        // The manifest's tracker token is used. Its empty store name is read as absent, so the
        // app's store wins: Install("manifestToken", "userStore").
        host.metaData("metrix_trackerToken" to "manifestToken", "metrix_storeName" to "")
        MetrixAttribution.setStore("userStore")
        idle()
        host.initializer.postInitialize(host.app)
        val install = host.sent.single()
        assertEquals(Install("manifestToken", "userStore"), install.message)
        // postInitialize registers exactly one sentry provider and only the "acquisition" stamp.
        assertEquals(1, host.sentry.registry.providers.size)
        assertEquals(listOf("acquisition"), host.core.stampRegistry.stamps.map { it.name })
    }
}
