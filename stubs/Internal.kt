// Stand-in for the SDK core's internals: the component map, the SDK's enabled flag, user id
// capture, engines, storage on SharedPreferences (objects as JSON through gson) and the two
// executors, Handlers on the main looper so that Robolectric's clock drives their delays.
package ir.dorravo.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import ir.dorravo.Metrix
import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.Waiter
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object MetrixInternals {
    var developerMode = false

    /** Registered components by name. */
    val components = mutableMapOf<String, Any>()

    fun <T : Any> registerComponent(name: String, type: Class<T>, component: T) {
        components[name] = component
    }

    fun <T> getComponent(type: Class<T>): T? = components.values.firstOrNull(type::isInstance)?.let(type::cast)
}

class MetrixException(message: String) : Exception(message)

class MetrixConfig {
    var enabled = true

    fun isEnabled() = enabled
}

class CoreLifecycle {
    private val userIdCapture = Waiter()

    fun waitForUserIdCapture(callback: () -> Unit) = userIdCapture.waitFor(callback)

    /** The core has captured the user id: tells the app's listener, then whoever waited. */
    fun userIdCaptured(userId: String) {
        Metrix.userIdListener?.invoke(userId)
        userIdCapture.release()
    }
}

class EngineRegistry {
    val engines = mutableListOf<String>()

    fun registerEngine(name: String) {
        engines += name
    }
}

class MetrixStorage(context: Context) {
    private val preferences = context.getSharedPreferences("metrix", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun storedBoolean(key: String, default: Boolean) = stored(
        { preferences.getBoolean(key, default) },
        { preferences.edit().putBoolean(key, it).apply() })

    fun <T> storedObject(key: String, default: T, type: Class<T>) = stored(
        { preferences.getString(key, null)?.let { gson.fromJson(it, type) } ?: default },
        { preferences.edit().putString(key, gson.toJson(it)).apply() })

    private fun <T> stored(read: () -> T, write: (T) -> Unit) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = read()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
    }
}

fun cpuExecutor(delay: Time? = null, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({ action() }, delay?.toMillis() ?: 0)
}

fun uiExecutor(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post { action() }
}
