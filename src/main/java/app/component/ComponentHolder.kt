/*
 * Keeps one process-wide reference to each of five module components.
 */
package app.component

import ir.dorravo.di.CoreComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sentry.di.SentryComponent
import ir.dorravo.session.di.SessionComponent

// Components of other Metrix modules, set through AttributionComponentImpl.Builder
internal object ComponentHolder {

    /**
     * Reading any of these lateinit fields before its with... call has run throws
     * UninitializedPropertyAccessException, and nothing here checks or resets them.
     */
    internal lateinit var coreComponent: CoreComponent
    internal lateinit var sentryComponent: SentryComponent
    internal lateinit var referrerComponent: ReferrerComponent
    internal lateinit var lifecycleComponent: LifecycleComponent
    internal lateinit var sessionComponent: SessionComponent

}
