package json

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonUtilsTest {
    class Inner(@field:JsonField("inner_name") val name: String)
    class Outer(
        @field:JsonField("app_id") val id: Int,
        val label: String?,
        val count: Long?,
        val tags: List<String>?,
        val inner: Inner?,
        val items: List<Inner>?
    )

    @Test
    fun mapsObjectsBothWaysUnderTheirJsonNames() {
        val json = JSONObject(
            """{"app_id": 7, "label": null, "count": 12, "tags": ["a", "b"],
               "inner": {"inner_name": "x"}, "items": [{"inner_name": "y"}]}"""
        )
        val outer = JsonUtils.fromJson(json.toString(), Outer::class)!!
        assertEquals(7, outer.id)
        assertNull(outer.label)
        assertEquals(12L, outer.count)
        assertEquals(listOf("a", "b"), outer.tags)
        assertEquals("x", outer.inner!!.name)
        assertEquals("y", outer.items!!.single().name)

        val back = JsonUtils.toJson(outer, Outer::class)
        assertEquals(7, back.getInt("app_id"))
        assertFalse(back.has("label"))
        assertEquals("x", back.getJSONObject("inner").getString("inner_name"))
    }

    @Test(expected = JSONException::class)
    fun missingNonNullFieldThrows() {
        JsonUtils.fromJson("""{"label": "no id"}""", Outer::class)
    }

    @Test
    fun bundleBecomesJson() {
        val bundle = Bundle().apply {
            putString("source", "dart")
            putInt("level", 3)
            putDouble("bad", Double.NaN)
        }
        val json = JsonUtils.bundleToJson(bundle)
        assertEquals("dart", json.getString("source"))
        assertEquals(3, json.getInt("level"))
        assertFalse(json.has("bad"))
    }
}
