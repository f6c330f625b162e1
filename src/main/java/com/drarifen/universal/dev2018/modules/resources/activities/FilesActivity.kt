/*
 * Lists resource files in a RecyclerView, fetching them from the server when a network is
 * available and otherwise showing whatever FilesHelper already holds. onCreate wires HomeAdapter
 * to fileList and calls load(); FilesLoader chooses the online or offline path, and the online
 * path parses the response into a FilesModel that FileStoreHandler stores through FilesHelper in
 * the background before showFiles reads it back. allFiles keeps the full set while fileList holds
 * what the search currently shows. Tapping a file tries to open it and falls back to a
 * permission-checked download with a progress modal.
 */
package com.drarifen.universal.dev2018.modules.resources.activities

import com.drarifen.universal.dev2018.DrarifenConfig

import android.app.SearchManager
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.widget.LinearLayout
import android.widget.SearchView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.DrarifenActivity
import com.drarifen.universal.dev2018.adapters.files.SabianFileItem
import com.drarifen.universal.dev2018.adapters.home.HomeAdapter
import com.drarifen.universal.dev2018.controls.modal.SabianProgressModal
import com.drarifen.universal.dev2018.modules.resources.helpers.FilesHelper
import com.drarifen.universal.dev2018.modules.resources.structures.FilesModel
import com.drarifen.universal.dev2018.operations.NortatraPermissions
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.regex.Pattern

