package ir.dorravo.attribution

fun interface OnAttributionChangeListener {
    fun onAttributionChanged(attributionData: AttributionData)
}

fun interface OnDeeplinkResponseListener {
    /** Returns whether the deferred deeplink is to be opened. */
    fun launchReceivedDeeplink(deeplink: android.net.Uri): Boolean
}

fun interface UserIdListener {
    fun onUserIdReceived(userId: String)
}
