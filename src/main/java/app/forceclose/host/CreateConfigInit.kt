package app.forceclose.host

import config.CreateConfigBuilder
import config.AuthConfig
import config.LoggerConfig
import config.TaskInfoConfig
import config.InventoryConfig
import config.CancelConfig
import config.ApplicationsConfig
import config.ApplicationDetailsConfig
import config.InstallConfig
import config.PerformActionConfig
import config.PropertyConfig
import feature.FeatureEntry

import android.content.Context

// Builds every endpoint configuration of a [CreateConfigBuilder], each one
// filled by its own initializer. All initializers get (parser, features, api);
// the auth initializer also gets the context, the connect callback and the
// client credentials.
class CreateConfigInit(
    private val parser: VersionResponseParser,
    private val features: ArrayList<FeatureEntry>?,
    private val api: RemoteServiceClient,
    private val context: Context,
    private val connectCallback: ServiceClient,
    private val clientId: String?,
    private val clientSecret: String
) : (CreateConfigBuilder) -> Unit {
    /**
     * Each config is a fresh instance filled inside apply before it is assigned. If an initializer
     * throws, that field and every later one stay unassigned.
     */
    override fun invoke(builder: CreateConfigBuilder) {
        // LoggerEndpoint — LoggerInitializer
        builder.loggerConfig = LoggerConfig().apply {
            LoggerInitializer(parser, features, api).invoke(this)
        }

        // AuthEndpoint — AuthInitializer
        builder.authConfig = AuthConfig().apply {
            // Only the auth initializer receives the context, the connect callback, the client
            // id and secret. The client id may be null. Inside apply, the bare names would be this
            // AuthConfig's own properties.
            AuthInitializer(parser, features, api, this@CreateConfigInit.context, this@CreateConfigInit.connectCallback, this@CreateConfigInit.clientId, this@CreateConfigInit.clientSecret).invoke(this)
        }

        // TaskInfoEndpoint — TaskInfoInitializer
        builder.taskInfoConfig = TaskInfoConfig().apply {
            TaskInfoInitializer(parser, features, api).invoke(this)
        }

        // InventoryEndpoint — InventoryInitializer
        builder.inventoryConfig = InventoryConfig().apply {
            InventoryInitializer(parser, features, api).invoke(this)
        }

        // TaskCancelEndpoint — CancelInitializer
        builder.cancelConfig = CancelConfig().apply {
            CancelInitializer(parser, features, api).invoke(this)
        }

        // ApplicationsEndpoint — ApplicationsInitializer
        builder.applicationsConfig = ApplicationsConfig().apply {
            ApplicationsInitializer(parser, features, api).invoke(this)
        }

        // AppDetailsConnection — ApplicationDetailsInitializer
        builder.applicationDetailsConfig = ApplicationDetailsConfig().apply {
            ApplicationDetailsInitializer(parser, features, api).invoke(this)
        }

        // InstallController / InstallByFileHandler — InstallInitializer
        builder.installConfig = InstallConfig().apply {
            InstallInitializer(parser, features, api).invoke(this)
        }

        // PerformActionEndpoint — PerformActionInit
        builder.performActionConfig = PerformActionConfig().apply {
            // Here minor is the PerformActionFeature's versionCode. With no such feature it is
            // 0, and the parser then builds PerformActionEndpoint without handler or auth.
            PerformActionInit(parser, features, api).invoke(this)
        }

        // PropertyEndpoint — PropertyInitializer
        builder.propertyConfig = PropertyConfig().apply {
            PropertyInitializer(parser, features, api).invoke(this)
        }
    }
}
