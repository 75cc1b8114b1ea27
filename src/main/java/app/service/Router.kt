package app.service

import android.app.Activity
import android.app.AlertDialog
import app.offer.DialogPresenter

/** The screen a Router serves: it runs the scripts the router hands it in its page. */
interface RouterHost {
    fun dispatchMessage(message: String?)

    fun dispatchError(identifier: String?)

    fun finishActivity()
}

/** The screen an error dialog belongs to. */
interface ErrorDialogHost

/** The error dialog of an offer screen; dialog is the one showing, if any. */
class ErrorDialog {
    var dialog: AlertDialog? = null

    fun show(activity: Activity, message: String, onOk: () -> Unit) {
        dialog?.dismiss()
        dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .setCancelable(false)
            .create()
            .also { if (!activity.isFinishing) it.show() }
    }
}

/**
 * Routes an offer screen's dialogs: the error dialog (errorChannel), and the page's own dialogs
 * (config), whose buttons run the page's scripts kept in buttonScripts by button name.
 */
class Router(
    val errorChannel: ErrorDialog,
    private val routerHost: RouterHost,
    private val errorDialogHost: ErrorDialogHost
) {
    val buttonScripts: MutableMap<String, String?> = LinkedHashMap()

    val config: DialogPresenter = object : DialogPresenter {
        override fun show(activity: Activity, title: String?, message: String, buttons: List<String>) {
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setItems(buttons.toTypedArray()) { _, index ->
                    buttonScripts[buttons[index]]?.let { routerHost.dispatchError(it) }
                }
                .create()
                .show()
        }
    }
}
