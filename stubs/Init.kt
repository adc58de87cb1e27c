// Stand-in for the SDK core's module loading: what a module's initializer and component are.
package ir.dorravo.internal.init

import android.content.Context

interface MetrixModuleComponent

abstract class MetrixComponentInitializer {
    abstract fun preInitialize(context: Context)
    abstract fun postInitialize(context: Context)
}

class ComponentNotAvailableException(module: String) : Exception("The $module module is not available")
