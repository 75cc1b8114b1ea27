// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): routes activity results to the SDK; no SDK screen is started here, so none is ever for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
