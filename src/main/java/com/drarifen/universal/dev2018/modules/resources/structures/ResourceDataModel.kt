package com.drarifen.universal.dev2018.modules.resources.structures

/**
 * The resources part of the data download response (and of the user data JSON).
 */
class ResourceDataModel {
    /**
     * Null when the response carries no resources part.
     */
    var files: FilesModel? = null
}
