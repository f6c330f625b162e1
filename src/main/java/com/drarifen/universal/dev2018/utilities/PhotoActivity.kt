package com.drarifen.universal.dev2018.utilities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.text.format.DateFormat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.drarifen.universal.dev2018.activities.DrarifenActivity
import com.drarifen.universal.dev2018.operations.NortatraSystem
import java.io.File
import java.util.Date

/**
 * Screen base that takes a photo with the camera app, or lets the user pick images, and hands the
 * result to the callback given with the request.
 */
abstract class PhotoActivity : DrarifenActivity() {
    /**
     * -1 means no photo request is waiting for a result.
     */
    private var takeRequestCode = -1
    private var takenUri: Uri? = null
    private var takenPath: String? = null
    private var onTaken: ((Uri, String?) -> Unit)? = null
    private var onChosen: ((List<Uri>) -> Unit)? = null

    /**
     * Opens the camera app, which saves the photo into the app's photos folder; on success
     * onTaken gets its content Uri and file path. Without the camera permission it only asks for
     * it, and the user has to try again.
     */
    fun takePicture(requestCode: Int, onTaken: (uri: Uri, path: String?) -> Unit) {
        // Without the permission, the request code goes to the permission dialog and onTaken is
        // not stored, so no result ever reaches onActivityResult for this call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), requestCode)
            return
        }
        // Initialised before the photos directory path is read from it.
        NortatraSystem.init(applicationContext)
        val file = File(NortatraSystem.getPhotosDirectoryPath(),
            DateFormat.format("yyyy-MM-dd_HHmmss", Date()).toString() + ".jpg")
        // The camera app writes through this content Uri, so the authority has to match the
        // FileProvider declared in the manifest. The grant flags let the camera app open the Uri
        // for writing.
        val uri = FileProvider.getUriForFile(this, "com.drarifen.universal.provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Kept until the result comes back, matched against requestCode in onActivityResult.
        takeRequestCode = requestCode
        takenUri = uri
        takenPath = file.absolutePath
        this.onTaken = onTaken
        startActivityForResult(intent, requestCode)
    }

    /**
     * Opens the system image picker; on success onChosen gets the picked images' Uris.
     */
    fun choosePicture(onChosen: (List<Uri>) -> Unit, multiple: Boolean) {
        this.onChosen = onChosen
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        startActivityForResult(Intent.createChooser(intent, "Choose Picture"), REQUEST_CHOOSE_PICTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request is cleared before the callback runs, so a second result with this code does
        // nothing. A cancelled capture clears it too, with no callback.
        if (requestCode == takeRequestCode) {
            val callback = onTaken
            val uri = takenUri
            takeRequestCode = -1
            onTaken = null
            if (resultCode == Activity.RESULT_OK && callback != null && uri != null) callback(uri, takenPath)
        } else if (requestCode == REQUEST_CHOOSE_PICTURE) {
            val callback = onChosen
            onChosen = null
            if (resultCode != Activity.RESULT_OK || callback == null || data == null) return
            val uris = ArrayList<Uri>()
            // A multiple pick arrives as clipData, a single one as data. When neither holds a Uri,
            // the callback is not called.
            val clip = data.clipData
            if (clip != null) for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
            else data.data?.let { uris.add(it) }
            if (uris.isNotEmpty()) callback(uris)
        }
    }

    companion object {
        private const val REQUEST_CHOOSE_PICTURE = 10301
    }
}
