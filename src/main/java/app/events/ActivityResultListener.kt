package app.events

/** Hands an offer screen the results of the activities it started; the SDK's offer activity is one. */
interface ActivityResultListener
