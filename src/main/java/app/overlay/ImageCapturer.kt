package app.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import app.ad.view.FullScreenSharedConnector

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
    override fun captureImage(activity: AppCompatActivity) {
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE)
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
        viewModel?.imageCaptured(if (resultCode == Activity.RESULT_OK) data?.data?.toString() else null)
    }

    companion object {
        const val REQUEST_CODE = 0x4859
    }
}
