// Stand-in for the sentry module's component and its registry of data providers, whose data
// goes with each error report.
package ir.dorravo.sentry.di

import ir.dorravo.internal.init.MetrixModuleComponent

interface DataProvider {
    fun provideData(): Map<String, Any?>
}

class DataProviderRegistry {
    val providers = mutableListOf<DataProvider>()

    fun registerDataProvider(provider: DataProvider) {
        providers += provider
    }
}

class SentryComponent : MetrixModuleComponent {
    val registry = DataProviderRegistry()
}
