package app.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.ad.view.FullScreenSharedConnector
import java.io.File

/** Takes a picture with the camera app for the offer page, and hands its uri to the view model. */
interface ImageCapturer {
    fun captureImage(activity: AppCompatActivity)

    suspend fun handleActivityResult(
        context: Context?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        viewModel: FullScreenSharedConnector?
    )
}

class DefaultImageCapturer : ImageCapturer {
    /** Where the camera app writes the picture: a new file in the cache, shared through the app's FileProvider. */
    private var outputUri: Uri? = null

    override fun captureImage(activity: AppCompatActivity) {
        outputUri = FileProvider.getUriForFile(
            activity, activity.packageName + ".welsavel.fileprovider", File.createTempFile("capture", ".jpg", activity.cacheDir)
        )
        activity.startActivityForResult(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outputUri), REQUEST_CODE
        )
    }

    /** A cancelled or failed capture gives the view model no uri. */
    override suspend fun handleActivityResult(
        context: Context?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        viewModel: FullScreenSharedConnector?
    ) {
        if (requestCode != REQUEST_CODE) return
        viewModel?.imageCaptured(if (resultCode == Activity.RESULT_OK) (data?.data ?: outputUri)?.toString() else null)
    }

    companion object {
        const val REQUEST_CODE = 0x4859
    }
}
