/*
 * Pairs a permission name with whether it was granted.
 */
package app.imagecache

data class PermissionResult(val permission: String, val granted: Boolean)
