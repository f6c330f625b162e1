/*
 * Keeps a registry of named user features, each of which may carry init and de-init actions, and
 * decides which of them run for the current user. init creates the registry, calls
 * DrarifenMobilityFeature.load, registers the built-in features and then runs the init action of
 * every default feature and of every feature named in the USER_FEATURES option. deInit runs
 * de-init actions only for the features named in that option. The top-level register and get
 * functions delegate to the companion, whose lateinit collections exist only after init, so
 * calling those functions earlier throws. lastErrorMessage holds the reason for a failed
 * registration.
 */
package com.drarifen.universal.dev2018.helpers

import android.content.Context

import com.drarifen.universal.dev2018.features.defaultFeatures.DrarifenMobilityFeature
import com.drarifen.universal.dev2018.features.DrarifenAttendancePhotoFeature
import com.drarifen.universal.dev2018.features.DrarifenCheckInMustFeature
import com.drarifen.universal.dev2018.features.DrarifenLocationTrackFeature
import com.drarifen.universal.dev2018.features.DrarifenPhotoGalleryFeature
import com.drarifen.universal.dev2018.features.DrarifenUserSessionFeature
import com.drarifen.universal.dev2018.features.workScheduler.DrarifenWorkSchedulerFeature
import com.drarifen.universal.dev2018.modules.angaza.Angaza
import com.drarifen.universal.dev2018.modules.mtn.MTN
import com.drarifen.universal.dev2018.modules.resources.DrarifenResourcesFeature
import com.drarifen.universal.dev2018.modules.supervisor.Supervisor
import com.drarifen.universal.dev2018.modules.toyota.Toyota
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import com.nortatra.uwanjani20.structures.SabianCap
import com.nortatra.uwanjani20.structures.SabianUserFeature

/**
 * List of features that support this application. It is also used to track the capabilities that a
 * specific feature has been allowed to do
 */

const val OPTION_KEY_FEATURES: String =                 "USER_FEATURES"
/**
 * Feature keys. initUserFeature repeats these strings as literals, and the load functions read the
 * option under the same string as OPTION_KEY_FEATURES, so a renamed key must change in both places
 * to keep matching.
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
 * Besides registering, records the name as a default feature, which loadUserFeatures starts even
 * when the USER_FEATURES option does not list it.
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
    // Returns the new feature so callers can chain its init and de-init actions; null comes back
    // only when registration fails, which cannot happen with the default update flag once init has
    // created the registry.
    val temp = SabianUserFeature(name, title)
    if (!registerUserFeature(name, temp)) return null
    return temp
}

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
    // Fails with the same message whether the feature is missing or addCapability returns null.
    val feature: SabianUserFeature? = UserFeatureHelper.getUserFeature(role)
    if (feature == null || feature.addCapability(cap) == null) {
        UserFeatureHelper.lastErrorMessage = "User role does not exist"
        return false
    }
    return true
}

fun getUserFeature(name: String): SabianUserFeature? = UserFeatureHelper.getUserFeature(name)

/**
 * Handles the Registering of User Features
 */
class UserFeatureHelper {

