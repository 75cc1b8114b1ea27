// Stand-in for Volley (com.android.volley:volley, an AAR): makes request queues.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, new HurlStack());
    }

    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        return new RequestQueue(stack);
    }
}
