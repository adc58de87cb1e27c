// Stand-in for the SDK core's message stamps: named data that the courier adds to each message.
package ir.dorravo.internal.messaging.stamp

abstract class MapStamp {
    abstract val name: String
    abstract fun collectStampData(): Map<String, Any>

    /** Collected anew for every message. */
    abstract class Dynamic : MapStamp()
}

class StampRegistry {
    val stamps = mutableListOf<MapStamp>()

    fun registerStamps(stamps: List<MapStamp>) {
        this.stamps += stamps
    }
}
