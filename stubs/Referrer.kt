// Stand-in for the referrer module's install referrer source: holds the referrer data that the
// host hands it.
package ir.dorravo.referrer

class ReferrerData(val referrer: String?)

class Referrer {
    val referrerData = mutableListOf<ReferrerData>()

    fun getAllReferrerData(): List<ReferrerData> = referrerData.toList()
}
