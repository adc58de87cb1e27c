/*
 * Public static entry points for the attribution module. Each setter moves onto the CPU executor
 * and looks up the component through AttributionComponentAccessor. If the component is
 * unavailable, the call only logs an error and does nothing else.
 */
package ir.dorravo.attribution

import ir.dorravo.Metrix
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.uiExecutor

object MetrixAttribution {

    @JvmStatic
    fun setUserIdListener(listener: UserIdListener) {
        Metrix.setUserIdListener(listener::onUserIdReceived)
    }

    @JvmStatic
    fun setDefaultTracker(trackerToken: String) {
        cpuExecutor {
            // If the component is missing, the token is dropped rather than kept for later.
            AttributionComponentAccessor.getComponentOrLogError("Unable to set default tracker")?.userConfiguration()?.trackerToken = trackerToken
        }
    }

    @JvmStatic
    fun setStore(store: String) {
        cpuExecutor {
            AttributionComponentAccessor.getComponentOrLogError("Unable to set store")?.userConfiguration()?.storeName = store
        }
    }

    @JvmStatic
    fun setOnAttributionChangedListener(listener: OnAttributionChangeListener?) {
        cpuExecutor {
            AttributionComponentAccessor.getComponentOrLogError("Setting attribution change listener failed")?.attributionManager()?.apply {
                this.listener = listener
                // A listener set after attribution data has arrived is given that data at once on
                // the UI thread; otherwise it waits for AttributionInfoReceivedHandler.
                if (attributionReceived && listener != null)
                    uiExecutor(NotifyAttributionChangedAction(listener, this))
            }
        }
    }

    @JvmStatic
    fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener?) {
        cpuExecutor {
            AttributionComponentAccessor.getComponentOrLogError("Setting attribution change listener failed")?.deeplinkLauncher()?.apply {
                setDeeplinkListener(listener)
            }
        }
    }

    /**
     * Used for reporting push token to the backend.
     */
    @JvmStatic
    fun setPushToken(pushToken: String?) {
        cpuExecutor {
            // A null token is passed to sendPushToken unchanged.
            AttributionComponentAccessor.getComponentOrLogError("Unable to set push token")?.messageSender()?.sendPushToken(pushToken)
        }
    }

}
