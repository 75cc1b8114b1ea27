// Stand-in for AndroidX AppCompat (androidx.appcompat:appcompat, an AAR): the base activity; here a plain framework activity.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {
    /** The fragments of this activity; the stand-ins' fragments are framework fragments. */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
