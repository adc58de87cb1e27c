package app.messaging

import ir.dorravo.attribution.LastInteractionHolder
import ir.dorravo.attribution.messaging.DeeplinkLaunch
import ir.dorravo.attribution.messaging.Install
import ir.dorravo.attribution.n
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.messaging.message.MessageCourier

internal class AttributionMessageSender(
    val lastInteractionHolder: LastInteractionHolder,
    val messageCourier: MessageCourier,
    val metrixConfig: MetrixConfig
) {

    fun sendInstall(installReferrer: String?, fullInstallReferrer: String?) {
        // Every send in this class is dropped silently when n.a(metrixConfig) is false.
        if (n.a(metrixConfig)) {
            // Install goes out with IMMEDIATE priority plus the extra true flag, which no other
            // message here passes.
            messageCourier.newMessage(
                Install(installReferrer, fullInstallReferrer),
                SendPriority.IMMEDIATE,
                true
            )
        }
    }

    fun sendDeeplinkLaunch(deeplink: String?) {
        // A null or empty deeplink sends and logs nothing.
        if (n.a(metrixConfig) && !deeplink.isNullOrEmpty()) {
            Mlog.info("Attribution", "Deeplink received. Calling for reAttribution")
            // WHENEVER priority, unlike install, lets the courier hold this message back.
            messageCourier.newMessage(
                DeeplinkLaunch(
                    deeplink,
                    lastInteractionHolder.a()
                ),
                SendPriority.WHENEVER
            )
        }
    }

    fun sendPushToken(token: String?) {
        if (n.a(metrixConfig)) {
            messageCourier.pushTokenReceived(token)
        }
    }

}
