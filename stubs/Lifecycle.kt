// Stand-in for the SDK's lifecycle module: the application's activity callbacks.
package ir.dorravo.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ir.dorravo.utils.common.rx.Relay

abstract class ActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

class AppLifecycleNotifier(private val application: Application) {
    fun registerCallback(callback: ActivityLifecycleCallback) = application.registerActivityLifecycleCallbacks(callback)
}

class Lifecycle(notifier: AppLifecycleNotifier) {
    private val activityPaused = Relay<Activity>()

    init {
        notifier.registerCallback(object : ActivityLifecycleCallback() {
            override fun onActivityPaused(activity: Activity) = activityPaused.accept(activity)
        })
    }

    fun onActivityPaused() = activityPaused
}
