package app.install2

/**
 * How the file of an install by file travels to the service beside its content URI: not at all,
 * as the initialFileUri and package name entries of the metadata, or as InstallByFileInfo JSON
 * under the URI.
 */
enum class ApplicationType {
    DEFAULT,
    FILE_URI,
    JSON,
}