    companion object {

        /**
         * All the roles available
         */
        @JvmStatic
        lateinit var userRoles: LinkedHashMap<String, SabianUserFeature>

        /**
         * Set only by failed registrations; nothing here clears it on success, so it can hold an
         * old message.
         */
        @JvmStatic
        var lastErrorMessage: String? = null

        @JvmStatic
        var context: Context? = null

        /**
         * All the default features available
         */
        @JvmStatic
        lateinit var defaultFeatures: ArrayList<String>

        @JvmStatic
        var hasInitialized = false

        @JvmStatic
        fun init(context: Context, refresh: Boolean = false) {
            // A refresh rebuilds the registry from scratch, which discards features registered
            // since the last init.
            if (refresh) {
                hasInitialized = false
            }
            if (hasInitialized) {
                SabianUtilities.WriteLog("User types have already been initialized")
                return
            }
            this.context = context

            // The new collections must exist before the loaders below, because every registration
            // writes into them.
            userRoles = LinkedHashMap()
            defaultFeatures = ArrayList()
            /* Load default features */
            DrarifenMobilityFeature.load(context)
            // Runs after DrarifenMobilityFeature.load, so a built-in feature with the same name
            // replaces an earlier entry.
            initUserFeature()

            initUserCaps()
            this.loadUserFeatures()

            // Set only after every init action has returned; an exception anywhere above leaves it
            // false, so the next call tries again.
            this.hasInitialized = true
        }

        /**
         * Does not reset hasInitialized, so a later init without refresh returns early and does
         * not start the de-initialized features again.
         */
        @JvmStatic
        fun deInit(context: Context) {
            this.context = context
            unLoadUserFeatures()
        }

        /**
         * Define all the features to be loaded
         */
        @JvmStatic
        fun initUserFeature() {
            // Each name equals one of the FEATURE_ constants above, which is what lets the
            // USER_FEATURES option select it.
            registerUserFeature("TOYOTA", "FEATURE TOYOTA")?.setInitAtion { context ->
                Toyota.init(context)
            }?.setDeInitAtion { context ->
                Toyota.deInit(context)
            }

            registerUserFeature("ANGAZA", "FEATURE ANGAZA")?.setInitAtion { context ->
                Angaza.init(context)
            }?.setDeInitAtion { context ->
                Angaza.deInit(context)
            }

            registerUserFeature("MTN", "FEATURE MTN")?.setInitAtion { context ->
                MTN.init(context)
            }?.setDeInitAtion { context ->
                MTN.deInit(context)
            }

            registerUserFeature("SUPERVISOR_FEATURE", "FEATURE SUPERVISOR")?.setInitAtion { context ->
                Supervisor.init(context)
            }?.setDeInitAtion { context ->
                Supervisor.deInit(context)
            }

            registerUserFeature("MUST_CHECK_IN_FEATURE", "FEATURE MUST CHECK IN")?.setInitAtion { context ->
                DrarifenCheckInMustFeature.init(context)
            }?.setDeInitAtion { context ->
                DrarifenCheckInMustFeature.deInit(context)
            }

            registerUserFeature("AUTO_CHECKOUT_FEATURE", "FEATURE AUTO CHECKOUT")?.setInitAtion { context ->
                DrarifenWorkSchedulerFeature.init(context)
            }?.setDeInitAtion { context ->
                DrarifenWorkSchedulerFeature.deInit(context)
            }

            registerUserFeature("LOCATION_TRACK_FEATURE", "FEATURE LOCATION TRACK")?.setInitAtion { context ->
                DrarifenLocationTrackFeature.init(context)
            }?.setDeInitAtion { context ->
                DrarifenLocationTrackFeature.deInit(context)
            }

            registerUserFeature("PHOTO_GALLERY_FEATURE", "FEATURE GALLERY OPTION")?.setInitAtion { context ->
                DrarifenPhotoGalleryFeature.init(context)
            }?.setDeInitAtion { context ->
                DrarifenPhotoGalleryFeature.deInit(context)
            }

            registerUserFeature("PHOTO_ATTENDANCE_FEATURE", "FEATURE ATTENDANCE PHOTO")?.setInitAtion { context ->
                DrarifenAttendancePhotoFeature.init(context)
            }?.setDeInitAtion { context ->
                DrarifenAttendancePhotoFeature.deInit(context)
            }

            registerUserFeature("USER_SESSION_TRACKER", "FEATURE USER SESSION TRACKER")?.setInitAtion { context ->
                DrarifenUserSessionFeature.init(context)
            }?.setDeInitAtion { context ->
                DrarifenUserSessionFeature.deInit(context)
            }

            registerUserFeature("RESOURCES_FEATURE", "FEATURE RESOURCES")?.setInitAtion { context ->
                DrarifenResourcesFeature.init(context)
            }?.setDeInitAtion { context ->
                DrarifenResourcesFeature.deInit(context)
            }
        }

        @JvmStatic
        fun initUserCaps() {
            /* TODO Create or initiaze latest user capabilities */
        }

        @JvmStatic
        fun addUserFeature(name: String, userFeature: SabianUserFeature, updateIfExists: Boolean = true): Boolean {
            // With updateIfExists false, the call can only replace an existing entry: an unknown
            // name fails and sets lastErrorMessage. With true, it always stores the feature and
            // returns true.
            if (!updateIfExists) {
                if (!userRoles.containsKey(name)) {
                    lastErrorMessage = "User role does not exist"
                    return false
                }
            }
            userRoles[name] = userFeature
            return true
        }

        @JvmStatic
        fun addDefaultUserFeature(name: String, userFeature: SabianUserFeature, updateIfExists: Boolean = true): Boolean {
            // The name is recorded as a default even if the call below then fails.
            if (!defaultFeatures.contains(name)) {
                defaultFeatures.add(name)
            }
            return addUserFeature(name, userFeature, updateIfExists)
        }

        @JvmStatic
        fun getUserFeature(name: String): SabianUserFeature? {
            return userRoles[name]
        }

        /**
         * Load all the capabilities and the Features
         */
        @JvmStatic
        private fun loadUserFeatures() {
            val inUseUserRoles = HashMap<String, SabianUserFeature>()
            // The option is expected to be a JSON array of feature names, for example
            // ["MTN","FOO"].
            val roles = NortatraOptions.getOption("USER_FEATURES")
            if (roles != null) {
                val names = SabianUtilities.GetStandardGson().fromJson(roles, Array<String>::class.java)
                // Names without a registered feature are dropped, so with the example above only
                // MTN is kept.
                val feature = userRoles.filterKeys { names.contains(it) }
                inUseUserRoles.putAll(feature)

                SabianUtilities.WriteLog("Total active features ${feature.size}")
            }

            val defaultUserRoles = userRoles.filterKeys { defaultFeatures.contains(it) }
            SabianUtilities.WriteLog("Total default active features ${defaultUserRoles.size}")
            // A feature that is both listed in the option and marked as default appears once in
            // the map, so its init action runs once.
            inUseUserRoles.putAll(defaultUserRoles)

            // HashMap iteration order is not defined, so features must not rely on being
            // initialized in registration order.
            for (roleName in inUseUserRoles) {
                val feature = roleName.value
                val initAction = feature.initAction
                if (initAction != null) {
                    initAction(context!!)
                }
            }
        }

        @JvmStatic
        private fun unLoadUserFeatures() {
            val roles = NortatraOptions.getOption("USER_FEATURES")
            if (roles == null) {
                return
            }

            val names = SabianUtilities.GetStandardGson().fromJson(roles, Array<String>::class.java)
            // Only features listed in the option are selected; default features outside the option
            // keep running, and when the option is missing nothing is undone.
            val inUseUserRoles = userRoles.filterKeys { names.contains(it) }
            for (roleName in inUseUserRoles) {
                val feature = roleName.value
                val initAction = feature.deInitAction
                if (initAction != null) {
                    initAction(context!!)
                }
            }
            // The count covers every selected feature, including those without a de-init action.
            SabianUtilities.WriteLog("Total in active roles ${inUseUserRoles.size}")
        }

    }
}
