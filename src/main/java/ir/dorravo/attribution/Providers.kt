/*
 * Connects the attribution module's classes to the components currently held in ComponentHolder.
 * The three Scoped providers build their object once and rebuild it only when ComponentHolder's
 * set of components changes. The plain objects build a new instance on every get(). Because those
 * builders call the Scoped get() methods, a fresh InstallReporter or AppManifest still sees the
 * same UserConfiguration that the public API writes to.
 */
package ir.dorravo.attribution

import app.component.ComponentHolder
import app.component.Scoped
import ir.dorravo.attribution.messaging.MessageSender_Provider

// Build the module's objects from the components in ComponentHolder. The manager, the deeplink
// handler and the user configuration keep state that the start and the public API share: one
// instance each.

private val core get() = ComponentHolder.coreComponent

/**
 * The manager is built with MessageSender_Provider.get(), which builds a new sender each time it
 * is called, but only when Scoped rebuilds the manager, so one manager keeps one sender.
 */
internal object AttributionManager_Provider : Scoped<AttributionManager>({
    AttributionManager(
        core.coreLifecycle, core.networkCourier, MessageSender_Provider.get(), core.applicationInfoHelper,
        ComponentHolder.lifecycleComponent.lifecycle, core.storage
    )
})

internal object DeeplinkLauncher_Provider : Scoped<DeeplinkHandler>({
    DeeplinkHandler(
        core.networkCourier, ComponentHolder.referrerComponent.referrerLifecycle, ComponentHolder.referrerComponent.referrer,
        core.context, core.applicationInfoHelper, ComponentHolder.sessionComponent.session, core.storage
    )
})

internal object UserConfiguration_Provider : Scoped<UserConfiguration>({ UserConfiguration() })

/**
 * A new AttributionConfig is built on each call, but it shares the scoped UserConfiguration, so
 * manifest values it applies land in the object the install report reads.
 */
internal object AppManifest_Provider {
    fun get() = AttributionConfig(core.manifestReader, UserConfiguration_Provider.get())
}

internal object InstallReporter_Provider {
    fun get() = InstallReporter(MessageSender_Provider.get(), UserConfiguration_Provider.get(), core.storage)
}

/**
 * This is not scoped, so each call builds a new tracker over core.storage and the lifecycle
 * component rather than reusing the previous one.
 */
internal object LastInteractionHolder_Provider {
    fun get() = ActivityPauseTracker(ComponentHolder.lifecycleComponent.lifecycle, core.storage)
}

internal object SentryDataProvider_Provider {
    fun get() = SentryDataProvider(ComponentHolder.sentryComponent.registry, AttributionManager_Provider.get())
}

internal object ActivityLifecycle_Provider {
    fun get() = DeeplinkActivityCallback(AttributionManager_Provider.get())
}
