/*
 * Posts a JSON object through Volley as a single URL-encoded form field named "data", so the body
 * is data=<encoded JSON text>, and the string reply goes to the listener.
 */
package app.net2

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

class JsonFormRequest(
    url: String,
    private val requestBody: JSONObject,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        return mutableMapOf("Content-Type" to "application/x-www-form-urlencoded")
    }

    override fun getParams(): MutableMap<String, String> {
        return mutableMapOf("data" to requestBody.toString())
    }
}
