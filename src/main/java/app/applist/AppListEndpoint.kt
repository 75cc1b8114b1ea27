package app.applist

import app.install2.IgniteServiceBase
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

/**
 * The applications endpoint: the list of apps the service offers.
 */
class AppListEndpoint(
    service: IgniteServiceApi? = null,
    val client: IgniteClient? = null,
    logger: LoggerEndpoint? = null,
) : IgniteServiceBase(service, logger)
