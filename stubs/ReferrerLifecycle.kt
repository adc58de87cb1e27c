// Stand-in for the referrer module's lifecycle: runs the waiting callbacks once the referrer
// data has been retrieved.
package ir.dorravo.referrer.internal

import ir.dorravo.utils.common.Waiter

class ReferrerLifecycle {
    private val referrerData = Waiter()

    fun waitForReferrerData(callback: () -> Unit) = referrerData.waitFor(callback)

    fun referrerDataRetrieved() = referrerData.release()
}
