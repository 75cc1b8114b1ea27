// Stand-in for Volley (com.android.volley:volley, an AAR): a request that could not be authorised.
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
