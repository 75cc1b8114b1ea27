/*
 * Posts a ready-made string map through Volley as URL-encoded form fields, one field per entry as
 * given, and hands the string reply to the listeners.
 */
package app.net2

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class MapFormRequest(
    url: String,
    private val formParams: Map<String, String>,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        return mutableMapOf("Content-Type" to "application/x-www-form-urlencoded")
    }

    override fun getParams(): Map<String, String> {
        return formParams
    }
}
