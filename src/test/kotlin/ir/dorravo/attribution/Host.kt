/*
 * Gives each test a fresh set of module components and one AttributionInitializer, so a Host
 * stands for one start of the attribution module. register() empties MetrixInternals' components
 * and registers this Host's own. preInitialize() then runs the first phase, and start() adds the
 * second, so a test can change configuration in between. Other helpers queue attribution answers,
 * write manifest meta-data and make the install not fresh, and idle() moves the main looper's
 * clock.
 */
package ir.dorravo.attribution

import android.app.Application
import android.os.Bundle
import android.os.Looper
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sentry.di.SentryComponent
import ir.dorravo.session.di.SessionComponent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Does the host's part for a test: the other modules' components of one start of the module. */
class Host(val app: Application = RuntimeEnvironment.getApplication()) {
    val core = CoreComponent(app)
    val sentry = SentryComponent()
    val referrer = ReferrerComponent()
    val lifecycle = LifecycleComponent(app)
    val session = SessionComponent()
    val initializer = AttributionInitializer()
    val sent get() = core.messageCourier.sent

    fun register() = MetrixInternals.run {
        // Clearing first drops components left by an earlier Host, so lookups reach only this
        // Host's set.
        components.clear()
        registerComponent("Core", CoreComponent::class.java, core)
        registerComponent("Sentry", SentryComponent::class.java, sentry)
        registerComponent("Referrer", ReferrerComponent::class.java, referrer)
        registerComponent("Lifecycle", LifecycleComponent::class.java, lifecycle)
        registerComponent("Session", SessionComponent::class.java, session)
    }

    fun preInitialize() = apply { register(); initializer.preInitialize(app) }

    /**
     * apply returns the Host itself, which lets tests chain answerAndCaptureUserId or read the
     * courier right away.
     */
    fun start() = apply { preInitialize(); initializer.postInitialize(app) }

    /** The attribution service will answer [answer]; the core captures the user id. */
    fun answerAndCaptureUserId(answer: AttributionData) = apply {
        core.networkCourier.attributionAnswers += answer
        // Capturing the user id is what lets the manager request attribution, and idle() then runs
        // that request.
        core.coreLifecycle.userIdCaptured("user")
        idle()
    }

    fun metaData(vararg values: Pair<String, String>) {
        // Replaces all meta-data. An empty value counts as absent for ManifestReader.
        packageInfo().applicationInfo!!.metaData = Bundle().apply { values.forEach { putString(it.first, it.second) } }
    }

    fun notFreshInstall() {
        // isFreshInstall is true only while firstInstallTime equals lastUpdateTime, so adding one
        // millisecond makes it false.
        packageInfo().lastUpdateTime = packageInfo().firstInstallTime + 1
    }

    private fun packageInfo() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
}

/**
 * With 0 seconds only work due now runs. With n seconds the clock moves on, so delayed work such
 * as retries runs when it falls due.
 */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
