// The example: does the host's part (the rest of the SDK, stood in by stubs/) for one application,
// then acts as an app through the public API. Run it with: mvn -q -Pexample test
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import ir.dorravo.attribution.AttributionData
import ir.dorravo.attribution.AttributionInitializer
import ir.dorravo.attribution.AttributionStatus
import ir.dorravo.attribution.LastInteractionHolder_Provider
import ir.dorravo.attribution.MetrixAttribution
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sentry.di.SentryComponent
import ir.dorravo.session.di.SessionComponent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The Robolectric runner supplies the Android framework classes, the application and a main looper
 * that only advances when the code idles it.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Posted work runs only when this looper is idled, so the order of the idle calls below
     * decides when listeners fire and when retries happen.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun run() {
        // The host: the application's manifest, its deeplink activity and the other modules.
        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        // The start reads this meta-data through ManifestReader, which returns only non-empty
        // values. These values become the install's tracker token and store name unless the app
        // sets its own.
        packages.getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle().apply {
            putString("metrix_trackerToken", "manifest-tracker")
            putString("metrix_storeName", "manifest-store")
        }
        // Declares an activity with a VIEW filter for the "shop" scheme, so the decoded deferred
        // deeplink has an activity to resolve to.
        val deeplinkActivity = ComponentName(app, Activity::class.java)
        packages.addActivityIfNotPresent(deeplinkActivity)
        packages.addIntentFilterForActivity(deeplinkActivity, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("shop") })
        val core = CoreComponent(app)
        val referrer = ReferrerComponent()
        // Every module must be registered before AttributionInitializer runs. StartTest shows that
        // preInitialize throws ComponentNotAvailableException when Referrer is missing.
        MetrixInternals.registerComponent("Core", CoreComponent::class.java, core)
        MetrixInternals.registerComponent("Sentry", SentryComponent::class.java, SentryComponent())
        MetrixInternals.registerComponent("Referrer", ReferrerComponent::class.java, referrer)
        MetrixInternals.registerComponent("Lifecycle", LifecycleComponent::class.java, LifecycleComponent(app))
        MetrixInternals.registerComponent("Session", SessionComponent::class.java, SessionComponent())
        // preInitialize must come before postInitialize. Values the app sets between the two
        // phases are carried into the install report.
        AttributionInitializer().run { preInitialize(app); postInitialize(app) }

        // The app.
        MetrixAttribution.setOnAttributionChangedListener { println("Attribution listener told: $it") }
        // Returning true approves the deferred deeplink so that it gets started. Returning false
        // would offer the deeplink but open nothing.
        MetrixAttribution.setOnDeeplinkResponseListener { println("Deeplink approved: $it"); true }
        MetrixAttribution.setUserIdListener { println("User id heard: $it") }
        MetrixAttribution.setPushToken("push-token-1")
        // Runs the work that the API calls above posted to the main thread.
        looper.idle()

        // The stand-ins answer: the service, the core, the install referrer.
        core.networkCourier.attributionAnswers += AttributionData(attributionStatus = AttributionStatus.NOT_ATTRIBUTED_YET)
        core.networkCourier.attributionAnswers +=
            AttributionData("ad-1", "adset-1", "campaign-1", "source-1", "sub-1", "tracker-1", AttributionStatus.ATTRIBUTED)
        core.coreLifecycle.userIdCaptured("user-42")
        // Ten seconds covers the first retry wait that AttributionTest measures, so the attributed
        // answer is stored and the attribution listener fires.
        looper.idleFor(Duration.ofSeconds(10))
        // Encoded URL-safe without line breaks, the form in which metrix_deeplink is carried.
        // Without is_deeplink=true the referrer yields no deeplink.
        val deeplink = Base64.encodeToString("shop://product?id=7".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        referrer.referrer.referrerData += ReferrerData("utm_source=ads&is_deeplink=true&metrix_deeplink=$deeplink")
        // Signals that the referrer is available, so the deeplink handler reads the queued
        // ReferrerData.
        referrer.referrerLifecycle.referrerDataRetrieved()
        looper.idle()
        println("Activity started: ${shadowOf(app).nextStartedActivity?.data}")

        // Creating a VIEW activity whose URI has metrix_token sends a "deeplinkLaunch" event and
        // asks for re-attribution. The pause then stores the pause time.
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("shop://sale?metrix_token=token-9")))
            .setup().pause()
        println("Last activity pause stored: ${LastInteractionHolder_Provider.get().activityPauseTime}")

        println("Push token at the courier: ${core.messageCourier.pushToken}")
        // Expected here are the "install" event, sent with IMMEDIATE priority and the flag set,
        // and the "deeplinkLaunch" event. Each is stamped with the acquisition fields of the
        // stored attribution.
        core.messageCourier.sent.forEach {
            println("Sent ${it.name}: ${it.message}, ${it.priority}${if (it.flag) " (flag)" else ""}, acquisition ${it.stamps["acquisition"]}")
        }
    }
}
