package app.offer

/** The source of an offer's events that the host hands to the web-traffic screen; the screen reads nothing of it. */
interface EventController
