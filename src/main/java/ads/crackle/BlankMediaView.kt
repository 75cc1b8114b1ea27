package ads.crackle

import android.content.Context
import com.google.android.gms.ads.nativead.MediaView

/**
 * An empty media view that holds a video ad's place in a parent the ad view can't be put into.
 */
internal class BlankMediaView(context: Context) : MediaView(context)
