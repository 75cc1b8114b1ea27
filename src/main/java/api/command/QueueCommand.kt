package api.command

import app.service.IgniteServiceApi
import logger.LoggerEndpoint

internal class QueueCommand(
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?
): ApiCommand(EmptyParams(), service, logger) {
    // Filled by callers; runs as a nested queue that reports back to the outer one
    val queue = CommandQueue()

    /**
     * Runs only with a service bound. Once the nested queue drains, it tells the outer one to move
     * on.
     */
    override fun execute(listener: CommandQueue) {
        service?.let {
            queue.listener = CommandListener(listener)
            queue.start()
        }
    }
}
