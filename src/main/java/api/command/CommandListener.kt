package api.command

/**
 * Links a nested queue to the queue that runs it, which moves on once the nested one is drained.
 */
class CommandListener(val queue: CommandQueue)
