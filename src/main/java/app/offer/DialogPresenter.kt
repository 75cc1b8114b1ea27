package app.offer

import android.app.Activity

/** Shows a dialog of the offer page: a title, a message and the buttons by name. */
interface DialogPresenter {
    fun show(activity: Activity, title: String?, message: String, buttons: List<String>)
}

data class DialogButton(val name: String?, val script: String?)

data class DialogContent(val title: String?, val message: String?, val buttons: List<DialogButton>?)
