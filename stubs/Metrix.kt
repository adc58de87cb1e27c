// Stand-in for the SDK core's public entry point: keeps the app's user id listener, which
// CoreLifecycle tells when it captures the user id.
package ir.dorravo

object Metrix {
    internal var userIdListener: ((String) -> Unit)? = null

    fun setUserIdListener(listener: (String) -> Unit) {
        userIdListener = listener
    }
}
