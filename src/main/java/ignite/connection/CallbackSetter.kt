package ignite.connection

/**
 * Session handling for a re-authentication: the new session is stored and nothing else follows;
 * a failure goes to the request that asked for it.
 */
internal class CallbackSetter(client: IgniteClient) :
    ConnectionCallbacks(client, NoOpAction, NoOpErrorHandler)
