package app.performaction

import app.install2.IgniteServiceBase
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

/**
 * The perform action endpoint: an action on an installed app, such as launching it. It has no
 * service and client when the service lacks the feature.
 */
class PerformActionEndpoint(
    service: IgniteServiceApi? = null,
    val client: IgniteClient? = null,
    logger: LoggerEndpoint? = null,
) : IgniteServiceBase(service, logger)
