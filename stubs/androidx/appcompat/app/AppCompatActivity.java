// Stand-in for AndroidX AppCompat (androidx.appcompat:appcompat, an AAR): the base activity; here a plain framework activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
