/*
 * Carries the callback to use when authenticating again.
 */
package ignite.connection

import app.service.IgniteServiceCallbackStub

internal data class ReAuthenticateParams(val callback: IgniteServiceCallbackStub)
