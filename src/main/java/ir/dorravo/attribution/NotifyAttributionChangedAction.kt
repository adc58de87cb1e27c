/*
 * A callable for the UI executor that gives the listener the manager's attribution data, read at
 * the moment it runs.
 */
package ir.dorravo.attribution

internal class NotifyAttributionChangedAction(
        private val listener: OnAttributionChangeListener,
        private val attributionManager: AttributionManager
) : () -> Unit {

    override fun invoke() {

        listener.onAttributionChanged(attributionManager.attributionData)
    }

}
