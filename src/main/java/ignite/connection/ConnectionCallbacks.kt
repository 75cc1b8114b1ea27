/*
 * Handles the two outcomes of authorising with the service: a session update or a failure. Each
 * path logs and records an analytics event when the weakly held context still exists. It then runs
 * the handler for that outcome, supplied at construction.
 */
package ignite.connection

import app.analytics.AnalyticsBroadcaster
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error

internal abstract class ConnectionCallbacks(
    private val client: IgniteClient,
    private val performOnSuccess: () -> Unit,
    private val performOnError: (Error) -> Unit
) {
    public fun onSessionUpdated(newSession: Session) {
        val context = client.getContext().get()
        client.logger
            ?.log(
                "[Ignite Svc Cxn API] session for ${context?.packageName}" +
                    " was updated: $newSession",
            )
        // The session is stored before the success handler runs, so that handler can already rely
        // on it.
        client.setSession(newSession)
        context?.run {
            AnalyticsBroadcaster.sendEvent(this, 110003)
        }
        performOnSuccess()
    }
    public fun onAuthorisationFailed(error: Error) {
        val context = client.getContext().get()
        client.logger?.let {
            it.log(
                "[Ignite Svc Cxn API] authorisation for " +
                    "${context?.packageName} with client id: ${client.getClientId()} failed",
            )
        }
        context?.let {
            AnalyticsBroadcaster.sendEvent(
                context,
                110004,
                error.message,
            )
        }
        // Runs even when the context is gone; only the analytics event is skipped.
        performOnError(error)
    }
}
