package in.mellavo.common;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.OnDeferredDeeplinkResponseListener;

/**
 * Adjust's callback for a deferred deeplink, the link of the campaign that brought the install.
 */
public class DeeplinkListener
implements OnDeferredDeeplinkResponseListener {
    private final Application application;

    public DeeplinkListener(Application application) {
        this.application = application;
    }

    @Override
    public boolean launchReceivedDeeplink(Uri deeplink) {
    	Log.d("Crossword GO!", "Adjust deferred deeplink: " + deeplink);
    	// Adjust opens the link itself; MainActivity then gets it as its intent.
    	return true;
    }
}
