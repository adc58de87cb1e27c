/*
 * Fetches the user's attribution from the network courier and stores it. It retries with
 * exponential backoff on failure, or while the backend reports NOT_ATTRIBUTED_YET.
 * startAttributionIfFresh starts the flow only when no attribution is stored and the install is
 * fresh, and only after the core lifecycle has captured the user id. A deeplink launch carrying a
 * metrix_token sends a deeplink-launch message and clears the stored flag, so a later
 * startAttributionIfFresh on a fresh install requests again. Every response is passed to the
 * listener on the UI executor.
 */
package ir.dorravo.attribution

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.lifecycle.Lifecycle
import ir.dorravo.utils.common.ApplicationInfoHelper
import ir.dorravo.utils.common.callBy
import ir.dorravo.utils.common.secondsExponentialBackoff
import app.messaging.AttributionMessageSender
import network.NetworkCourier

/**
 * Class that manages attribution data.
 * It works by requesting for attribution data from attribution service
 * and saving it in storage for later use.
 */
internal class AttributionManager(
    private val coreLifecycle: CoreLifecycle,
    private val networkCourier: NetworkCourier,
    val messageSender: AttributionMessageSender,
    private val applicationInfoHelper: ApplicationInfoHelper,
    lifecycle: Lifecycle,
    metrixStorage: MetrixStorage
) {
    var attributionChangeListener: OnAttributionChangeListener? = null

    private var attributionRetrieved by metrixStorage.storedBoolean("attribution_captured", false)
    var attributionData: AttributionData by metrixStorage.storedObject("attribution_data", AttributionData(), AttributionData::class.java)
    /**
     * Incremented by scheduleRetry, so each retry waits longer. It is held only in memory, so a
     * new instance starts again at zero.
     */
    var retryCount = 0

    // The names that the handlers and MetrixAttribution use for the stored flag and the listener.
    var attributionReceived by this::attributionRetrieved
    var listener by this::attributionChangeListener

    // Retrieve attribution data through the network courier
    fun requestAttribution() {
        Mlog.debug("Attribution", "Requesting for attribution info", "Retry count" to retryCount)
        networkCourier.getUserAttribution().callBy(
            {
                Mlog.debug("Attribution", "User attribution info retrieved", "Attribution Info" to it)
                onAttributionReceived(it)
            },
            onFailure = {
                Mlog.error("Attribution", "Failed to retrieve attribution info. Scheduling a retry", it, "Retry count" to retryCount)
                scheduleRetry()
            }
        )
    }

    // Called when attribution request is completed and handle backend response.
    private fun onAttributionReceived(data: AttributionData) {
        // Only NOT_ATTRIBUTED_YET counts as pending. Every other status is stored and marks
        // attribution as captured, so startAttributionIfFresh skips later requests.
        when (data.attributionStatus) {
            AttributionStatus.NOT_ATTRIBUTED_YET -> scheduleRetry()
            else -> {
                attributionRetrieved = true
                this.attributionData = data
            }
        }
        // Runs for pending responses too. In that case the listener receives the previously stored
        // attributionData, not the pending response.
        notifyAttributionChanged()
    }

    private fun scheduleRetry() {
        // The count goes up before the delay is computed, so the first retry asks
        // secondsExponentialBackoff for (10, 1), the second for (10, 2), and so on.
        retryCount++
        cpuExecutor(secondsExponentialBackoff(10, retryCount)) { requestAttribution() }
    }

    fun handleDeeplinkIntent(activity: Activity) {
        val action = activity.intent.action

        var uri: Uri? = null
        // Only ACTION_VIEW launches are read. Any other action leaves uri null and nothing further
        // happens.
        if (action == Intent.ACTION_VIEW) {
            Mlog.debug("Attribution", "Lifecycle", "activity launched by a deeplink", "action" to action, "data" to activity.intent.data.toString())
            uri = activity.intent.data
        }

        if (uri != null) {
            Mlog.trace("Attribution", "Triggering re-attribution due to deeplink launch.", "uri" to uri.toString())
            handleUriAttribution(uri)
        }
    }

    // Call for re-attribution with the metrix token of a non-opaque uri.
    private fun handleUriAttribution(uri: Uri) {
        Mlog.trace("Attribution", "Extracting metrix token and calling for re-attribution", "uri" to uri.toString())

        // Uri.getQueryParameter throws for opaque URIs such as mailto:, so those are skipped. A
        // hierarchical URI without metrix_token also changes nothing.
        if (!uri.isOpaque) {
            uri.getQueryParameter("metrix_token")?.let {
                messageSender.sendDeeplinkLaunch(it)
                // Clearing the flag lets startAttributionIfFresh request attribution again.
                attributionRetrieved = false
            }
        }
    }

    // Initiates attribution on a fresh install.
    fun startAttributionIfFresh() {
        // A result stored on an earlier launch also ends the flow here.
        if (attributionRetrieved) return

        if (applicationInfoHelper.isFreshInstall) {
            // The request is deferred until the user id has been captured.
            coreLifecycle.waitForUserIdCapture { requestAttribution() }
        } else Mlog.debug("Attribution", "This is not considered as a fresh installation. No request for attribution will be made.")
    }

    /**
     * With no listener set, the change is dropped. Otherwise the listener captured at this moment
     * is called on the UI executor.
     */
    private fun notifyAttributionChanged() =
        attributionChangeListener?.let { listener -> uiExecutor { listener.onAttributionChanged(attributionData) } }
}
