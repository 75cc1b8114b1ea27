/*
 * Runs commands one at a time: start executes the head, and each reported status either moves on
 * to the next command or drops every pending one. Once the list is empty, it tells an attached
 * listener's queue to advance, which lets a nested queue resume its parent.
 */
package api.command

class CommandQueue {
    val commands = arrayListOf<ApiCommand>()

    var listener: CommandListener? = null

    fun handleStatus(status: CommandStatus) {
        when (status) {
            CommandStatus.PERFORM_NEXT -> {
                commands.removeFirstOrNull()?.let {
                    // With its references cleared, a later execute on this command sends nothing,
                    // because each execute is guarded by service?.let.
                    it.service = null
                    it.logger = null
                    it.client = null
                }

                commands.firstOrNull()?.execute(this)
            }
            // An error drops the remaining commands but, through the emptiness check below, still
            // advances a parent queue.
            CommandStatus.FINISHED, CommandStatus.ERROR -> {
                commands.forEach {
                    it.service = null
                    it.logger = null
                    it.client = null
                }
                commands.clear()
            }
        }

        // Once drained, let the owning queue move on to its next command
        if(commands.isEmpty()) {
            listener?.let {
                it.queue.handleStatus(CommandStatus.PERFORM_NEXT)
            }
        }
    }

    fun enqueue(apiCommand: ApiCommand) = apply { commands.add(apiCommand) }

    fun start() {
        commands.firstOrNull()?.execute(this)
    }
}
