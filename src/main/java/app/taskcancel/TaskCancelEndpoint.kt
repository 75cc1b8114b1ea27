package app.taskcancel

import app.install2.IgniteServiceBase
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

/**
 * The cancel endpoint: stops a task the service runs.
 */
class TaskCancelEndpoint(
    service: IgniteServiceApi? = null,
    val client: IgniteClient? = null,
    logger: LoggerEndpoint? = null,
) : IgniteServiceBase(service, logger)
