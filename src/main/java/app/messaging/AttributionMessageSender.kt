/*
 * Turns attribution events into outgoing messages through MessageCourier, each send first checking
 * that the config reports the SDK as enabled.
 */
package app.messaging

import ir.dorravo.attribution.LastInteractionHolder
import ir.dorravo.attribution.messaging.DeeplinkLaunch
import ir.dorravo.attribution.messaging.Install
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.messaging.message.MessageCourier

internal class AttributionMessageSender(
    val lastInteractionHolder: LastInteractionHolder,
    val messageCourier: MessageCourier,
    val metrixConfig: MetrixConfig
) {

    fun sendInstall(trackerToken: String?, storeName: String?) {
        // Every send in this class is dropped silently while the SDK is disabled.
        if (metrixConfig.isEnabled()) {
            // Installs are queued with IMMEDIATE priority, while deeplink launches use WHENEVER.
            messageCourier.newMessage(
                Install(trackerToken, storeName),
                SendPriority.IMMEDIATE,
                true
            )
        }
    }

    fun sendDeeplinkLaunch(deeplink: String?) {
        // A null or empty deeplink is dropped as well, so sendDeeplinkLaunch("") neither logs nor
        // sends.
        if (metrixConfig.isEnabled() && !deeplink.isNullOrEmpty()) {
            Mlog.info("Attribution", "Deeplink received. Calling for reAttribution")
            // The pause time is read from LastInteractionHolder at the moment of sending.
            messageCourier.newMessage(
                DeeplinkLaunch(
                    deeplink,
                    lastInteractionHolder.activityPauseTime
                ),
                SendPriority.WHENEVER
            )
        }
    }

    fun sendPushToken(token: String?) {
        if (metrixConfig.isEnabled()) {
            // The token is passed on even when null, because the enabled check is the only guard.
            messageCourier.pushTokenReceived(token)
        }
    }

}
