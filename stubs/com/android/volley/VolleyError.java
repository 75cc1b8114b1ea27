// Stand-in for Volley (com.android.volley:volley, an AAR): a failed request; networkResponse is set when the server answered with an error status.
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP status " + response.statusCode);
        networkResponse = response;
    }
}
