package config

/**
 * The configurations of all endpoints, filled by init when the builder is made.
 */
class CreateConfigBuilder(init: (CreateConfigBuilder) -> Unit) {
    lateinit var loggerConfig: LoggerConfig
    lateinit var authConfig: AuthConfig
    lateinit var taskInfoConfig: TaskInfoConfig
    lateinit var inventoryConfig: InventoryConfig
    lateinit var cancelConfig: CancelConfig
    lateinit var applicationsConfig: ApplicationsConfig
    lateinit var applicationDetailsConfig: ApplicationDetailsConfig
    lateinit var installConfig: InstallConfig
    lateinit var performActionConfig: PerformActionConfig
    lateinit var propertyConfig: PropertyConfig

    init {
        init(this)
    }
}
