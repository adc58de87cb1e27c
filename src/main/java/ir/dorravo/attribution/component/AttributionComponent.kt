/*
 * Declares the accessors the attribution module exposes, as an extension of the shared
 * MetrixModuleComponent contract. A caller holding an AttributionComponent fetches each
 * collaborator, from the engine registry to the install reporter, through its own getter. The
 * interface does not say whether repeated calls return the same object; that is up to each
 * implementation.
 */
package ir.dorravo.attribution.component

import ir.dorravo.attribution.AttributionManager
import ir.dorravo.attribution.DeeplinkLauncher
import ir.dorravo.attribution.InstallReporter
import ir.dorravo.attribution.LastInteractionHolder
import ir.dorravo.attribution.SentryDataProvider
import ir.dorravo.attribution.UserConfiguration
import ir.dorravo.attribution.AppManifest
import ir.dorravo.attribution.messaging.MessageRegistrar
import ir.dorravo.attribution.messaging.MessageSender
import ir.dorravo.attribution.messaging.StampRegistrar
import ir.dorravo.internal.EngineRegistry
import ir.dorravo.internal.init.MetrixModuleComponent

internal interface AttributionComponent : MetrixModuleComponent {

    /**
     * Every getter takes no arguments, so an implementation must build or look up each object by
     * itself.
     */
    fun getEngineRegistry(): EngineRegistry
    fun getAppManifest(): AppManifest
    fun getAttributionManager(): AttributionManager
    fun getUserConfiguration(): UserConfiguration
    fun getDeeplinkLauncher(): DeeplinkLauncher
    fun getSentryDataProvider(): SentryDataProvider
    fun getStampRegistrar(): StampRegistrar
    fun getMessageSender(): MessageSender
    fun getMessageRegistrar(): MessageRegistrar
    fun getLastInteractionHolder(): LastInteractionHolder
    fun getInstallReporter(): InstallReporter
}
