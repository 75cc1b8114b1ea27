package app.inventory

import app.install2.IgniteServiceBase
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

/**
 * The inventory endpoint: the apps the service can install.
 */
class InventoryEndpoint(
    service: IgniteServiceApi? = null,
    val client: IgniteClient? = null,
    logger: LoggerEndpoint? = null,
) : IgniteServiceBase(service, logger)
