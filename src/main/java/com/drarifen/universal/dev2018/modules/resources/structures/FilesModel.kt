package com.drarifen.universal.dev2018.modules.resources.structures

import com.drarifen.universal.dev2018.adapters.files.SabianFileItem

/**
 * The resource file list, as the server sends it and as it is stored in the option
 * DrarifenResourceFiles.
 */
class FilesModel {
    var title: String? = null
    var ID: Long = 0
    /**
     * Starts empty, so a file list with no files yields no items.
     */
    var files: Array<SabianFileItem> = arrayOf()
}
