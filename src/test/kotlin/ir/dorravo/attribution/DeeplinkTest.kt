/*
 * Tests deferred deeplinks from the install referrer, the tracker location behind a metrix token,
 * the storing of activity pauses and the handling of VIEW intents that carry a metrix token. The
 * @Before step registers an activity for the myapp scheme so that an approved deeplink can be
 * started and read back. referrer() queues referrer data and signals its retrieval. listen() sets
 * a response listener that records each offered Uri and answers with approve. Tests that start a
 * second Host check that one deeplink is neither offered nor opened twice.
 */
package ir.dorravo.attribution

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Base64
import ir.dorravo.attribution.messaging.DeeplinkLaunch
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.utils.common.Time
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val target = "myapp://promo?id=1"
    private val offered = mutableListOf<Uri>()
    /**
     * This is the form the referrer carries in metrix_deeplink: Base64, URL-safe, without line
     * breaks. The tests expect it to be offered back as target.
     */
    private val encoded = Base64.encodeToString(target.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

    @Before
    fun registerTheAppsActivity() {
        val activity = ComponentName(app, Activity::class.java)
        shadowOf(app.packageManager).run {
            addActivityIfNotPresent(activity)
            // Matches VIEW intents on myapp: URIs, the scheme of target and of the decoded tracker
            // locations.
            addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("myapp")
            })
        }
    }

    /**
     * Inside this extension this.referrer is Host's ReferrerComponent property, because members
     * win over the extension's own name.
     */
    private fun Host.referrer(referrer: String) = apply {
        this.referrer.referrer.referrerData += ReferrerData(referrer)
        this.referrer.referrerLifecycle.referrerDataRetrieved()
        idle()
    }

    private fun listen(approve: Boolean = true) {
        MetrixAttribution.setOnDeeplinkResponseListener { offered += it; approve }
        idle()
    }

    /**
     * nextStartedActivity removes the activity it returns, so each call sees the next start, and
     * null once there is none.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.data?.toString()

    @Test
    fun deferredDeeplinkIsApprovedAndOpenedOnce() {
        val host = Host().start()
        listen()
        host.referrer("utm_source=ad&is_deeplink=true&metrix_deeplink=$encoded")
        assertEquals(listOf(Uri.parse(target)), offered)
        assertEquals(target, started())

        // A second start with the same deeplink offers nothing new and starts nothing: offered
        // keeps one entry and started() stays null.
        Host().start().referrer("is_deeplink=true&metrix_deeplink=$encoded")
        listen()
        assertEquals(1, offered.size)
        assertNull(started())
    }

    @Test
    fun deeplinkBeforeItsListenerIsHandedOverOnce() {
        // The deeplink arrives before any listener. The first listen() receives it, and the second
        // listen() and a later start offer it no more.
        Host().start().referrer("is_deeplink=true&metrix_deeplink=$encoded")
        listen()
        listen()
        Host().start().referrer("is_deeplink=true&metrix_deeplink=$encoded")
        listen()
        assertEquals(listOf(Uri.parse(target)), offered)
        assertEquals(target, started())
    }

    @Test
    fun refusedDeeplinkOpensNothing() {
        val host = Host().start()
        listen(approve = false)
        // A refused deeplink is still offered to the listener once, but no activity is started.
        host.referrer("is_deeplink=true&metrix_deeplink=$encoded")
        assertEquals(1, offered.size)
        assertNull(started())
    }

    @Test
    fun referrersThatGiveNoDeeplink() {
        // Without is_deeplink=true the deeplink is ignored, and a session that is not the first
        // gives none either, even with a full referrer.
        Host().start().referrer("utm_source=ad&metrix_deeplink=$encoded")
        listen()
        val laterSession = Host()
        laterSession.session.session.isFirstSession = false
        laterSession.start()
        listen()
        laterSession.referrer("is_deeplink=true&metrix_deeplink=$encoded")
        assertTrue(offered.isEmpty())
    }

    @Test
    fun metrixTokenGivesTheTrackerLocation() {
        Host().start().apply { core.networkCourier.trackerLocations["token"] = "https://example.com/promo" }
            .referrer("is_deeplink=true&metrix_token=token")
        listen()
        assertTrue(offered.isEmpty())

        Host().start().apply { core.networkCourier.trackerLocations["token"] = "intent://promo?id=1#Intent;scheme=myapp;end" }
            .referrer("is_deeplink=true&metrix_token=token")
        listen()
        assertEquals(listOf(Uri.parse(target)), offered)
        assertEquals(target, started())
    }

    @Test
    fun urlEncodedReferrerGivesTheTrackerLocationToo() {
        Host().start().apply { core.networkCourier.trackerLocations["token"] = "intent://promo?id=1#Intent;scheme=myapp;end" }
            .referrer(Uri.encode("is_deeplink=true&metrix_token=token"))
        listen()
        assertEquals(listOf(Uri.parse(target)), offered)
    }

    @Test
    fun activityPausesAreStored() {
        Host().start()
        // The pause stores a non-zero time, and a new start reads the same value back.
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        val paused = LastInteractionHolder_Provider.get().activityPauseTime
        assertNotEquals(Time(0, TimeUnit.MILLISECONDS), paused)
        Host().start()
        assertEquals(paused, LastInteractionHolder_Provider.get().activityPauseTime)
    }

    @Test
    fun viewIntentWithMetrixTokenAsksForReAttribution() {
        val host = Host().start().answerAndCaptureUserId(AttributionData(attributionStatus = AttributionStatus.ATTRIBUTED))
        // The pause comes first so that deeplinkLaunch has a stored pause time to carry.
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("myapp://x?metrix_token=token"))).create()
        val launch = host.sent.last()
        assertEquals("deeplinkLaunch", launch.name)
        assertEquals(DeeplinkLaunch("token", LastInteractionHolder_Provider.get().activityPauseTime), launch.message)
        assertEquals(SendPriority.WHENEVER, launch.priority)
        // After the launch the manager no longer counts attribution as received, so attribution is
        // asked for again.
        assertFalse(AttributionManager_Provider.get().attributionReceived)
    }

    @Test
    fun otherLaunchesChangeNothing() {
        val host = Host().start().answerAndCaptureUserId(AttributionData(attributionStatus = AttributionStatus.ATTRIBUTED))
        // A different parameter name, a mailto: URI and a SEND action each leave "install" as the
        // only message sent, and attribution stays received.
        listOf(
            Intent(Intent.ACTION_VIEW, Uri.parse("myapp://x?other=token")),
            Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone?metrix_token=token")),
            Intent(Intent.ACTION_SEND, Uri.parse("myapp://x?metrix_token=token")),
        ).forEach { Robolectric.buildActivity(Activity::class.java, it).create() }
        assertEquals(listOf("install"), host.sent.map { it.name })
        assertTrue(AttributionManager_Provider.get().attributionReceived)
    }
}
