// Stand-in for the SDK core's messaging: the registry of system events and the courier, which
// keeps each message it is given with its event name and the data of every registered stamp.
package ir.dorravo.internal.messaging.message

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.messaging.stamp.StampRegistry

class MessageRegistry {
    private val pending = mutableMapOf<Class<*>, String>()
    val systemEvents = mutableMapOf<Class<*>, String>()

    fun withSystemEvent(name: String, type: Class<*>) {
        pending[type] = name
    }

    fun register() {
        systemEvents += pending
        pending.clear()
    }
}

class MessageCourier(private val messageRegistry: MessageRegistry, private val stampRegistry: StampRegistry) {
    class Sent(val name: String, val message: Any, val priority: SendPriority, val flag: Boolean, val stamps: Map<String, Any>)

    val sent = mutableListOf<Sent>()
    var pushToken: String? = null

    fun newMessage(message: Any, priority: SendPriority, flag: Boolean = false) {
        val name = messageRegistry.systemEvents[message.javaClass]
            ?: throw MetrixException("Unregistered message ${message.javaClass.simpleName}")
        sent += Sent(name, message, priority, flag, stampRegistry.stamps.associate { it.name to it.collectStampData() })
    }

    fun pushTokenReceived(token: String?) {
        pushToken = token
    }
}
