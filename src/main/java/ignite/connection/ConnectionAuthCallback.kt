package ignite.connection

/**
 * Session handling for the first authorisation after the service is bound: success tells the
 * connection callbacks that the service is connected, failure that it is disconnected.
 */
internal class ConnectionAuthCallback(client: IgniteClient) :
    ConnectionCallbacks(client, SuccessDispatcher(client), ErrorNotifier(client))
