/*
 * Keeps a files preview card on the home screen in step with user data loads. Each event's payload
 * is taken from arg, and if its activity is a HomeActivity, initUI runs on the UI thread. initUI
 * builds the collection, fills it from the payload JSON or from locally cached files, then
 * inserts, updates or removes it in the home content list and notifies the adapter. Clicking a
 * file tries to open it; if opening fails, it checks storage permission and downloads the file
 * with a progress modal, and further clicks are ignored while that modal shows.
 */
package com.drarifen.universal.dev2018.modules.resources.observers

import android.content.Context
import android.content.Intent
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.adapters.files.SabianFileItem
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreview
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreviewCollection
import com.drarifen.universal.dev2018.broadcasters.ActionUserDataLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.controls.modal.SabianProgressModal
import com.drarifen.universal.dev2018.modules.resources.Resources
import com.drarifen.universal.dev2018.modules.resources.activities.FilesActivity
import com.drarifen.universal.dev2018.modules.resources.helpers.FilesHelper
import com.drarifen.universal.dev2018.modules.resources.structures.ResourceDataModel
import com.drarifen.universal.dev2018.operations.NortatraPermissions
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable

class UserDataLoadObserver: SabianObserver() {

    private var collection: SabianFilePreviewCollection? = null
    private var payload: ActionUserDataLoad.Payload? = null
    /**
     * Progress modal of the running download; also read as a busy flag by the file click listener.
     */
    private var pb: SabianProgressModal? = null

    override fun update(o: Observable?, arg: Any?) {
        // Unlike the other observers, the payload comes from arg; other activity types are
        // ignored, and the UI work goes to the main thread because it touches the content list and
        // the adapter.
        payload = arg as ActionUserDataLoad.Payload
        val activity = payload!!.activity
        if (activity is HomeActivity)
            activity.runOnUiThread { initUI() }
    }

    private fun initUI() {
        val json = payload!!.json
        val hasJson = json != null
        SabianUtilities.WriteLog("RS The ${getID()} observer has received the user update event")
        //We add the files preview / collection
        collection = SabianFilePreviewCollection(-9000L, "")
                .setOnFileClickListener(object: SabianFileItem.OnFileClickListener{
                    override fun onClick(context: Context?, item: SabianFileItem?) {
                        if (pb?.isShowing == true) {
                            SabianUtilities.WriteLog("RS No need. Progress is ongoing")
                            return
                        }
                        openFile(item!!)
                    }
                })
                .setOnMoreClickListener(object: SabianFilePreviewCollection.OnMoreClickListener{
                    override fun onMoreClick(collection: SabianFilePreviewCollection?) {
                        payload!!.activity.startActivity(Intent(payload!!.activity,FilesActivity::class.java))
                    }
                })
        //We get the files, either from cache (last user update event) or local storage cache
        val filesModel = if (hasJson) {
            val gson = SabianUtilities.GetStandardGson()
            val json = payload!!.json!!
            gson.fromJson(json,ResourceDataModel::class.java).files
        }
        else {
            val activity = payload!!.activity
            val context = activity.applicationContext
            Resources.Files.getFiles(context)
        }
        val homeActivity = payload?.activity as HomeActivity
        val content = homeActivity.content
        // indexOf relies on how SabianFilePreviewCollection defines equality; on a match, the
        // existing instance is reused and its previews cleared so they are rebuilt rather than
        // appended.
        val indexofCollectionInContent = content.indexOf(collection!!)
        val foundInContent = indexofCollectionInContent > -1
        if (foundInContent) {
            collection = homeActivity.content[indexofCollectionInContent] as SabianFilePreviewCollection
            collection?.previews?.clear()
        }
        // Cases: found and now empty removes the card; found with files replaces it in place; not
        // found with files inserts it at position 2; not found and empty does nothing.
        filesModel?.let {
            collection?.setTitle(it.title)
            it.files.forEach { file ->
                val preview = SabianFilePreview.loadFromFileItem(file)
                collection?.addFilePreview(preview)
            }
            val hasFilesToDisplay = it.files.isNotEmpty()
            when {
                foundInContent -> {
                    when {
                        !hasFilesToDisplay -> {
                            homeActivity.content.removeAt(indexofCollectionInContent)
                            homeActivity.adapter?.notifyItemRemoved(indexofCollectionInContent)
                        }
                        else -> {
                            homeActivity.content[indexofCollectionInContent] = collection!!
                            homeActivity.adapter?.notifyItemChanged(indexofCollectionInContent)
                        }
                    }
                }
                hasFilesToDisplay -> {
                    // Fixed position 2 requires the content list to hold at least two items
                    // already, otherwise add throws.
                    homeActivity.content.add(2,collection!!)
                    homeActivity.adapter?.notifyItemInserted(2)
                }
                else -> Unit
            }
        } ?: run {
            //No files to show: drop the collection from the home content
            if (foundInContent) {
                homeActivity.content.removeAt(indexofCollectionInContent)
                homeActivity.adapter?.notifyItemRemoved(indexofCollectionInContent)
            }
        }
    }

