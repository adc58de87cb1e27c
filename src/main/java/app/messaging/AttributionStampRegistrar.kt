/*
 * Registers AcquisitionStamp, as a one-element list, with the injected StampRegistry.
 */
package app.messaging

import app.stamp.AcquisitionStamp
import ir.dorravo.internal.messaging.stamp.StampRegistry

internal class AttributionStampRegistrar(
    private val stampRegistry: StampRegistry
) {

    fun registerStamps() {
        stampRegistry.registerStamps(listOf(AcquisitionStamp))
    }

}
