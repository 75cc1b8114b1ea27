/*
 * Reads a string field, null when the key is missing or JSON null.
 */
package app.imagecache

import org.json.JSONObject

internal fun JSONObject.getStringOrNull(key: String): String? {
    return if (isNull(key)) null else getString(key)
}
