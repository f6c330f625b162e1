/*
 * Keeps a list of file items as JSON in the options store under one key, and downloads, saves and
 * opens those files. The companion object shares a context set by init, which storeFiles and
 * updateFile read with !!, so init must run before them. getFiles parses the stored JSON,
 * storeFiles merges a freshly received model into the stored list, updateFile replaces or adds one
 * item, and openFile finds a stored item and hands it to its type's click listener. Downloader
 * fetches one item over HTTP, checks storage permission and the target path, copies the result
 * into the storage folder, records it in the stored list, then reports to its listener.
 */
package com.drarifen.universal.dev2018.modules.resources.helpers

import android.app.Activity
import android.content.Context

import com.drarifen.universal.dev2018.adapters.files.SabianFileItem
import com.drarifen.universal.dev2018.modules.resources.Resources
import com.drarifen.universal.dev2018.modules.resources.structures.FilesModel
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.operations.NortatraPermissions
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.operations.online.sockets.TLSSocketFactoryLoopJ
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.FileAsyncHttpResponseHandler

import java.io.File

import org.apache.http.Header

class FilesHelper {
    companion object {
        /**
         * Shared by every method of the companion; storeFiles and updateFile read it with !!, so
         * they throw a NullPointerException if init has not been called.
         */
        private var context:Context?=null

        @JvmStatic fun init(context:Context) {
            FilesHelper.context = context
        }

        /**
         * Reads the stored files model from the options.
         * Returns null when nothing is stored or the stored text cannot be parsed.
         * */
        @JvmStatic fun getFiles() : FilesModel? {
            val read = NortatraOptions.getOption("DrarifenResourceFiles")
            var filesModel : FilesModel? = null
            // A missing key and unparsable text both end in null, so callers can only tell them
            // apart from the log.
            if (read!=null) {
                try {
                    filesModel = SabianUtilities.GetStandardGson().fromJson(read, FilesModel::class.java)
                    SabianUtilities.WriteLog("RS The file has been retrieved as "+read)
                } catch (e:Exception) {
                    SabianUtilities.WriteLog("RS Invalid file search string "+read)
                }

            } else SabianUtilities.WriteLog("RS The file does not exist").also { return null }
            return filesModel
        }


        /**
         * Merges the new files model into the stored one, dropping files no longer present,
         * adding new ones and replacing those whose last modification changed.
         * A null model deletes the stored files.
         * */
        @JvmStatic fun storeFiles(newFileModel: FilesModel?) {
            if (newFileModel!=null) {
                // The stored model is read through Resources.Files; a null result skips the merge
                // and stores the new model as it is.
                val files = Resources.Files.getFiles(context!!)
                if (files!=null) {
                    var changeStatus = false
                    // toList makes a working copy, so the stored array is left alone until the
                    // merged list is assigned back below.
                    val existingFiles = files.files.toList()
                    val newFiles = newFileModel.files
                    val currentOfflineFiles = ArrayList(existingFiles)
                    // With nothing stored and something new, the new model is saved whole, title
                    // and ID included. If both lists are empty, the code falls through and only a
                    // title or ID change can trigger a write.
                    if (currentOfflineFiles.isEmpty()) {
                        if (newFiles.isNotEmpty()) {
                            newFileModel.files = newFiles
                            NortatraOptions.addOption("DrarifenResourceFiles", SabianUtilities.GetStandardGson().toJson(newFileModel),true)
                            SabianUtilities.WriteLog("RS Files: No offline files thus created new ones")
                            return
                        }
                    }
                    // changeStatus collects every difference found; only when it ends true is
                    // anything written, so an identical model causes no write.
                    changeStatus =  files.title!=newFileModel.title
                    changeStatus = changeStatus || (files.ID!=newFileModel.ID)
                    files.title = newFileModel.title
                    files.ID = newFileModel.ID
                    val deletables = ArrayList<SabianFileItem>()
                    // Membership uses the item's equals, so SabianFileItem decides which items
                    // count as the same. Example: stored [A, B] and new [B, C] puts A in
                    // deletables and sets the change flag.
                    currentOfflineFiles.forEach { if (!newFiles.contains(it)) {deletables.add(it);changeStatus=true}/*delete if unavailable*/}
                    if (deletables.isNotEmpty()) currentOfflineFiles.removeAll(deletables)
                    // New files are merged after removal, including when every stored file was
                    // removed, so the new files are always added.
                    if (newFiles.isNotEmpty()) {
                        newFiles.forEach {
                            // An item found by equals is replaced only when lastModified differs;
                            // otherwise the stored object is kept along with its local fields.
                            // Continuing the example, B with the same lastModified stays, C is
                            // appended, giving [B, C].
                            val index = currentOfflineFiles.indexOf(it)
                            if (index > -1) {val offline = currentOfflineFiles[index]
                                if (offline.lastModified!=it.lastModified){currentOfflineFiles[index] = it;changeStatus=true}
                            } else {currentOfflineFiles.add(it);changeStatus=true}
                        }
                    }
                    if (changeStatus) {
                        if (currentOfflineFiles.size > 1) {
                            // Items are written in descending ID order, for example IDs 3, 7, 5
                            // become 7, 5, 3.
                            currentOfflineFiles.sortByDescending { it.ID }
                        }
                        // The title and ID were already copied onto this object above, so the
                        // saved JSON carries the new title and ID with the merged list.
                        files.files = currentOfflineFiles.toTypedArray()
                        val json = SabianUtilities.GetStandardGson().toJson(files)
                        NortatraOptions.addOption("DrarifenResourceFiles",json,true)
                        SabianUtilities.WriteLog("RS Files: New offline files stored as $json with change $changeStatus")
                    }
                    SabianUtilities.WriteLog("RS Files: Change status is $changeStatus")
                } else {
                    val json = SabianUtilities.GetStandardGson().toJson(newFileModel)
                    NortatraOptions.addOption("DrarifenResourceFiles",json,true)
                    SabianUtilities.WriteLog("RS Files: The files stored are $json")
                }
            } else NortatraOptions.deleteOption("DrarifenResourceFiles")
        }


        /**
         * This opens files that have been downloaded from the server
         * and stored locally on the device's storage. This avoids need of having to
         * download the file and then opening it.
         * @param onOpenFileListener This is called when opening has been success or has failed.
         * */
        @JvmStatic fun openFile(filePreview:SabianFileItem, onOpenFileListener:OnOpenFileListener){
            val offlineFilesModel = getFiles()
            if (offlineFilesModel!=null) {
                val files = offlineFilesModel.files
                // The item taken from the stored list is used from here on, not the one passed in,
                // so its filePath and type come from storage.
                val index = files.indexOf(filePreview)
                if (index>-1) {
                    val sabianFile = offlineFilesModel.files[index]
                    if (!SabianUtilities.IsStringEmpty(sabianFile.filePath)) {
                        try {
                            // Any exception while resolving the local file is reported through
                            // onFailed, and the method returns before the click listener runs.
                            sabianFile.file = sabianFile.getFile(context)
                            sabianFile.fileUri = sabianFile.fileUri
                        } catch (e:Exception){
                            e.printStackTrace()
                            onOpenFileListener.onFailed(filePreview, SabianException("Failed to obtain "+sabianFile.fileName+" "+e.message))
                            return
                        }
                        // Opening is left to the file type's click listener, and onOpened is
                        // called once that call returns.
                        sabianFile.type.onFileClickListener.onClick(context,sabianFile)
                        onOpenFileListener.onOpened(filePreview)
                    } else onOpenFileListener.onFailed(filePreview,SabianException("The offline file ${sabianFile.fileName} has not been stored locally"))
                } else onOpenFileListener.onFailed(filePreview,SabianException("Offline file ID does not exist"))
            } else onOpenFileListener.onFailed(filePreview, SabianException("No offline files found"))
        }

        /**
         * Returns true when the item replaced a stored one or a new model was created for it, and
         * false when a stored model exists but holds no item equal to it. With nothing stored, a
         * model titled "Files" holding just this item is saved.
         */
        @JvmStatic fun updateFile(file:SabianFileItem) : Boolean {
            val offlineFiles = Resources.Files.getFiles(context!!)
            if (offlineFiles!=null) {
                val index = offlineFiles.files.indexOf(file)
                if (index>-1) {
                    SabianUtilities.WriteLog("RS File has been found. Attempting to update")
                    offlineFiles.files[index]=file
                    val json = SabianUtilities.GetStandardGson().toJson(offlineFiles)
                    NortatraOptions.updateOption("DrarifenResourceFiles",json)
                    SabianUtilities.WriteLog("RS File has been updated as "+json)
                    return true
                } else SabianUtilities.WriteLog("RS No file has been found with the criteria");return false
            } else {
                val newFiles = FilesModel()
                newFiles.title = "Files"
                newFiles.files = arrayOf(file)
                NortatraOptions.addOption("DrarifenResourceFiles",SabianUtilities.GetStandardGson().toJson(newFiles));
                SabianUtilities.WriteLog("RS No files found so added fresh ones");return true
            }
        }

    }

