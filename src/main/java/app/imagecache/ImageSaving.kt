package app.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.widget.Toast
import java.io.File
import java.io.IOException
import java.io.InputStream

interface ToastHandler {
    fun showToast(context: Context, text: String)
}

class DefaultToastHandler : ToastHandler {
    override fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}

interface BitmapSaver {
    suspend fun saveBitmap(bitmap: Bitmap, fileName: String)
}

/** Before Android Q: the picture goes as a JPEG file into the public Downloads folder. */
internal fun writeBitmapFile(bitmap: Bitmap, fileName: String) {
    val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    directory.mkdirs()
    File(directory, fileName).outputStream().use {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
    }
}

/** Decodes the body as a bitmap; a body that is no image fails the request. */
fun bitmapCallback(): (InputStream) -> Bitmap = { stream ->
    BitmapFactory.decodeStream(stream) ?: throw IOException("The response is not an image")
}
