// Stand-in for the SDK's common utilities: time, backoff, query parsing, answers of the network
// stand-in, installation and manifest facts from the PackageManager, and waiting for an event.
package ir.dorravo.utils.common

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.TimeUnit

data class Time(val value: Long, val unit: TimeUnit) {
    fun toMillis() = unit.toMillis(value)
}

fun now() = Time(System.currentTimeMillis(), TimeUnit.MILLISECONDS)

/** minimumSeconds, then twice as long for each further retry. */
fun secondsExponentialBackoff(minimumSeconds: Long, retryNumber: Int) =
    Time(minimumSeconds shl (retryNumber - 1).coerceAtLeast(0), TimeUnit.SECONDS)

/** The value of [key] in a query such as "a=1&b=2", with or without a leading "...?". */
fun getQueryParameter(url: String, key: String): String? =
    url.substringAfter('?').split('&').firstOrNull { it.substringBefore('=') == key }?.substringAfter('=', "")

fun <T> Result<T>.callBy(onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
    fold(onSuccess, onFailure)
}

class ApplicationInfoHelper(private val context: Context) {
    /** True until the app is first updated. */
    val isFreshInstall: Boolean
        get() = context.packageManager.getPackageInfo(context.packageName, 0)
            .let { it.firstInstallTime == it.lastUpdateTime }
}

class ManifestReader(private val context: Context) {
    /** The application's meta-data value, or null when it is absent or empty. */
    fun readNonEmptyString(key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)?.takeIf { it.isNotEmpty() }
}

/** Runs the callbacks that wait for an event once it has happened, and later ones at once. */
class Waiter {
    private var released = false
    private val waiting = mutableListOf<() -> Unit>()

    fun waitFor(callback: () -> Unit) {
        if (released) callback() else waiting += callback
    }

    fun release() {
        released = true
        waiting.toList().also { waiting.clear() }.forEach { it() }
    }
}
