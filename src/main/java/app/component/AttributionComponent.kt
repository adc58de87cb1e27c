/*
 * Declares the component through which other code gets the attribution manager, deeplink launcher,
 * user configuration and attribution message sender.
 */
package app.component

import app.messaging.AttributionMessageSender
import ir.dorravo.attribution.AttributionManager
import ir.dorravo.attribution.DeeplinkLauncher
import ir.dorravo.attribution.UserConfiguration
import ir.dorravo.internal.init.MetrixModuleComponent

internal interface AttributionComponent : MetrixModuleComponent {
    fun attributionManager(): AttributionManager
    fun deeplinkLauncher(): DeeplinkLauncher
    fun userConfiguration(): UserConfiguration
    fun messageSender(): AttributionMessageSender
}
