// Stand-in for the SDK core's logger: writes to android.util.Log. Each level takes a tag, then
// any strings, pairs and an optional Throwable.
package ir.dorravo.internal.log

import android.util.Log

object Mlog {
    val trace = Level(Log.VERBOSE)
    val debug = Level(Log.DEBUG)
    val info = Level(Log.INFO)
    val warn = Level(Log.WARN)
    val error = Level(Log.ERROR)

    class Level(private val priority: Int) {
        operator fun invoke(tag: String, vararg parts: Any?) {
            val (errors, texts) = parts.partition { it is Throwable }
            val trace = errors.joinToString("") { "\n" + Log.getStackTraceString(it as Throwable) }
            Log.println(priority, tag, texts.joinToString(" ") + trace)
        }

        fun withError(error: Throwable) = Entry(this, error)
    }

    class Entry(private val level: Level, private val error: Throwable) {
        private var tag = "Metrix"

        fun withTag(tag: String) = apply { this.tag = tag }

        fun log() = level(tag, error)
    }
}
