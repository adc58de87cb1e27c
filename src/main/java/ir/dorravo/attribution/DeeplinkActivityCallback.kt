/*
 * Turns deeplink launches into re-attribution messages. On each activity creation, the data URI of
 * a VIEW intent is checked for a metrix_token query parameter. When messaging is enabled, a
 * non-empty token is queued as a DeeplinkLaunch message together with the last activity pause
 * time. Whenever the parameter is present, the manager's attributionReceived flag is cleared.
 */
package ir.dorravo.attribution

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ir.dorravo.attribution.messaging.DeeplinkLaunch
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.lifecycle.ActivityLifecycleCallback

/**
 * Reacts to activity creations and checks if a deeplink is the cause of activity creation.
 * In case it's a re-attribution deeplink, it decodes its parameters and sends it to backend.
 * If not, it does nothing.
 */
internal class DeeplinkActivityCallback(
        private val attributionManager: AttributionManager
) : ActivityLifecycleCallback() {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        extractUriFromActivity(activity)?.let(::reAttributeByUri)
    }

    private fun extractUriFromActivity(activity: Activity): Uri? {
        var uri: Uri? = null
        // Only ACTION_VIEW intents yield a URI; other actions and a null action give null.
        activity.intent.action?.let { action ->
            if (action == Intent.ACTION_VIEW) {
                Mlog.debug("Attribution", "Lifecycle", "activity launched by a deeplink",
                        "action" to action, "data" to activity.intent.data.toString())
                uri = activity.intent.data
            }
        }
        return uri
    }

    private fun reAttributeByUri(uri: Uri) {
        Mlog.trace("Attribution", "Triggering re-attribution due to deeplink launch.", "uri" to uri.toString())
        Mlog.trace("Attribution", "Extracting metrix token and calling for re-attribution", "uri" to uri.toString())
        // Opaque URIs such as mailto:x are skipped, because getQueryParameter throws on them.
        if (uri.isOpaque) return
        val metrixToken = uri.getQueryParameter("metrix_token") ?: return
        with(attributionManager) {
            messageSender.run {
                if (metrixConfig.isEnabled() && metrixToken.isNotEmpty()) {
                    Mlog.info("Attribution", "Deeplink received. Calling for reAttribution")
                    messageCourier.newMessage(DeeplinkLaunch(metrixToken, lastInteractionHolder.activityPauseTime), SendPriority.WHENEVER)
                }
            }
            // The flag is cleared even when nothing is sent, for example with an empty token or a
            // disabled config. A listener set later through setOnAttributionChangedListener is
            // therefore not called with the old data.
            attributionReceived = false
        }
    }
}

internal typealias ActivityLifecycle = DeeplinkActivityCallback
