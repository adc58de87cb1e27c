/*
 * Handles a failed attribution fetch by logging it, incrementing the manager's shared retryCount
 * and scheduling AttributionRetryAction on the CPU executor after an exponential delay.
 */
package ir.dorravo.attribution

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.utils.common.secondsExponentialBackoff

internal class AttributionInfoErrorHandler(
        private val attributionManager: AttributionManager
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        with(attributionManager) {
            Mlog.error("Attribution", "Failed to retrieve attribution info. Scheduling a retry", error,
                    "Retry count" to retryCount)
            // The log shows the count before this increment, and the delay is computed from the
            // incremented value.
            retryCount++
            // The wait time grows exponentially with the attempt number
            cpuExecutor(secondsExponentialBackoff(10, retryCount), AttributionRetryAction(this))
        }
    }
}
