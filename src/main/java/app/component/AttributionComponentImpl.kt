/*
 * Implements the attribution component by passing each getter on to its matching _Provider.get()
 * call, so the class keeps no fields or state of its own. Setup goes through Factory.builder(),
 * whose with... methods store the other modules' components in the shared ComponentHolder object
 * rather than in the Builder. The companion build() then creates a new, empty
 * AttributionComponentImpl and reads nothing from the Builder, so the with... calls must run
 * before anything reads those components. The getters beyond the interface's four are public but
 * can be reached only through this concrete type.
 */
package app.component

import app.messaging.AttributionMessageRegistrar
import app.messaging.AttributionMessageSender
import app.messaging.AttributionStampRegistrar
import ir.dorravo.attribution.ActivityLifecycle
import ir.dorravo.attribution.ActivityLifecycle_Provider
import ir.dorravo.attribution.AppManifest
import ir.dorravo.attribution.AppManifest_Provider
import ir.dorravo.attribution.AttributionManager
import ir.dorravo.attribution.AttributionManager_Provider
import ir.dorravo.attribution.DeeplinkLauncher
import ir.dorravo.attribution.DeeplinkLauncher_Provider
import ir.dorravo.attribution.InstallReporter
import ir.dorravo.attribution.InstallReporter_Provider
import ir.dorravo.attribution.LastInteractionHolder
import ir.dorravo.attribution.LastInteractionHolder_Provider
import ir.dorravo.attribution.SentryDataProvider
import ir.dorravo.attribution.SentryDataProvider_Provider
import ir.dorravo.attribution.UserConfiguration
import ir.dorravo.attribution.UserConfiguration_Provider
import ir.dorravo.attribution.di.AppLifecycleNotifier_Provider
import ir.dorravo.attribution.di.EngineRegistry_Provider
import ir.dorravo.attribution.messaging.MessageRegistrar_Provider
import ir.dorravo.attribution.messaging.MessageSender_Provider
import ir.dorravo.attribution.messaging.StampRegistrar_Provider
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.EngineRegistry
import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sentry.di.SentryComponent
import ir.dorravo.session.di.SessionComponent

internal class AttributionComponentImpl : AttributionComponent {

    /**
     * This method adds no caching, so whether repeated calls return the same instance depends only
     * on EngineRegistry_Provider.
     */
    fun engineRegistry(): EngineRegistry = EngineRegistry_Provider.get()

    fun lifecycleNotifier(): AppLifecycleNotifier = AppLifecycleNotifier_Provider.get()

    fun appManifest(): AppManifest = AppManifest_Provider.get()

    override fun attributionManager(): AttributionManager = AttributionManager_Provider.get()

    override fun userConfiguration(): UserConfiguration = UserConfiguration_Provider.get()

    override fun deeplinkLauncher(): DeeplinkLauncher = DeeplinkLauncher_Provider.get()

    fun sentryDataProvider(): SentryDataProvider = SentryDataProvider_Provider.get()

    /**
     * The declared type AttributionStampRegistrar comes from StampRegistrar_Provider;
     * messageSender and messageRegistrar map types to providers the same way.
     */
    fun stampRegistrar(): AttributionStampRegistrar = StampRegistrar_Provider.get()

    override fun messageSender(): AttributionMessageSender = MessageSender_Provider.get()

    fun messageRegistrar(): AttributionMessageRegistrar = MessageRegistrar_Provider.get()

    fun lastInteractionHolder(): LastInteractionHolder = LastInteractionHolder_Provider.get()

    fun installReporter(): InstallReporter = InstallReporter_Provider.get()

    fun activityLifecycle(): ActivityLifecycle = ActivityLifecycle_Provider.get()

    /**
     * Each with... method writes a process-wide field of ComponentHolder and returns this for
     * chaining, so a repeated call or a second Builder overwrites the value set before.
     */
    class Builder {

        fun withCoreComponent(coreComponent: CoreComponent): Builder {
            ComponentHolder.coreComponent = coreComponent
            return this
        }

        fun withSentryComponent(sentryComponent: SentryComponent): Builder {
            ComponentHolder.sentryComponent = sentryComponent
            return this
        }

        fun withReferrerComponent(referrerComponent: ReferrerComponent): Builder {
            ComponentHolder.referrerComponent = referrerComponent
            return this
        }

        fun withLifecycleComponent(lifecycleComponent: LifecycleComponent): Builder {
            ComponentHolder.lifecycleComponent = lifecycleComponent
            return this
        }

        fun withSessionComponent(sessionComponent: SessionComponent): Builder {
            ComponentHolder.sessionComponent = sessionComponent
            return this
        }

        companion object {
            /**
             * Because build() sits on the companion, it is called as
             * AttributionComponentImpl.Builder.build() and not on a Builder instance, so a with...
             * chain ends on its own and build() is a separate call.
             */
            @JvmStatic
            fun build(): AttributionComponentImpl = AttributionComponentImpl()
        }

    }

    /**
     * Each call gives a fresh Builder, but all Builders write the same ComponentHolder fields.
     */
    class Factory {
        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

}
