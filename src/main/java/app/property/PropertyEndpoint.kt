package app.property

import app.install2.IgniteServiceBase
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

/**
 * The property endpoint: a value the service keeps, such as the OneDTID. It has no service and
 * client when the service lacks the feature.
 */
class PropertyEndpoint(
    service: IgniteServiceApi? = null,
    val client: IgniteClient? = null,
    logger: LoggerEndpoint? = null,
) : IgniteServiceBase(service, logger)
