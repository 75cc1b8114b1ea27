package network.client

/**
 * What the callback form of HttpClient.get returns. Nothing in the app implements HttpClient or
 * reads one, so it holds nothing yet.
 */
class Config
