/*
 * Finds deferred deeplinks in install referrer data and offers them at most once per install,
 * opening them inside this app. checkReferrerDeeplinks runs only in the first session of a fresh
 * install, waits for referrer data, and decodes each referrer string. A Base64 metrix_deeplink
 * gives the URI directly; otherwise a metrix_token is exchanged through the network courier for a
 * tracker location, which is parsed into a URI. dispatchDeeplink holds the URI as pending until a
 * listener exists. The listener is then asked on the UI executor, and if it approves, the URI is
 * opened from the CPU executor.
 */
package ir.dorravo.attribution

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import calls.handleResult
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.session.Session
import ir.dorravo.utils.common.ApplicationInfoHelper
import ir.dorravo.utils.common.getQueryParameter
import network.NetworkCourier

internal class DeeplinkHandler(
    private val networkCourier: NetworkCourier,
    private val referrerLifecycle: ReferrerLifecycle,
    private val referrer: Referrer,
    private val context: Context,
    private val applicationInfoHelper: ApplicationInfoHelper,
    private val session: Session,
    metrixStorage: MetrixStorage,
) {
    /**
     * Kept in MetrixStorage and set as soon as the listener is asked, before its answer, so a
     * declined deeplink is never offered again.
     */
    private var deferredDeeplinkLaunched by metrixStorage.storedBoolean(DEFERRED_DEEPLINK_CALLED_KEY, false)
    private var pendingDeeplinkUri: Uri? = null
    private var deeplinkListener: OnDeeplinkResponseListener? = null
    /**
     * True while pendingDeeplinkUri waits for a listener. It is cleared once a listener has been
     * asked.
     */
    private var deferredDeeplinkPending = false

    fun checkReferrerDeeplinks() {
        // Returns on a later session, on a non-fresh install, or once a deeplink has already been
        // offered.
        if (deferredDeeplinkLaunched || !session.isFirstSession || !applicationInfoHelper.isFreshInstall) return
        referrerLifecycle.waitForReferrerData {
            referrer.getAllReferrerData().forEach {
                // Entries with a null referrer are skipped.
                val referrerString = it.referrer ?: return@forEach
                processReferrerString(referrerString)
            }
        }
    }

    fun setDeeplinkListener(listener: OnDeeplinkResponseListener?) {
        deeplinkListener = listener
        // If there's any pending deeplink and listener set, launch deeplink
        pendingDeeplinkUri?.let { deeplinkUri ->
            if (deferredDeeplinkLaunched || !session.isFirstSession || !deferredDeeplinkPending || listener == null)
                return

            // Both flags change before the UI callback runs, so a second setDeeplinkListener or
            // dispatch cannot offer the same URI again.
            deferredDeeplinkLaunched = true
            deferredDeeplinkPending = false
            uiExecutor {
                val isDeeplinkLaunchApproved = listener.launchReceivedDeeplink(deeplinkUri)
                cpuExecutor {
                    if (isDeeplinkLaunchApproved) {
                        openDeeplink(deeplinkUri)
                    }
                }
            }
        }
    }

    private fun processReferrerString(referrerString: String) {
        // to avoid normal links to be considered
        val referrer = Uri.decode(referrerString)
        // Uri.decode undoes percent-encoding first, so an encoded is_deeplink=true still matches.
        // Referrers without that marker are ignored.
        if (referrer == null || !referrer.contains("is_deeplink=true")) return

        val deeplinkUri = getQueryParameter(referrer, "metrix_deeplink")?.let {
            // The parameter holds the whole deeplink as URL-safe Base64.
            Uri.parse(String(Base64.decode(it, Base64.URL_SAFE)))
        }

        if (deeplinkUri != null) dispatchDeeplink(deeplinkUri)
        else {
            // Exceptions thrown while looking up the token or starting the request are logged
            // under the Deeplink tag rather than propagated.
            try {
                // The token is read from the decoded referrer, like metrix_deeplink above.
                getQueryParameter(referrer, "metrix_token")?.let {
                    networkCourier.getDeferredDeeplink(it).handleResult {
                        parseTrackerLocation(it)?.let { uri ->
                            dispatchDeeplink(uri)
                        }
                    }
                }
            } catch (e: Exception) {
                Mlog.error.withError(e).withTag("Deeplink").log()
            }
        }
    }

    private fun parseTrackerLocation(location: String): Uri? {
        val regex = Regex("intent://(.*)#.*scheme=([^;]*);")
        val fields = regex.find(location)?.destructured
        // A location that does not match, such as a plain https link, is logged and yields null,
        // so nothing is dispatched.
        if (fields == null) {
            Mlog.error("Deeplink", "Invalid tracker location provided.", "Location" to location)
            return null
        }
        val (uri, scheme) = fields
        return Uri.parse("$scheme://$uri")
    }


    private fun dispatchDeeplink(deeplinkUri: Uri) {
        // The URI is recorded before the listener check, so a listener set later can still launch
        // it.
        pendingDeeplinkUri = deeplinkUri
        deferredDeeplinkPending = true
        val listener = deeplinkListener ?: return

        deferredDeeplinkLaunched = true
        deferredDeeplinkPending = false
        uiExecutor {
            val isDeeplinkLaunchApproved = listener.launchReceivedDeeplink(deeplinkUri)
            cpuExecutor {
                if (isDeeplinkLaunchApproved) {
                    openDeeplink(deeplinkUri)
                }
            }
        }
    }

    private fun openDeeplink(deeplinkUri: Uri) {
        val activityIntent = Intent(Intent.ACTION_VIEW, deeplinkUri).apply {
            // A new-task flag is needed to start an activity from a Context that is not an
            // Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Limiting returned results to self-app to avoid wrong app to start
            setPackage(context.packageName)
        }

        // Checks for a matching activity in this package first, because startActivity with no
        // match throws ActivityNotFoundException.
        val activityExists =
            context.packageManager.queryIntentActivities(activityIntent, 0).size > 0
        if (activityExists) {
            Mlog.info("Deeplink", "Opening deferred deeplink", "deeplink" to deeplinkUri.toString())
            context.startActivity(activityIntent)
        } else {
            Mlog.warn("Deeplink", "Unable to open deeplink", "deeplink" to deeplinkUri.toString())
        }
    }

    companion object {
        const val DEFERRED_DEEPLINK_CALLED_KEY = "deferred_deeplink_called"
    }
}

internal typealias DeeplinkLauncher = DeeplinkHandler
