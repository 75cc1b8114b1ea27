/*
 * Posts form-encoded requests through Volley to one base URL per instance. Response strings go to
 * the optional handler, or to GameBridge.processResponse when none is set, while errors reach only
 * a handler. All instances share one lazily created queue, so setContext must run before the first
 * request.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;

import app.notif.GameBridge;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ServerController {
    public static Context appContext;

    public String url = null;

    public ServerResponseHandler serverResponseHandler = null;

    private static RequestQueue requestQueue;

    /**
     * Synchronized so that concurrent first calls create a single queue; it is built from
     * appContext and reused for every later request.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    public ServerController(String baseUrl) {
        url = baseUrl;
    }

    public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> params) {
        try {
            //volley
            RequestQueue queue = getRequestQueue();
            // Every call posts to the same url; controller and action appear only in the log
            // lines, and the body comes from params alone.
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("Crossword GO!", "Controller:" + controller + ";Action:"+action+" success response"+response);
                    processResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("Crossword GO!", "Controller:" + controller + ";Action:"+action+" error response:"+error.getMessage());
                    processError(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> header = new HashMap<String, String>();
                    header.put("Content-Type", "application/x-www-form-urlencoded");

                    return header;
                }

                @Override
                public Map getParams() {
                    return params;
                }
            };

            // Returns at once; the listeners run later on the main thread when Volley delivers the
            // result.
            queue.add(sr);
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
    }

    /**
     * The handler is read when the response arrives, so a handler set after sendHttpRequest still
     * receives it.
     */
    public void processResponse(String responseString){
        if(serverResponseHandler!=null){
            serverResponseHandler.onSuccess(responseString);
        }else{
            GameBridge.processResponse(responseString);
        }
    }

    /**
     * Without a handler, an error goes no further than the log line in the error listener.
     */
    public void processError(VolleyError error){
        if(serverResponseHandler!=null){
            serverResponseHandler.onFailure(error);
        }
    }

    public void setServerRespHandlerObject(ServerResponseHandler handler) {
        serverResponseHandler = handler;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Both callbacks log an error by default, so a subclass overrides only the outcomes it cares
     * about.
     */
    public static abstract class ServerResponseHandler {

        public void onSuccess(String result) {
            Log.e("Crossword GO!", "ServerResponseHandler onSuccess not handled");
        }

        public void onFailure(VolleyError error) {
            Log.e("Crossword GO!", "ServerResponseHandler onFailure not handled");
        }
    }
}
