/*
 * Fetches the attribution component from the shared component registry, returning null and logging
 * the caller's message as an error when it is missing.
 */
package ir.dorravo.attribution

import android.util.Log
import ir.dorravo.attribution.di.AttributionComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object AttributionComponentAccessor {
    fun getComponentOrLogError(message: String): AttributionComponent? {
        val component = MetrixInternals.getComponent(AttributionComponent::class.java)
        // Logging is skipped in developer mode or when the message is empty.
        if (component == null && !MetrixInternals.developerMode && message.isNotEmpty())
            Log.e("Metrix", message, MetrixException("Unable to obtain the Metrix attribution component. This probably means Metrix initialization has failed."))
        return component
    }
}