class FilesActivity : DrarifenActivity(), SearchView.OnQueryTextListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.resources_activity_files)
        // FilesHelper is initialised before load() so the offline path and showFiles can read from
        // it; it is initialised again before storing and before opening.
        FilesHelper.init(applicationContext)

        mainContainer = findViewById<LinearLayout>(R.id.ll_ToyotaFilesListContainer)

        // The adapter is given the fileList object itself, so clearing or adding to fileList and
        // then notifying refreshes the list; assigning a new list to fileList would leave the
        // adapter on the old one.
        adapter=HomeAdapter(fileList)

        val rclFilesList=findViewById<RecyclerView>(R.id.rcl_ToyotaFilesList)
        rclFilesList.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.sabian_list_divider)!!)
        rclFilesList.addItemDecoration(itemDecoration)
        rclFilesList.adapter=adapter



        // Runs last so that the adapter exists when showFiles notifies it.
        load()
    }

    private var adapter: HomeAdapter? = null
    /**
     * The visible list, which search() rebuilds from allFiles.
     */
    var fileList = ArrayList<Any>()


    /**
     * Both lists are refilled from FilesHelper.getFiles(); a null model or a null or empty file
     * list shows a forced "No files found" error whose retry calls load() again.
     */
    private fun showFiles() {
        allFiles.clear()
        val files = FilesHelper.getFiles()
        if (files == null) {
            showError("0 results", "No files found", { load() }, true)
            SabianUtilities.WriteLog("TY Null files")
            return
        }
        fileList.clear()
        val loadedFiles=files.files
        if (loadedFiles == null || loadedFiles.isEmpty()) {
            showError("0 results", "No files found", { load() }, true)
            SabianUtilities.WriteLog("TY Empty files")
            return
        }
        // Each item gets a listener that sends taps to openFile, so every shown item can open or
        // download itself.
        for (item in loadedFiles) {
            item.onFileClickListener = object : SabianFileItem.OnFileClickListener {
                override fun onClick(context: Context, item: SabianFileItem) {
                    openFile(item)
                }
            }
        }
        allFiles.addAll(loadedFiles)
        fileList.addAll(loadedFiles)
        adapter?.notifyDataSetChanged()
    }

    fun load() {
        FilesLoader().load()
    }

    /**
     * Each load() creates a new loader with its own params map, so no request state is kept
     * between loads.
     */
    inner class FilesLoader {

        private val params: HashMap<String, String> = HashMap()

        /**
         * Inside this lambda load() resolves to the loader's own load(), so a retry checks the
         * network again.
         */
        fun showError(title: String, message: String, isForce: Boolean = false) {
            this@FilesActivity.showError(title, message, {
                load()
            }, isForce)
        }

        fun hideError() {
            this@FilesActivity.hideError()
        }

        private fun prepareParams() {
            // With no current user, the nullable toString() sends the text "null" as the value.
            params["UserID"] = currentUser?.userID.toString()
            params["CompanyID"] = currentUser?.companyID.toString()
        }

        fun load() {
            if (SabianUtilities.IsNetworkOn(this@FilesActivity)) loadOnline() else loadOffline()
        }

        private fun loadOnline() {
            prepareParams()

            SabianOnlineHandler(
                    this@FilesActivity,
                    DrarifenConfig.URL_MODULES + "?action=resources&request=files",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                            hideError()
                            SabianUtilities.showLoadingDialog(this@FilesActivity, "Loading. Please wait")
                        }

                        override fun onSuccessLoad(response: String?) {

                            SabianUtilities.hideLoadingDialog()

                            try {
                                // Gson returns null for a null response, and that null reaches
                                // FileStoreHandler, which then reports no files. A parse exception
                                // shows a blocking error only when fileList is empty, so a list
                                // that is already shown stays usable.
                                val responseMap = SabianUtilities.GetStandardGson().fromJson(response, FilesModel::class.java)
                                FileStoreHandler().execute(responseMap)
                            } catch (e: Exception) {
                                showError("Error occurred", "Could not load files. Please try again", fileList.isEmpty())
                                SabianUtilities.WriteLog("RS : Error ${e.message}")
                                e.printStackTrace()
                            }
                        }

                        override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                            SabianUtilities.hideLoadingDialog()
                            // Both arguments are force-unwrapped, so a null title or message from
                            // the handler throws here.
                            showError(title!!, errorResponse!!, fileList.isEmpty())
                        }
                    })
                    .setParams(params)
                    .get()
        }

        private fun loadOffline() {
            showFiles()
        }
    }

    /**
     * Stores the parsed model off the main thread, then refreshes on the main thread from the
     * stored copy rather than from the response itself.
     */
    inner class FileStoreHandler : AsyncTask<FilesModel, Void, FilesModel>() {

        override fun onPreExecute() {
            super.onPreExecute()
            SabianUtilities.WriteLog("TY : Attempting to store files")
        }

        override fun doInBackground(vararg params: FilesModel?): FilesModel? {
            SabianUtilities.WriteLog("TY : Storing files offline")
            // The first argument may be null and is passed to storeFiles unchanged.
            val loadedFiles = params[0]
            FilesHelper.init(this@FilesActivity)
            FilesHelper.storeFiles(loadedFiles)
            return loadedFiles
        }

        override fun onPostExecute(result: FilesModel?) {
            super.onPostExecute(result)
            SabianUtilities.WriteLog("TY : Finished storing files")
            SabianUtilities.hideLoadingDialog()

            if (result != null) {
                showFiles()
            } else {
                showError("0 results", "No files found", { load() }, true)
                SabianUtilities.WriteLog("TY The files are null")
            }
        }
    }

    private var pb: SabianProgressModal? = null

    /**
     * Opening is tried first; only when FilesHelper reports failure does the file get downloaded.
     */
    private fun openFile(filePreview: SabianFileItem) {
        FilesHelper.init(this)
        FilesHelper.openFile(filePreview, object : FilesHelper.OnOpenFileListener {
            override fun onOpened(item: SabianFileItem) {
                super.onOpened(item)
                SabianUtilities.WriteLog("TY File has been opened")
            }

            override fun onFailed(item: SabianFileItem, e: Exception) {
                super.onFailed(item, e)
                SabianUtilities.WriteLog("TY Failed to open file. Will try to download ${e.message}")
                downloadFile(item)
            }
        })
    }



    private fun downloadFile(filePreview: SabianFileItem) {
        // Without storage permission the request is made and the method returns, so the user has
        // to tap the file again once permission is granted.
        val permissions = NortatraPermissions(this)

        if (!permissions.hasPermissionForExternalStorage(object : NortatraPermissions.OnPermissionDeniedListener {
                    override fun onDeniedCompletely() {
                        SabianUtilities.DisplayMessage(this@FilesActivity, "File access permission is required")
                    }
                })) {
            permissions.requestPermissionForExternalStorage()
            return
        }

        FilesHelper.Downloader(this, filePreview, object : FilesHelper.OnDownloadListener {
            override fun onBeforeDownload() {
                // A new modal is created for each download and kept in pb so the progress and
                // finish callbacks can update or dismiss it.
                pb = SabianProgressModal(this@FilesActivity)
                pb?.setMin(0)?.setMax(100)?.setTitle(filePreview.fileName)?.setProgressTitle("Downloading")
                pb?.setCancelable(false)
                pb?.show()
            }

            override fun onSuccessDownload(item: SabianFileItem) {
                pb?.dismiss()

                // The downloaded file is opened straight away through its type's click listener.
                item.type.onFileClickListener.onClick(this@FilesActivity, item)
                item.fileUriString = item.fileUriString
                item.fileUri = item.fileUri

                // indexOf depends on how SabianFileItem defines equality; when the item is not
                // found, the row is not refreshed.
                val i = fileList.indexOf(item)
                if (i > -1) {
                    fileList[i] = item
                    adapter?.notifyItemChanged(i)
                }
            }

            override fun onFailedDownload(item: SabianFileItem, exception: Exception) {
                pb?.dismiss()
                SabianUtilities.DisplayMessage(this@FilesActivity, exception.message)
            }

            override fun onProgressDownload(totalDownloaded: Int, totalSize: Int) {
                super.onProgressDownload(totalDownloaded, totalSize)
                var progress = -1.0
                // Multiplying by 1.0 first avoids integer division: 250 of 1000 gives 25.0, shown
                // as 25%. An unknown size of 0 leaves the progress at -1.
                if (totalSize > 0) progress = 1.0 * totalDownloaded / totalSize * 100
                pb?.setProgress(progress.toInt())
                pb?.setProgressTitle("Downloading : ${progress.toInt()}%")
            }
        }).download()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toyota_follow_up_menu, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        // Both submitting and typing filter the list through search().
        searchView.setOnQueryTextListener(this)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * The full list from the last showFiles, used as the source for every search.
     */
    private val allFiles=ArrayList<SabianFileItem>()

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null query becomes an empty string, and the pattern ".*.*" built from it matches every
        // item, which restores the full list.
        search(query ?: "")
        return true
    }

    override fun onQueryTextChange(query: String?): Boolean {
        search(query ?: "")
        return true
    }

    private fun search(s: String) {
        fileList.clear()
        for (item in allFiles) {
            // Pattern.quote makes the query literal, so typing "a.b" matches only the text "a.b".
            // The surrounding ".*" with matches() turns this into a case-insensitive contains
            // test.
            val pattern = Pattern.compile(".*${Pattern.quote(s)}.*", Pattern.CASE_INSENSITIVE)

            // A file matches when any of its name or modification dates contains the query
            var fileMatch = false
            val matchingFields = arrayOf(
                    item.fileName ?: "",
                    item.lastModified ?: "",
                    item.lastDateModified?.toString("dd EE MMMM YYYY") ?: "")

            // The loop stops scanning fields once one has matched.
            for (matchingField in matchingFields) if (!fileMatch && pattern.matcher(matchingField).matches()) fileMatch = true else if (fileMatch) break
            if (fileMatch) {
                fileList.add(item)
            }
        }

        // When nothing matches, a forced error with an empty retry action is shown; any match
        // hides it.
        if (fileList.isEmpty()) showError("0 results found", "No result match your criteria", {}, true, "") else hideError()

        adapter!!.notifyDataSetChanged()
    }
}
