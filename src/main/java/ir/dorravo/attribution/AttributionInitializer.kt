/*
 * Sets up the attribution module in two phases. preInitialize requires the core, sentry, referrer,
 * lifecycle and session components, throwing ComponentNotAvailableException for the first one
 * missing. It passes them to AttributionDependencies, then builds and registers the component.
 * postInitialize uses that component to apply manifest overrides, register data providers and
 * stamps, report the install, check referrer deeplinks, start attribution and hook activity
 * callbacks. postInitialize must run after preInitialize, because it reads the lateinit component.
 */
package ir.dorravo.attribution

import android.content.Context
import ir.dorravo.attribution.di.AttributionComponent
import ir.dorravo.attribution.di.AttributionComponentImpl
import ir.dorravo.attribution.di.AttributionDependencies
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.internal.log.Mlog
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sentry.di.SentryComponent
import ir.dorravo.session.di.SessionComponent

class AttributionInitializer : MetrixComponentInitializer() {
    /**
     * Set only in preInitialize; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var attributionComponent: AttributionComponentImpl

    override fun preInitialize(context: Context) {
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

        // Filled before AttributionComponentImpl is built below, so all five dependencies are in
        // place when the component is created.
        AttributionDependencies.apply {
            this.coreComponent = coreComponent
            this.sentryComponent = sentryComponent
            this.referrerComponent = referrerComponent
            this.lifecycleComponent = lifecycleComponent
            this.sessionComponent = sessionComponent
        }

        attributionComponent = AttributionComponentImpl()

        attributionComponent.messageRegistrar().registerMessages()

        attributionComponent.engineRegistry().registerEngine("cordova")

        // Registering last means AttributionComponentAccessor lookups find the component only
        // after its messages and engine are registered.
        MetrixInternals.registerComponent("Attribution", AttributionComponent::class.java, attributionComponent)
    }

    override fun postInitialize(context: Context) {
        attributionComponent.appManifest().run {
            // When the reader returns null, the existing tracker token is kept and only a found
            // manifest value replaces it.
            manifestReader.readNonEmptyString("metrix_trackerToken")?.let {
                userConfiguration.trackerToken = it
            }
            manifestReader.readNonEmptyString("metrix_storeName")?.let {
                userConfiguration.storeName = it
            }
        }

        // The sentry data provider registers itself with its own registry.
        attributionComponent.sentryDataProvider().let { dataProvider ->
            dataProvider.registry.registerDataProvider(dataProvider)
        }
        attributionComponent.stampRegistrar().registerStamps()

        attributionComponent.installReporter().run {
            // The install is reported only once; empty values are sent as null
            // When messaging is disabled, the install is not sent but is still marked tracked,
            // so it is never sent on a later start.
            reportInstall()
        }

        attributionComponent.deeplinkLauncher().run {
            checkReferrerDeeplinks()
        }

        attributionComponent.lastInteractionHolder().observeActivityPauses()

        // Attribution starts only after install reporting and the activity pause observer are set
        // up.
        attributionComponent.attributionManager().startAttributionIfFresh()

        // The deeplink callback is registered last, so re-attribution reacts only to activities
        // created after this point.
        attributionComponent.lifecycleNotifier()
                .registerCallback(attributionComponent.activityLifecycle())

        Mlog.info("Initialization", "Metrix attribution module initialization completed.",
                "Engine" to "cordova")
    }
}
