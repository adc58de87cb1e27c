package ir.dorravo.attribution.di

import app.component.ComponentHolder

// The names that AttributionInitializer and AttributionComponentAccessor use for the component,
// its implementation and the holder of the other modules' components.
internal typealias AttributionComponent = app.component.AttributionComponent
internal typealias AttributionComponentImpl = app.component.AttributionComponentImpl
internal typealias AttributionDependencies = ComponentHolder

internal object EngineRegistry_Provider {
    fun get() = ComponentHolder.coreComponent.engineRegistry
}

internal object AppLifecycleNotifier_Provider {
    fun get() = ComponentHolder.lifecycleComponent.appLifecycleNotifier
}
