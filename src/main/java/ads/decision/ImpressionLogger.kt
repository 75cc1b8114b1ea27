/*
 * Logs an "ad_impression_shown" event to Firebase Analytics for one shown ad unit. The event
 * carries the unit id, name, loaded network and revenue, with currency and precision sent as empty
 * strings.
 */
package ads.decision

import admon.mediation.ActivityHolder
import admon.model.AdUnitData
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

abstract class ImpressionLogger {
    companion object {
        @JvmStatic
        fun sendImpressionInfoToFirebase(adUnit: AdUnitData, value: Double) {
            val topAct = ActivityHolder.getInstance().activity
            // Falls back to the application context when no activity is held.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(topAct ?: FirebaseApp.getInstance().applicationContext)
            val bundle = Bundle()
            bundle.putString("adunit_id", adUnit.adUnitId)
            bundle.putString("adunit_name", adUnit.name)
            // Revenue is sent as text made by Double.toString, so 0.0012 becomes "0.0012" but
            // 0.00001 becomes "1.0E-5".
            bundle.putString("publisher_revenue", value.toString())
            bundle.putString("currency", "")
            bundle.putString("network_name", adUnit.loadedNetwork)
            bundle.putString("precision", "")
            firebaseAnalytics.logEvent("ad_impression_shown", bundle)
        }
    }
}
