package ir.dorravo.attribution

import ir.dorravo.sentry.di.DataProvider
import ir.dorravo.sentry.di.DataProviderRegistry

/**
 * Supplies the current attribution data to the sentry module's error reports.
 */
internal class SentryDataProvider(
    val registry: DataProviderRegistry,
    private val attributionManager: AttributionManager
) : DataProvider {
    override fun provideData(): Map<String, Any?> = mapOf("attribution" to attributionManager.attributionData)
}
