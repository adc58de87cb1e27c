/*
 * Sends one install message with the tracker token and store name. A stored flag makes every call
 * after the first a no-op.
 */
package ir.dorravo.attribution

import ir.dorravo.internal.MetrixStorage
import app.messaging.AttributionMessageSender

internal class InstallReporter(
    private val messageSender: AttributionMessageSender,
    private val userConfiguration: UserConfiguration,
    storage: MetrixStorage
) {

    private var installReported by storage.storedBoolean("install-reported", false)

    // Reports the install once, passing only the non-empty ids of the user configuration.
    fun reportInstall() {
        if (!installReported) {
            messageSender.sendInstall(
                userConfiguration.trackerToken.takeIf { it.isNotEmpty() },
                userConfiguration.storeName.takeIf { it.isNotEmpty() }
            )
            // Set only after sendInstall returns. If it throws, the flag stays false and a later
            // call tries again.
            installReported = true
        }
    }
}
