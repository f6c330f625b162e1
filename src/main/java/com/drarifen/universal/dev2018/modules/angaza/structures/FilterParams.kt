package com.drarifen.universal.dev2018.modules.angaza.structures

/**
 * The choices made in the filters modal; null, empty or "Select All" filters nothing.
 */
class FilterParams {
    /**
     * All start as null, so any field left unset filters nothing.
     */
    var selectedCounty: String? = null
    var selectedSubCounty: String? = null
    var selectedSite: String? = null
    var selectedVillage: String? = null
    var selectedLandmark: String? = null
    var selectedRepossession: String? = null
    var selectedDaysDisabled: String? = null
}
