package app.viewmodel

import android.content.Context
import app.offer.OmAdSession

/** What an ad's view model keeps across its screens: the Open Measurement session of its page. */
class ViewModelHolder(val context: Context) {
    var session: OmAdSession? = null
}
