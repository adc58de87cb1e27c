// Stand-in for the lifecycle module's component.
package ir.dorravo.lifecycle.di

import android.app.Application
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.lifecycle.Lifecycle

class LifecycleComponent(application: Application) : MetrixModuleComponent {
    val appLifecycleNotifier = AppLifecycleNotifier(application)
    val lifecycle = Lifecycle(appLifecycleNotifier)
}
