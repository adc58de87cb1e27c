package ir.dorravo.attribution.messaging

import app.component.ComponentHolder
import app.messaging.AttributionMessageRegistrar
import app.messaging.AttributionMessageSender
import app.messaging.AttributionStampRegistrar
import ir.dorravo.attribution.LastInteractionHolder_Provider
import ir.dorravo.utils.common.Time

/** The "install" system event: the tracker token and store name, empty ones as null. */
internal data class Install(val trackerToken: String?, val storeName: String?)

/** The "deeplinkLaunch" system event: the deeplink's metrix token and the last activity pause. */
internal data class DeeplinkLaunch(val metrixToken: String, val lastActivityPauseTime: Time)

internal typealias MessageRegistrar = AttributionMessageRegistrar
internal typealias MessageSender = AttributionMessageSender
internal typealias StampRegistrar = AttributionStampRegistrar

private val core get() = ComponentHolder.coreComponent

internal object MessageSender_Provider {
    fun get() = AttributionMessageSender(LastInteractionHolder_Provider.get(), core.messageCourier, core.metrixConfig)
}

internal object MessageRegistrar_Provider {
    fun get() = AttributionMessageRegistrar(core.messageRegistry)
}

internal object StampRegistrar_Provider {
    fun get() = AttributionStampRegistrar(core.stampRegistry)
}
