package app.sync

/**
 * A store of objects.
 */
interface Store