    private fun openFile(filePreview: SabianFileItem) {
        // FilesHelper is initialised with the activity before every open; onFailed below turns any
        // open failure into a download attempt.
        FilesHelper.init(payload?.activity!!)
        FilesHelper.openFile(filePreview,object: FilesHelper.OnOpenFileListener{
            override fun onOpened(item: SabianFileItem) {
                super.onOpened(item)
                SabianUtilities.WriteLog("File has been opened")
            }
            override fun onFailed(item: SabianFileItem, e: Exception) {
                super.onFailed(item, e)
                SabianUtilities.WriteLog("RS Failed to open file. Will try to download ${e.message}")
                downloadFile(item)
            }
        })
    }

    private fun downloadFile(filePreview: SabianFileItem) {
        val permissions = NortatraPermissions(payload?.activity!!)
        // The returned Boolean says whether access is granted; when it is not, a request is made
        // and this call returns without downloading.
        permissions.hasPermissionForExternalStorage(object: NortatraPermissions.OnPermissionDeniedListener {
            override fun onDeniedCompletely() {
                SabianUtilities.DisplayMessage(payload?.activity!!,"File access permission is required")
            }
        }).apply {
            if (this.not()) {
                permissions.requestPermissionForExternalStorage()
                return
            }
        }
        FilesHelper.Downloader(payload?.activity!!,filePreview,object: FilesHelper.OnDownloadListener {

            override fun onBeforeDownload() {
                // A new modal is created for each download and stored in pb, which the click
                // listener checks to block another open while it shows; it cannot be cancelled.
                pb = SabianProgressModal(payload?.activity!!)
                pb?.setMin(0)?.setMax(100)?.setTitle(filePreview.fileName)?.setProgressTitle("Downloading")
                pb?.setCancelable(false)
                pb?.show()
            }

            override fun onSuccessDownload(item: SabianFileItem) {
                pb?.dismiss()
                // After success, the file is opened through its type's own click listener with the
                // downloaded item.
                item.type.onFileClickListener.onClick(payload?.activity!!,item)
            }

            override fun onFailedDownload(item: SabianFileItem, exception: Exception) {
                pb?.dismiss()
                SabianUtilities.DisplayMessage(payload?.activity,exception.message)
            }

            override fun onProgressDownload(totalDownloaded: Int, totalSize: Int) {
                super.onProgressDownload(totalDownloaded, totalSize)
                // The percentage is computed in Double to avoid integer division: 512 of 2048
                // gives 25.0, shown as 25%; a total size of 0 gives -1.
                val progressPercentage = if (totalSize > 0) ((totalDownloaded *1.0)/totalSize) * 100 else -1.0
                pb?.setProgress(progressPercentage.toInt())
                pb?.setProgressTitle("Downloading : ${progressPercentage.toInt()}%")
            }
        }).download()
    }

    override fun getID(): String {
        return "RS_USER_DATA_LOAD"
    }
}
