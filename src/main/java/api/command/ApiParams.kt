package api.command

/**
 * Base of the inputs that an ApiCommand carries.
 */
abstract class ApiParams
