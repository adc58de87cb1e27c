/*
 * Records the time of the latest activity pause in storage, so other code can read it back through
 * activityPauseTime. Nothing is recorded until observeActivityPauses subscribes to the lifecycle's
 * pause events.
 */
package ir.dorravo.attribution

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.lifecycle.Lifecycle
import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.now
import ir.dorravo.utils.common.rx.justDo
import java.util.concurrent.TimeUnit

internal class ActivityPauseTracker(private val lifecycle: Lifecycle, metrixStorage: MetrixStorage) {
    /**
     * Reads as zero milliseconds until a pause has been stored.
     */
    private var lastActivityPauseTime by metrixStorage.storedObject("last_activity_pause_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java)

    private fun updateLastActivityPauseTime(datetime: Time) {
        lastActivityPauseTime = datetime
    }

    val activityPauseTime get() = lastActivityPauseTime

    fun observeActivityPauses() {
        lifecycle.onActivityPaused().justDo {
            updateLastActivityPauseTime(now())
        }
    }
}

internal typealias LastInteractionHolder = ActivityPauseTracker
