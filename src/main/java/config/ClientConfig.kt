package config

import app.applist.AppListEndpoint
import app.details.AppDetailsConnection
import app.install.InstallController
import app.inventory.InventoryEndpoint
import app.performaction.PerformActionEndpoint
import app.property.PropertyEndpoint
import app.taskcancel.TaskCancelEndpoint
import app.taskinfo.TaskInfoEndpoint
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

/**
 * The endpoints of one connection to the service, made for the versions the service offers.
 */
class ClientConfig(
    val logger: LoggerEndpoint,
    val client: IgniteClient,
    val taskInfoEndpoint: TaskInfoEndpoint,
    val inventoryEndpoint: InventoryEndpoint,
    val taskCancelEndpoint: TaskCancelEndpoint,
    val appListEndpoint: AppListEndpoint,
    val appDetailsConnection: AppDetailsConnection,
    val installController: InstallController,
    val performActionEndpoint: PerformActionEndpoint,
    val propertyEndpoint: PropertyEndpoint,
)
