// Stand-in for AndroidX Core (androidx.core:core, an AAR): the File of a file: Uri.
@file:JvmName("UriKt")

package androidx.core.net

import android.net.Uri
import java.io.File

fun Uri.toFile(): File {
    require(scheme == "file") { "Uri lacks 'file' scheme: $this" }
    return File(requireNotNull(path) { "Uri path is null: $this" })
}
