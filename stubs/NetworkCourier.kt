// Stand-in for the attribution service client: answers with what the host hands it, in order;
// a request with no answer fails.
package network

import ir.dorravo.attribution.AttributionData
import java.io.IOException

class NetworkCourier {
    val attributionAnswers = ArrayDeque<AttributionData>()
    /** The tracker location that the service gives for each metrix token. */
    val trackerLocations = mutableMapOf<String, String>()

    fun getUserAttribution(): Result<AttributionData> =
        attributionAnswers.removeFirstOrNull()?.let { Result.success(it) }
            ?: Result.failure(IOException("The attribution service did not answer"))

    fun getDeferredDeeplink(metrixToken: String): Result<String> =
        trackerLocations[metrixToken]?.let { Result.success(it) }
            ?: Result.failure(IOException("No tracker location for $metrixToken"))
}
