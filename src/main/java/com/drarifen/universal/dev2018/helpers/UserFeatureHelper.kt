package com.drarifen.universal.dev2018.helpers

import com.nortatra.uwanjani20.structures.SabianCap
import com.nortatra.uwanjani20.structures.SabianUserFeature

/**
 * List of features that support this application. It is also used to track the capabilities that a
 * specific feature has been allowed to do
 */

const val OPTION_KEY_FEATURES: String =                 "USER_FEATURES"
/**
 * The constant name and its stored value differ; the value is what gets saved and compared.
 */
const val FEATURE_WORK_SCHEDULER: String =              "AUTO_CHECKOUT_FEATURE"
const val FEATURE_SUPERVISOR: String =                  "SUPERVISOR_FEATURE"
const val FEATURE_RESOURCES: String =                   "RESOURCES_FEATURE"
const val FEATURE_GALLERY_OPTION: String =              "PHOTO_GALLERY_FEATURE"
const val FEATURE_USER_SESSION_TRACKER: String =        "USER_SESSION_TRACKER"
const val FEATURE_ANGAZA: String =                      "ANGAZA"
const val FEATURE_MTN: String =                         "MTN"
const val FEATURE_TOYOTA: String =                      "TOYOTA"
const val FEATURE_MUST_CHECK_IN: String =               "MUST_CHECK_IN_FEATURE"
const val FEATURE_ATTENDANCE_PHOTO: String =            "PHOTO_ATTENDANCE_FEATURE"
const val FEATURE_LOCATION_TRACK: String =              "LOCATION_TRACK_FEATURE"

/**
 * Helper method to register a new user feature so that it can be added to the list, tracked and
 * used in other places where the feature exists
 * @param name User feature name
 * @param feature Default user feature object that has been implemented
 * @return Whether registering was successful or not
 */
fun registerUserFeature(name: String, feature: SabianUserFeature): Boolean = UserFeatureHelper.addUserFeature(name, feature)

/**
 * Same as registerUserFeature but goes through addDefaultUserFeature.
 */
fun registerDefaultUserFeature(name: String, feature: SabianUserFeature): Boolean = UserFeatureHelper.addDefaultUserFeature(name, feature)

/**
 * Helper method to add a user feature to the list
 * @param name User feature name
 * @param title Title of the feature to maybe appear on the list or displayed to the user
 * @return Returns the newly added feature with default settings. This should not be used later
 *  as only a reference to fetch an existing feature
 */
fun registerUserFeature(name: String, title: String): SabianUserFeature? {
    val temp = SabianUserFeature(name, title)
    // Returns null when the helper refuses the name, so callers can tell a failed registration
    // apart.
    if (!registerUserFeature(name, temp)) return null
    return temp
}

/**
 * Builds a feature with the given title and registers it as a default; null when that fails.
 */
fun registerDefaultUserFeature(name: String, title: String): SabianUserFeature? {
    val temp = SabianUserFeature(name, title)
    if (!registerDefaultUserFeature(name, temp)) return null
    return temp
}

/**
 * Register the capability of a user feature
 * @param role User feature name
 * @param cap Capability object to be added
 * @return Whether or not registering was successful
 */
fun registerUserFeatureCapability(role: String, cap: SabianCap): Boolean {
    val feature: SabianUserFeature? = UserFeatureHelper.getUserFeature(role)
    // A null from addCapability is treated as failure as well as a missing feature.
    if (feature == null || feature.addCapability(cap) == null) {
        // Both failure cases leave the same message, so it does not say which one happened.
        UserFeatureHelper.lastErrorMessage = "User role does not exist"
        return false
    }
    return true
}

/**
 * Shortcut to the helper's lookup; null when no feature has that name.
 */
fun getUserFeature(name: String): SabianUserFeature? = UserFeatureHelper.getUserFeature(name)
