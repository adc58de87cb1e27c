package ir.dorravo.attribution

/**
 * The attribution service's answer, stored as the current attribution. The six acquisition fields
 * are what the acquisition stamp sends.
 */
data class AttributionData(
    val acquisitionAd: String = "",
    val acquisitionAdSet: String = "",
    val acquisitionCampaign: String = "",
    val acquisitionSource: String = "",
    val acquisitionSubId: String = "",
    val trackerToken: String = "",
    val attributionStatus: AttributionStatus? = null
)

enum class AttributionStatus { ATTRIBUTED, NOT_ATTRIBUTED_YET }
