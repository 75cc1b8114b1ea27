/*
 * Reports whether a class name can be loaded, turning any thrown Exception into false.
 */
package app.reflect

class ReflectiveClassLocator : ClassLocator {
    override fun locate(className: String): Boolean =
        try {
            Class.forName(className)
            true
        } catch (exception: Exception) {
            false
        }
}
