package app.component

/**
 * Provides one instance for the components in ComponentHolder: built on first use, and built anew
 * once a later start replaces them.
 */
internal abstract class Scoped<T : Any>(private val build: () -> T) {
    private var components: List<Any>? = null
    private lateinit var instance: T

    fun get(): T {
        val current = ComponentHolder.run {
            listOf(coreComponent, sentryComponent, referrerComponent, lifecycleComponent, sessionComponent)
        }
        if (current != components) {
            instance = build()
            components = current
        }
        return instance
    }
}
