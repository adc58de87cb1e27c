/*
 * Maps the event names install and deeplinkLaunch to their message classes in the MessageRegistry,
 * then calls register() once both are added.
 */
package app.messaging

import ir.dorravo.attribution.messaging.DeeplinkLaunch
import ir.dorravo.attribution.messaging.Install
import ir.dorravo.internal.messaging.message.MessageRegistry

internal class AttributionMessageRegistrar(
    private val messageRegistry: MessageRegistry
) {

    fun registerMessages() {
        messageRegistry.withSystemEvent("install", Install::class.java)
        messageRegistry.withSystemEvent("deeplinkLaunch", DeeplinkLaunch::class.java)
        messageRegistry.register()
    }

}
