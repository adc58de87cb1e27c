package ir.dorravo.attribution

import android.content.Context
import ir.dorravo.attribution.messaging.DeeplinkLaunch
import ir.dorravo.attribution.messaging.Install
import ir.dorravo.attribution.internal.stamp.AttributionStamp
import ir.dorravo.attribution.di.AttributionComponent
import ir.dorravo.attribution.di.AttributionComponentImpl
import ir.dorravo.attribution.di.AttributionDependencies
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sentry.di.SentryComponent
import ir.dorravo.session.di.SessionComponent
import ir.dorravo.utils.common.rx.justDo

/**
 * Pre-initialization collects the required modules and registers this component.
 * Post-initialization applies config, sends the one-time install event and starts deeplink and
 * attribution tracking.
 */
class AttributionInitializer : MetrixComponentInitializer() {
    private lateinit var attributionComponent: AttributionComponent

    override fun preInitialize(context: Context) {
        // A missing required module throws here, before any shared dependency is set or anything
        // is registered.
        val coreComponent = MetrixInternals.getComponent(CoreComponent::class.java)
                ?: throw ComponentNotAvailableException("Core")
        val sentryComponent = MetrixInternals.getComponent(SentryComponent::class.java)
                ?: throw ComponentNotAvailableException("Sentry")
        val referrerComponent = MetrixInternals.getComponent(ReferrerComponent::class.java)
                ?: throw ComponentNotAvailableException("Referrer")
        val lifecycleComponent = MetrixInternals.getComponent(LifecycleComponent::class.java)
                ?: throw ComponentNotAvailableException("Lifecycle")
        val sessionComponent = MetrixInternals.getComponent(SessionComponent::class.java)
                ?: throw ComponentNotAvailableException("Session")

        // Dependencies are set before the component is created on the following step; keep this
        // order.
        AttributionDependencies.apply {
            this.coreComponent = coreComponent
            this.sentryComponent = sentryComponent
            this.referrerComponent = referrerComponent
            this.lifecycleComponent = lifecycleComponent
            this.sessionComponent = sessionComponent
        }

        attributionComponent = AttributionComponentImpl()

        // System events are named before register() is called, so both are included in the
        // registration.
        attributionComponent.messages().registry.run {
            withSystemEvent("install", Install::class.java)
            withSystemEvent("deeplinkLaunch", DeeplinkLaunch::class.java)
            register()
        }

        attributionComponent.engines().registerEngine("cordova")

        // From here on, AttributionComponentAccessor can find the component. Before this, public
        // API calls log and do nothing.
        MetrixInternals.registerComponent("Attribution", AttributionComponent::class.java, attributionComponent)
    }

    override fun postInitialize(context: Context) {
        attributionComponent.attributionConfig().run {
            // Manifest values override user configuration only when present; a null read leaves
            // the current value.
            manifestReader.readNonEmptyString("metrix_trackerToken")?.let {
                userConfiguration.trackerToken = it
            }
            manifestReader.readNonEmptyString("metrix_storeName")?.let {
                userConfiguration.storeName = it
            }
        }

        attributionComponent.attributionDataProvider().let { dataProvider ->
            dataProvider.registry.registerDataProvider(dataProvider)
        }
        attributionComponent.attributionStamps().registry.registerStamps(listOf(AttributionStamp))

        attributionComponent.installTracker().run {
            // The install is reported only once; empty values are sent as null
            if (!installationTracked) {
                val trackerToken = userConfiguration.trackerToken.takeIf { it.isNotEmpty() }
                val storeName = userConfiguration.storeName.takeIf { it.isNotEmpty() }
                // When messaging is disabled, the install is not sent but is still marked tracked
                // below, so it is never sent on a later start.
                if (attributionMessenger.enabledConfig.isEnabled()) {
                    attributionMessenger.courier.newMessage(Install(trackerToken, storeName), SendPriority.IMMEDIATE, true)
                }
                installationTracked = true
            }
        }

        attributionComponent.deeplinkState().run {
            // The referrer is awaited for a deeplink only on the first session of a fresh install
            // that has no handled deeplink.
            if (!deeplinkHandled && session.isFirstSession() && appState.isFreshInstall()) {
                referrerLifecycle.waitForReferrerData(callback = DeeplinkReferrerAction(this))
            }
        }

        attributionComponent.activityTracker().run {
            appLifecycleListener.onActivityPaused().justDo(onNext = ActivityPauseAction(this))
        }

        // Attribution is requested once per fresh install, and only after the user id has been
        // captured.
        attributionComponent.attributionManager().run {
            if (!attributionReceived) {
                if (appState.isFreshInstall()) {
                    userIdProvider.waitForUserIdCapture(AttributionRequestAction(this))
                } else {
                    Mlog.debug("Attribution",
                            "This is not considered as a fresh installation. No request for attribution will be made.")
                }
            }
        }

        attributionComponent.lifecycleNotifier()
                .registerCallback(attributionComponent.deeplinkActivityCallback())

        Mlog.info("Initialization", "Metrix attribution module initialization completed.",
                "Engine" to "cordova")
    }
}
