// Stand-in for the session module's component.
package ir.dorravo.session.di

import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.session.Session

class SessionComponent : MetrixModuleComponent {
    val session = Session()
}
