package footer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.imagecache.ImageCache
import app.network.NetworkController
import com.hyprmx.android.sdk.footer.FooterContract
import com.hyprmx.android.sdk.footer.FooterFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FooterPresenterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun parsesFooterWithDefaults() {
        val model = FooterModelParser.parse(JSONObject("""{"images": [{"image": {"portrait_url": "u1"}}]}"""))
        assertEquals(51, model.minHeight)
        assertEquals("", model.text)
        assertEquals(15, model.primary.width)
        assertNull(model.secondary)
        assertEquals(TraceDetails.DEFAULT, FooterModelParser.parse(null))
    }

    @Test
    fun presenterDrivesTheFooterFragment() {
        val icon = File(tmp.root, "icon.png")
        icon.outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fragment = FooterFragment()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val taps = mutableListOf<String>()
        val navigation = object : FooterContract.NavigationPresenter {
            override fun didTapBack() { taps += "back" }
            override fun didTapForward() { taps += "forward" }
            override fun didTapIcon(index: Int) { taps += "icon$index" }
        }
        val model = FooterModelParser.parse(JSONObject(
            """{"text": "Visit us", "background_color": "#112233", "min_height": 40,
               "images": [{"image": {"portrait_url": "${icon.toURI()}", "width": 20, "height": 20}}]}"""
        ))

        val presenter = FooterPresenter(null, navigation, model, fragment, true, ImageCache(activity, NetworkController()))
        val root = fragment.view as LinearLayout
        assertEquals(View.VISIBLE, root.visibility)
        assertTrue((0 until root.childCount).any { (root.getChildAt(it) as? TextView)?.text == "Visit us" })
        assertEquals(Color.parseColor("#112233"), (root.background as android.graphics.drawable.ColorDrawable).color)

        presenter.didTapBack()
        presenter.didTapIcon(0)
        assertEquals(listOf("back", "icon0"), taps)

        // The icon arrives after its download on the IO dispatcher.
        val iconView = root.getChildAt(1) as android.widget.ImageView
        val deadline = System.currentTimeMillis() + 60000
        while (iconView.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(iconView.drawable != null)
    }
}
