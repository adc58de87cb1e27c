/*
 * Holds process-wide references to the core, sentry, referrer, lifecycle and session components,
 * so attribution code can reach them without passing them through constructors.
 */
package ir.dorravo.attribution.component

import ir.dorravo.di.CoreComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sentry.di.SentryComponent
import ir.dorravo.session.di.SessionComponent

object ComponentHolder {
    /**
     * Each property is lateinit and must be assigned before its first read; otherwise Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var coreComponent: CoreComponent
    lateinit var sentryComponent: SentryComponent
    lateinit var referrerComponent: ReferrerComponent
    lateinit var lifecycleComponent: LifecycleComponent
    lateinit var sessionComponent: SessionComponent
}
