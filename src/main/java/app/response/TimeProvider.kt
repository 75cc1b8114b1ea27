package app.response

/**
 * What a reply handler is made from: one subclass per kind of request, holding the queue to
 * report to and the callback to answer. HandlerFactory picks the handler by the subclass.
 */
sealed class TimeProvider
