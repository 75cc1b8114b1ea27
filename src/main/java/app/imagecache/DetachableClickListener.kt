package app.imagecache

import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewTreeObserver

/**
 * A dialog button's listener that lets go of its delegate once the dialog's window is detached, so
 * a dialog kept by the system does not keep the screen that made it.
 */
class DetachableClickListener(delegate: DialogInterface.OnClickListener) : DialogInterface.OnClickListener {
    private var delegate: DialogInterface.OnClickListener? = delegate

    override fun onClick(dialog: DialogInterface, which: Int) {
        delegate?.onClick(dialog, which)
    }

    fun clearOnDetach(dialog: Dialog) {
        dialog.window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(
            object : ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() = Unit

                override fun onWindowDetached() {
                    delegate = null
                }
            }
        )
    }
}
