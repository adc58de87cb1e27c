// Stand-in for the SDK core's component: the core objects that this module's providers use,
// built for one application.
package ir.dorravo.di

import android.content.Context
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.EngineRegistry
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.messaging.message.MessageCourier
import ir.dorravo.internal.messaging.message.MessageRegistry
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.utils.common.ApplicationInfoHelper
import ir.dorravo.utils.common.ManifestReader
import network.NetworkCourier

class CoreComponent(val context: Context) : MetrixModuleComponent {
    val storage = MetrixStorage(context)
    val metrixConfig = MetrixConfig()
    val coreLifecycle = CoreLifecycle()
    val networkCourier = NetworkCourier()
    val applicationInfoHelper = ApplicationInfoHelper(context)
    val manifestReader = ManifestReader(context)
    val engineRegistry = EngineRegistry()
    val messageRegistry = MessageRegistry()
    val stampRegistry = StampRegistry()
    val messageCourier = MessageCourier(messageRegistry, stampRegistry)
}
