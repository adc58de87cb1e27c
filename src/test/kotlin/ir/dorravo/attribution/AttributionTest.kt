/*
 * Tests when attribution is requested, how failed or not-yet-attributed answers are retried, and
 * how the result reaches listeners, the acquisition stamp and sentry data. Each test starts the
 * module through Host, queues answers at the core's network courier, triggers the user id capture
 * and idles the main looper so posted work runs. Several tests then start a second Host to check
 * what a later start reuses or skips.
 */
package ir.dorravo.attribution

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.component.AttributionComponentImpl
import app.stamp.AcquisitionStamp
import ir.dorravo.attribution.component.DefaultAttributionComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val attributed = AttributionData("ad", "adSet", "campaign", "source", "subId", "tracker", AttributionStatus.ATTRIBUTED)
    private val notYet = AttributionData(attributionStatus = AttributionStatus.NOT_ATTRIBUTED_YET)

    @Test
    fun attributionIsRequestedAfterUserIdCaptureAndStored() {
        val host = Host().start()
        val told = mutableListOf<AttributionData>()
        MetrixAttribution.setOnAttributionChangedListener {
            // The listener must be called on the main thread, even though the answer comes through
            // the network courier.
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            told += it
        }
        host.core.networkCourier.attributionAnswers += attributed
        idle()
        // The answer is still queued, so no request is made before the user id is captured.
        assertEquals(1, host.core.networkCourier.attributionAnswers.size)
        host.core.coreLifecycle.userIdCaptured("user")
        idle()
        assertEquals(listOf(attributed), told)

        // On a later start the queued NOT_ATTRIBUTED_YET answer is left untouched: attribution
        // already received makes no new request, and the stored data stays the attributed one.
        val next = Host().start().answerAndCaptureUserId(notYet)
        assertEquals(1, next.core.networkCourier.attributionAnswers.size)
        assertEquals(attributed, AttributionManager_Provider.get().attributionData)
    }

    @Test
    fun failuresAndNotAttributedYetRetryWithLongerWaits() {
        val host = Host().start()
        val answers = host.core.networkCourier.attributionAnswers
        // This first request finds no queued answer and fails. The retry after it comes 10 seconds
        // later.
        host.core.coreLifecycle.userIdCaptured("user")
        idle()
        answers += notYet
        // At 9 seconds the retry has not run yet, and at 10 seconds it takes notYet. That answer
        // schedules a wait of 20 seconds, twice the first one, checked the same way at 19 and 20
        // seconds.
        idle(9)
        assertEquals(1, answers.size)
        idle(1)
        assertTrue(answers.isEmpty())
        answers += attributed
        idle(19)
        assertEquals(1, answers.size)
        idle(1)
        assertTrue(answers.isEmpty())
        assertEquals(attributed, AttributionManager_Provider.get().attributionData)
    }

    @Test
    fun notAFreshInstallMakesNoRequest() {
        val host = Host()
        // With lastUpdateTime differing from firstInstallTime the install is not fresh, so the
        // answer stays queued and no request is made.
        host.notFreshInstall()
        host.start().answerAndCaptureUserId(attributed)
        assertEquals(1, host.core.networkCourier.attributionAnswers.size)
    }

    @Test
    fun listenerSetAfterAttributionIsToldAtOnceAndNullClearsIt() {
        val host = Host().start()
        val cleared = mutableListOf<AttributionData>()
        MetrixAttribution.setOnAttributionChangedListener { cleared += it }
        // Passing null removes the listener, so the attribution stored below is told to nobody.
        MetrixAttribution.setOnAttributionChangedListener(null)
        idle()
        host.answerAndCaptureUserId(attributed)
        assertTrue(cleared.isEmpty())

        val told = mutableListOf<AttributionData>()
        // A listener set after attribution is stored is told the stored data once the looper
        // idles.
        MetrixAttribution.setOnAttributionChangedListener { told += it }
        idle()
        assertEquals(listOf(attributed), told)
    }

    @Test
    fun courierStampsMessagesWithTheStoredAttribution() {
        val host = Host().start().answerAndCaptureUserId(attributed)
        // Creating a VIEW activity with metrix_token sends a "deeplinkLaunch" event. Its
        // acquisition stamp maps the stored fields under the keys shown.
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://x?metrix_token=token"))).create()
        assertEquals(
            mapOf("source" to "source", "campaign" to "campaign", "adSet" to "adSet", "ad" to "ad", "trackerToken" to "tracker", "subId" to "subId"),
            host.sent.last().stamps["acquisition"]
        )
        // With no components registered, the stamp cannot reach the attribution module and throws
        // MetrixException.
        MetrixInternals.components.clear()
        assertThrows(MetrixException::class.java) { AcquisitionStamp.collectStampData() }
    }

    @Test
    fun sentryDataProviderSuppliesTheAttribution() {
        val host = Host().start().answerAndCaptureUserId(attributed)
        assertEquals(mapOf("attribution" to attributed), host.sentry.registry.providers.single().provideData())
    }

    @Test
    fun bothComponentFormsHandOutTheSameObjects() {
        val host = Host()
        AttributionComponentImpl.Factory.builder().withCoreComponent(host.core).withSentryComponent(host.sentry)
            .withReferrerComponent(host.referrer).withLifecycleComponent(host.lifecycle).withSessionComponent(host.session)
        // Both forms of the component, built or default, must hand out the same scoped objects.
        val built = AttributionComponentImpl.Builder.build()
        val other = DefaultAttributionComponent()
        val manager = built.attributionManager()
        assertSame(manager, other.getAttributionManager())
        assertSame(built.deeplinkLauncher(), other.getDeeplinkLauncher())
        assertSame(built.userConfiguration(), other.getUserConfiguration())
        assertSame(host.core.engineRegistry, other.getEngineRegistry())

        val later = Host()
        // Giving a later Host's core to a builder changes the held components, so Scoped builds a
        // new manager.
        AttributionComponentImpl.Builder().withCoreComponent(later.core)
        assertNotSame(manager, other.getAttributionManager())
    }
}
