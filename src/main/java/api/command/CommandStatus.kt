package api.command

/**
 * What a command reports to its queue: go on with the next command, or stop the queue because the
 * request is done or has failed.
 */
enum class CommandStatus {
    PERFORM_NEXT,
    FINISHED,
    ERROR,
}
