/*
 * Supplies the acquisition stamp: each collectStampData call fetches the attribution component and
 * maps six fields of the manager's current attributionData to fixed keys.
 */
package app.stamp

import app.component.AttributionComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.messaging.stamp.MapStamp

internal object AcquisitionStamp : MapStamp.Dynamic() {
    override val name = "acquisition"

    override fun collectStampData(): Map<String, Any> {
        MetrixInternals.getComponent(AttributionComponent::class.java)?.let {
            with(it.attributionManager().attributionData) {
                // This return leaves collectStampData from inside let, so the elvis branch throws
                // MetrixException only when getComponent gives null.
                return mapOf(
                    "source" to acquisitionSource,
                    "campaign" to acquisitionCampaign,
                    "adSet" to acquisitionAdSet,
                    "ad" to acquisitionAd,
                    "trackerToken" to trackerToken,
                    "subId" to acquisitionSubId,
                )
            }
        } ?: throw MetrixException("Error trying to retrieve Attribution component in stamp data provider")
    }
}
