// Stand-in for Glide (com.github.bumptech.glide:glide, an AAR): starts image loads and clears views.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<Drawable>(context, false).load(url);
    }

    public RequestBuilder<GifDrawable> asGif() {
        return new RequestBuilder<>(context, true);
    }

    /** Drops what an earlier load put into the view. */
    public void clear(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
