package feature

/**
 * The features the service lists in its version reply, by their type name.
 */
enum class SdkFeature {
    LOGGER,
    TASKINFO,
    INVENTORY,
    CANCEL,
    APPLICATIONS,
    APPDETAILS,
    INSTALL,
    PERFORMACTION,
    AUTH,
    PROPERTY,
}