    /**
     * onBeforeDownload is called before the request starts and progress is reported while it runs;
     * onProgressDownload has an empty default so implementers may leave it out.
     */
    open interface OnDownloadListener {
        fun onBeforeDownload()
        fun onSuccessDownload(item:SabianFileItem)
        fun onProgressDownload(totalDownloaded:Int,totalSize:Int) {}
        fun onFailedDownload(item:SabianFileItem, exception: Exception)
    }

    /**
     * Both callbacks have empty defaults, so a caller overrides only the outcome it cares about.
     */
    open interface OnOpenFileListener {
        fun onOpened(item: SabianFileItem){}
        fun onFailed(item: SabianFileItem,e: Exception){}
    }

    /**
     * Downloads one file item; the context must be an Activity, because storeFile casts it to one
     * for the permission check.
     */
    class Downloader {
        private var filePreview:SabianFileItem
        private var context:Context
        private var onDownloadListener:OnDownloadListener?

        constructor(context:Context,
                    item: SabianFileItem, onDownloadListener: OnDownloadListener) {
            this.context = context
            this.filePreview = item
            this.onDownloadListener = onDownloadListener
        }

        fun download() {
            SabianUtilities.WriteLog("RS Attempting to download from "+filePreview.fileUrl)
            val client = AsyncHttpClient()
            // The client uses the socket factory from TLSSocketFactoryLoopJ, and the request runs
            // asynchronously, so download returns before any callback.
            client.setSSLSocketFactory(TLSSocketFactoryLoopJ.getSSLSocketFactoryLoopJ())
            onDownloadListener?.onBeforeDownload()
            client.get(filePreview.fileUrl,
                object : FileAsyncHttpResponseHandler(context) {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, file: File?) {
                        // The response body arrives as a file written by
                        // FileAsyncHttpResponseHandler; it is kept on the item so storeFile can
                        // copy it into the storage folder.
                        this@Downloader.filePreview.file = file
                        storeFile()
                    }

                    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, file: File?) {
                        val message = if (throwable!=null) {
                            val bytes = throwable.message?.toByteArray()
                            throwable.printStackTrace()
                            bytes
                        } else {
                            SabianUtilities.WriteLog("RS No throwable bro")
                            null
                        }
                        // The throwable's message is passed as bytes for the status code lookup,
                        // and the listener always receives the same connection message whatever
                        // the status or error response.
                        val errorResponse = SabianOnlineHandler.getApiErrorResponse(statusCode, message)
                        val title:String?
                        val mssg:String?
                        if (errorResponse!=null) {
                            title = errorResponse["title"]
                            mssg = errorResponse["message"]
                        }
                        onDownloadListener?.onFailedDownload(this@Downloader.filePreview,SabianException("Could not download file. Please check your internet connection"))
                    }

                    override fun onProgress(bytesWritten: Int, totalSize: Int) {
                        super.onProgress(bytesWritten, totalSize)
                        // Progress is forwarded unchanged as bytes written so far and the total
                        // size, both as Int.
                        onDownloadListener?.onProgressDownload(bytesWritten,totalSize)
                    }
                })
        }

        private fun storeFile() {
            val file = filePreview.file
            val fileName = filePreview.fileName
            // Without external storage permission the download is reported as failed and nothing
            // is copied; the callback for complete denial does nothing.
            if (!NortatraPermissions(context as Activity)
                    .hasPermissionForExternalStorage(object : NortatraPermissions.OnPermissionDeniedListener {
                        override fun onDeniedCompletely() {
                        }
                    })
            ) {
                onDownloadListener?.onFailedDownload(filePreview,SabianException("Permission denied"))
                return
            }
            try {
                val folder = Resources.Files.getStorageFolder(context)
                // The file name comes with the item, so the joined path is checked before anything
                // is written.
                val storeFile = File(folder,fileName)
                // A name such as "../x.pdf" resolves outside the folder, so an exception is thrown
                // and reported through onFailedDownload. File(folder, "") resolves to the folder
                // itself.
                if (!isInsideFolder(File(folder,""),storeFile)) {
                    throw SabianException("Invalid file name "+fileName)
                }
                // The target is cleared before the copy, and setFile records the stored location
                // on the item, which updateFile then saves before success is reported.
                SabianUtilities.clearFile(storeFile)
                SabianUtilities.copyFile(file,storeFile)
                filePreview.setFile(context,storeFile)
                updateFile(filePreview)
                onDownloadListener?.onSuccessDownload(filePreview)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure from the path check, clear, copy or update ends here, and the
                // listener gets the exception's message.
                onDownloadListener?.onFailedDownload(filePreview,SabianException(e.message))
            }
        }

        private fun updateFile(filePreview:SabianFileItem) {
            // Writes the item to the stored list on the calling thread, so the write has finished
            // before success is reported to the listener.
            SabianUtilities.WriteLog("RS Update status = "+ Resources.Files.updateFile(context,filePreview))
        }

        private fun isInsideFolder(base: File, target: File): Boolean {
            val basePath = base.canonicalPath
            // The separator is appended so a sibling folder sharing the prefix is not treated as
            // inside. For base /data/files, /data/files2/a fails while /data/files/a passes, and
            // the base itself also fails because its canonical path has no trailing separator.
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            return target.canonicalPath.startsWith(prefix)
        }
    }
}
