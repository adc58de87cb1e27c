package ir.dorravo.attribution

/**
 * Asks the attribution service again; scheduled by the retry handlers after their backoff.
 */
internal class AttributionRetryAction(
        private val attributionManager: AttributionManager
) : () -> Unit {

    override fun invoke() = attributionManager.requestAttribution()
}
