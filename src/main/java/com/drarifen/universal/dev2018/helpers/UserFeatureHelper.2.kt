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
import com.nortatra.uwanjani20.structures.SabianUserFeature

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
         * Set only by addUserFeature on rejection and never cleared on success.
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
            // A refresh forces the whole setup to run again, rebuilding both collections and
            // calling every init action a second time.
            if (refresh) {
                hasInitialized = false
            }
            if (hasInitialized) {
                SabianUtilities.WriteLog("User types have already been initialized")
                return
            }
            this.context = context

            // These collections are replaced before any registration, so features registered by an
            // earlier init are dropped on refresh.
            userRoles = LinkedHashMap()
            defaultFeatures = ArrayList()
            /* Load default features */
            DrarifenMobilityFeature.load(context)
            // Registration must happen before loadUserFeatures, which selects only from what is in
            // userRoles at that point.
            initUserFeature()

            initUserCaps()
            this.loadUserFeatures()

            // Set only after every init action returns; if one throws, a later init repeats the
            // whole setup.
            this.hasInitialized = true
        }

        @JvmStatic
        fun deInit(context: Context) {
            // deInit does not clear hasInitialized, so a later init without refresh returns early
            // and features stay unloaded.
            this.context = context
            unLoadUserFeatures()
        }

        /**
         * Define all the features to be loaded
         */
        @JvmStatic
        fun initUserFeature() {
            // The safe calls skip attaching actions when registerUserFeature returns null, leaving
            // that feature unregistered silently.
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
            // With updateIfExists false, this only replaces an existing entry and rejects a new
            // name, setting lastErrorMessage and returning false.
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
            // The name is recorded as default even when addUserFeature then rejects it, so the
            // list can hold names that have no feature.
            if (!defaultFeatures.contains(name)) {
                defaultFeatures.add(name)
            }
            return addUserFeature(name, userFeature, updateIfExists)
        }

        @JvmStatic
        fun getUserFeature(name: String): SabianUserFeature? {
            // Null when the name was never registered or init has not run.
            return userRoles[name]
        }

        /**
         * Load all the capabilities and the Features
         */
        @JvmStatic
        private fun loadUserFeatures() {
            val inUseUserRoles = HashMap<String, SabianUserFeature>()
            val roles = NortatraOptions.getOption("USER_FEATURES")
            if (roles != null) {
                // The option is a JSON array of feature names, e.g. ["MTN","SUPERVISOR_FEATURE"].
                // Names with no registered feature are ignored by the key filter.
                val names = SabianUtilities.GetStandardGson().fromJson(roles, Array<String>::class.java)
                val feature = userRoles.filterKeys { names.contains(it) }
                inUseUserRoles.putAll(feature)

                SabianUtilities.WriteLog("Total active features ${feature.size}")
            }

            // Default features are added after the option list, so a name present in both is
            // initialised once, since keys collapse in the map. Defaults load even when the option
            // is absent.
            val defaultUserRoles = userRoles.filterKeys { defaultFeatures.contains(it) }
            SabianUtilities.WriteLog("Total default active features ${defaultUserRoles.size}")
            inUseUserRoles.putAll(defaultUserRoles)

            // HashMap iteration order is unspecified, so init actions need not run in registration
            // order; a feature whose init depends on another running first cannot rely on it.
            for (roleName in inUseUserRoles) {
                val feature = roleName.value
                val initAction = feature.initAction
                if (initAction != null) {
                    // Requires init to have set context first, otherwise this throws.
                    initAction(context!!)
                }
            }
        }

        @JvmStatic
        private fun unLoadUserFeatures() {
            // Only features named in the option are de-initialised; default features are not torn
            // down here, and with no option nothing is unloaded.
            val roles = NortatraOptions.getOption("USER_FEATURES")
            if (roles == null) {
                return
            }

            val names = SabianUtilities.GetStandardGson().fromJson(roles, Array<String>::class.java)
            val inUseUserRoles = userRoles.filterKeys { names.contains(it) }
            for (roleName in inUseUserRoles) {
                val feature = roleName.value
                val initAction = feature.deInitAction
                if (initAction != null) {
                    initAction(context!!)
                }
            }
            SabianUtilities.WriteLog("Total in active roles ${inUseUserRoles.size}")
        }

    }
}
