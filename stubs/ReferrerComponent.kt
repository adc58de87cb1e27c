// Stand-in for the referrer module's component.
package ir.dorravo.referrer.di

import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle

class ReferrerComponent : MetrixModuleComponent {
    val referrer = Referrer()
    val referrerLifecycle = ReferrerLifecycle()
}
