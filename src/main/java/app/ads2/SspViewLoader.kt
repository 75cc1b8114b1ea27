/*
 * Adds an AdAttributeLabel for the named SSP to this ViewGroup, launched on the main dispatcher so
 * it runs on the UI thread from any calling thread.
 */
package app.ads2

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun ViewGroup.loadSspIntoView(context: Context, sspName: String) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
        AdAttributeLabel(
            context,
            this@loadSspIntoView,
            sspName
        ).addLabel()
    }
}
