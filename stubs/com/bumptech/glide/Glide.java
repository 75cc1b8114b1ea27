// Stand-in for Glide (com.github.bumptech.glide:glide, an AAR): the entry that hands out request managers.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {}

    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext());
    }
}
