/*
 * Gives other code access to the resource files area: a storage folder under the media directory
 * and the stored file list. getStorageFolder prepares NortatraSystem with the context, then builds
 * the Resources folder path and creates the folder when it is missing. getFiles and updateFile
 * initialise FilesHelper with the context on every call and pass its results straight through.
 */
package com.drarifen.universal.dev2018.modules.resources

import android.content.Context
import com.drarifen.universal.dev2018.adapters.files.SabianFileItem
import com.drarifen.universal.dev2018.modules.resources.helpers.FilesHelper
import com.drarifen.universal.dev2018.modules.resources.structures.FilesModel
import com.drarifen.universal.dev2018.operations.NortatraSystem
import java.io.File

class Resources {

    class Files {

        companion object {

            private const val STORAGE_FOLDER_NAME: String = "Resources"
            const val FILES_KEY = "DrarifenResourceFiles"
            private val folder: File? = null

            @JvmStatic fun getStorageFolder(context: Context): File {

                // Return cached folder
                if (folder != null) return folder!!

                // Resources folder has not been created
                // So, create it
                NortatraSystem.init(context)
                // NortatraSystem is initialised first because its media path is read here; the
                // folder name is appended directly, so that path must end with a separator, and
                // the result ends in Resources/.
                val pathName: String = NortatraSystem.getMediaDirectoryPath() + STORAGE_FOLDER_NAME + "/"
                val file: File = File(pathName)
                // mkdir creates only the last folder and its result is not checked, so the
                // returned File may not exist if creation fails.
                if (!file.exists()) file.mkdir()
                return file
            }

            @JvmStatic fun getFiles(context: Context): FilesModel?  {
                FilesHelper.init(context)
                // May be null, so callers must handle a missing file list.
                return FilesHelper.getFiles()
            }

            @JvmStatic fun updateFile(context: Context, file: SabianFileItem): Boolean {
                FilesHelper.init(context)
                // Returns FilesHelper's own success flag for the update.
                return FilesHelper.updateFile(file)
            }
        }
    }
}
