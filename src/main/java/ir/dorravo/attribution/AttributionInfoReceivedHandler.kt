package ir.dorravo.attribution

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.utils.common.secondsExponentialBackoff

internal class AttributionInfoReceivedHandler(
        private val attributionManager: AttributionManager
) : (AttributionData) -> Unit {

    /**
     * NOT_ATTRIBUTED_YET schedules a retry and leaves attributionData and attributionReceived
     * unchanged. Any other status stores the data and stops retries.
     */
    override fun invoke(attribution: AttributionData) {
        Mlog.debug("Attribution", "User attribution info retrieved", "Attribution Info" to attribution)
        with(attributionManager) {
            when (attribution.attributionStatus) {
                AttributionStatus.NOT_ATTRIBUTED_YET -> {
                    // Rescheduling if we have received attributionData but it hasn't been attributed yet
                    retryCount++
                    cpuExecutor(secondsExponentialBackoff(10, retryCount), AttributionRetryAction(this))
                }
                else -> {
                    // Received attributionData until the attribution was complete.
                    attributionReceived = true
                    // Finally, we update our `attribution` instance.
                    attributionData = attribution
                }
            }
            // attribution info received, so we inform our listener
            listener?.let { uiExecutor(NotifyAttributionChangedAction(it, this)) }
        }
    }

}
