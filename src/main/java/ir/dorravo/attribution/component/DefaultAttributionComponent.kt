/*
 * Implements AttributionComponent by forwarding each getter to the get() of a matching provider
 * object, so the class keeps no state of its own. Each provider decides which instance a caller
 * receives and whether it is shared between calls. The eleven getters map one to one onto eleven
 * providers. Adding a dependency to the interface therefore means adding both a getter here and a
 * provider for it.
 */
package ir.dorravo.attribution.component

import ir.dorravo.attribution.AppManifest
import ir.dorravo.attribution.AttributionManager
import ir.dorravo.attribution.DeeplinkLauncher
import ir.dorravo.attribution.InstallReporter
import ir.dorravo.attribution.LastInteractionHolder
import ir.dorravo.attribution.SentryDataProvider
import ir.dorravo.attribution.UserConfiguration
import ir.dorravo.attribution.AppManifest_Provider
import ir.dorravo.attribution.AttributionManager_Provider
import ir.dorravo.attribution.DeeplinkLauncher_Provider
import ir.dorravo.attribution.InstallReporter_Provider
import ir.dorravo.attribution.LastInteractionHolder_Provider
import ir.dorravo.attribution.SentryDataProvider_Provider
import ir.dorravo.attribution.UserConfiguration_Provider
import ir.dorravo.attribution.messaging.MessageRegistrar
import ir.dorravo.attribution.messaging.MessageSender
import ir.dorravo.attribution.messaging.StampRegistrar
import ir.dorravo.attribution.di.EngineRegistry_Provider
import ir.dorravo.attribution.messaging.MessageRegistrar_Provider
import ir.dorravo.attribution.messaging.MessageSender_Provider
import ir.dorravo.attribution.messaging.StampRegistrar_Provider
import ir.dorravo.internal.EngineRegistry

/**
 * With no constructor parameters and no fields, any number of instances behave the same way.
 */
internal class DefaultAttributionComponent : AttributionComponent {

    /**
     * This provider is imported from the attribution.di package. The other providers sit beside
     * their types, in attribution or attribution.messaging.
     */
    override fun getEngineRegistry(): EngineRegistry = EngineRegistry_Provider.get()

    override fun getAppManifest(): AppManifest = AppManifest_Provider.get()

    override fun getAttributionManager(): AttributionManager = AttributionManager_Provider.get()

    override fun getUserConfiguration(): UserConfiguration = UserConfiguration_Provider.get()

    override fun getDeeplinkLauncher(): DeeplinkLauncher = DeeplinkLauncher_Provider.get()

    override fun getSentryDataProvider(): SentryDataProvider = SentryDataProvider_Provider.get()

    /**
     * The stamp registrar, message sender and message registrar all come from providers in the
     * messaging package.
     */
    override fun getStampRegistrar(): StampRegistrar = StampRegistrar_Provider.get()

    override fun getMessageSender(): MessageSender = MessageSender_Provider.get()

    override fun getMessageRegistrar(): MessageRegistrar = MessageRegistrar_Provider.get()

    override fun getLastInteractionHolder(): LastInteractionHolder = LastInteractionHolder_Provider.get()

    override fun getInstallReporter(): InstallReporter = InstallReporter_Provider.get()

    /**
     * The companion object is empty but still gives the class a Companion member that other code
     * can refer to or attach extension functions to.
     */
    companion object
}
