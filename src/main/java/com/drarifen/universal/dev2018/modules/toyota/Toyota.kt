/*
 * Registers a fixed set of observers on app-wide action observables, subscribes the current user
 * to a per-user Firebase messaging topic, and classifies surveys and questions using keyword and
 * ID lists read from options. init stores the context, builds the observable-to-observers map,
 * initializes and attaches each observer, starts ClientFollowUpObserver and then subscribes.
 * deInit walks the same map to detach everything and unsubscribes, so it depends on init having
 * built the map first. Surveys parses JSON options on every call, falling back to built-in
 * keywords or to empty ID arrays when an option is missing or unparsable.
 */
package com.drarifen.universal.dev2018.modules.toyota

import android.content.Context
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.modules.toyota.observers.BroadcastersObserver
import com.drarifen.universal.dev2018.modules.toyota.observers.ClientFollowUpObserver
import com.drarifen.universal.dev2018.modules.toyota.observers.DataDownloadObserver
import com.drarifen.universal.dev2018.modules.toyota.observers.DueDateQuestionObserver
import com.drarifen.universal.dev2018.modules.toyota.observers.MainActivityLoadObserver
import com.drarifen.universal.dev2018.modules.toyota.observers.MenuInflaterLoadObserver
import com.drarifen.universal.dev2018.modules.toyota.observers.OfflineDataListDetector
import com.drarifen.universal.dev2018.modules.toyota.observers.OfflineDataSyncDetector
import com.drarifen.universal.dev2018.modules.toyota.observers.ReminderObserver
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.regex.Pattern

class Toyota {
    companion object {
        @JvmStatic
        private var context : Context? = null

        /**
         * Null until init runs. While it is null, deInitObservers detaches none of these
         * observers. Observables keep their insertion order as keys.
         */
        @JvmStatic
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null

        @JvmStatic
        fun init(context: Context) {
            Toyota.context = context

            // Observers are attached before the topic subscription. deInit keeps the same order
            // for teardown.
            initObservers(context)
            Firebase.subscribe(context)
        }

        @JvmStatic
        fun deInit(context: Context) {
            // Only the observers in the map from the most recent init are deinitialized and
            // detached here.
            deInitObservers(context)
            Firebase.unSubscribe(context)
        }

        @JvmStatic
        private fun initObservers(context: Context) {
            // Each of the eight actions gets exactly one observer. linkedMapOf keeps this listing
            // order, so registration follows it.
            observersList = linkedMapOf(
                Pair(ActionHelpers.getActionSurveySubmit(), arrayOf(DueDateQuestionObserver())),
                Pair(ActionHelpers.getActionOfflineDataSubmit(), arrayOf(OfflineDataSyncDetector())),
                Pair(ActionHelpers.getActionOfflineDataListLoad(), arrayOf(OfflineDataListDetector())),
                Pair(ActionHelpers.getActionMainActivityLoad(), arrayOf(MainActivityLoadObserver())),
                Pair(ActionHelpers.getActionInflaterMenuLoad(), arrayOf(MenuInflaterLoadObserver())),
                Pair(ActionHelpers.getActionDataDownload(), arrayOf(DataDownloadObserver())),
                Pair(ActionHelpers.getActionGlobalReceiversLoad(), arrayOf(BroadcastersObserver())),
                Pair(ActionHelpers.getActionReminder(), arrayOf(ReminderObserver())))

            observersList?.forEach { (key, value) ->
                value.forEach {
                    // The observer receives its context before it is attached, so it is ready
                    // before any notification can reach it.
                    it.init(context)
                    key.addObserver(it) }
            }

            // This observer is started through its own static init and is not attached to any
            // observable in this map.
            ClientFollowUpObserver.init(context)
        }

        @JvmStatic
        private fun deInitObservers(context: Context) {
            observersList?.forEach { (key, value) ->
                value.forEach {
                    // Mirrors initObservers: the observer is deinitialized first and then removed
                    // from its observable.
                    it.deInit(context)
                    key.deleteObserver(it) }
            }

            ClientFollowUpObserver.deInit(context)
        }
    }

    class Surveys {
        companion object {
            @JvmStatic
            fun isARegistrationSurvey(context: Context, survey: SabianSurvey) : Boolean {
                // Each key is escaped and wrapped in ".*", and matching ignores case, so this is a
                // substring test. For example, "New Registration Form" matches the default key
                // "registration". Because "." does not match line terminators by default, a name
                // containing a newline does not match.
                return getNewRegistrationDetectorSearch(context).any {
                    val pattern = Pattern.compile(".*" + SabianUtilities.escapeSpecialRegexChars(it) + ".*", Pattern.CASE_INSENSITIVE)
                    pattern.matcher(survey.name).matches()
                }
            }

            @JvmStatic
            fun isAPhysicalFollowUpSurvey(context: Context, survey: SabianSurvey) : Boolean {
                // Same substring test with follow-up keys. "Follow-Up Visit" matches the default
                // "follow-up", but "Followup" matches neither default key.
                return getPhysicalFollowUpSurveyDetectorSearch(context).any {
                    val pattern = Pattern.compile(".*" + SabianUtilities.escapeSpecialRegexChars(it) + ".*", Pattern.CASE_INSENSITIVE)
                    pattern.matcher(survey.name).matches()
                }
            }

            @JvmStatic
            fun getNewRegistrationDetectorSearch(context: Context) : Array<String> {
                // Falls back to the built-in keys when the option is missing or invalid, or when
                // the parsed object has a null field for this list.
                return getKeySearch(context)?.registrationSurvey ?: arrayOf("registration", "register")
            }

            @JvmStatic
            fun getPhysicalFollowUpSurveyDetectorSearch(context: Context) : Array<String> {
                return getKeySearch(context)?.followUpSurvey ?: arrayOf("follow up", "follow-up")
            }

            @JvmStatic
            fun getTelephoneQuestionDetectorSearch(context: Context) : Array<String> {
                return getKeySearch(context)?.telephone ?: arrayOf("telephone", "mobile", "phone")
            }

            @JvmStatic
            fun getRemarksDetectorSearch(context: Context) : Array<String> {
                return getKeySearch(context)?.remarks ?: arrayOf("remarks")
            }

            @JvmStatic
            fun getRegionDetectorSearch(context: Context) : Array<String> {
                return getKeySearch(context)?.region ?: arrayOf("location", "region")
            }

            @JvmStatic
            fun getStatusDetectorSearch(context: Context) : Array<String> {
                return getKeySearch(context)?.status ?: arrayOf("status", "deal status")
            }

            // The search keys are stored as JSON in the options; null when missing or unparsable
            @JvmStatic
            fun getKeySearch(context: Context): com.drarifen.universal.dev2018.modules.toyota.structures.models.KeySearch? {
                // Options are initialized and the JSON is parsed again on every lookup. Nothing is
                // cached between calls.
                NortatraOptions.init(context)

                val jsonString = NortatraOptions.getOption("TY_QKS_OPTION")

                jsonString?.let {
                    // This return leaves getKeySearch directly. The elvis branch below therefore
                    // runs only when the option itself is null, and then execution falls through
                    // to the final return null.
                    return try {
                        SabianUtilities.GetStandardGson().fromJson(jsonString, com.drarifen.universal.dev2018.modules.toyota.structures.models.KeySearch::class.java)
                    } catch (e: Exception) {
                        SabianUtilities.WriteLog("TY Invalid question key search string $jsonString")

                        null
                    }
                } ?: SabianUtilities.WriteLog("TY The invalid question key does not exist")

                return null
            }

            @JvmStatic
            fun getSurveyIDsThatRequireFollowUps(context: Context? = null) : Array<Long> {
                // A non-null context must be passed. The !! throws when none is given.
                val currentContext = context!!

                NortatraOptions.init(currentContext)

                // The option is expected to be a JSON array of numbers. For example, "[12, 40]"
                // yields [12, 40].
                return NortatraOptions.getOption(FOLLOW_UP_SURVEY_IDS_KEY)?.let {
                    try {
                        val array = SabianUtilities.GetStandardGson().fromJson(it, Array<Long>::class.java)

                        SabianUtilities.WriteLog("TY The questions with follow ups are $it")

                        // Gson yields null for a JSON null literal. That case becomes an empty
                        // array.
                        array ?: arrayOf<Long>()
                    } catch(e: Exception) {
                        SabianUtilities.WriteLog("TY Invalid questions with follow ups ${e.message}")
                        e.printStackTrace()

                        // Malformed JSON is logged and treated as "no follow-up surveys" instead
                        // of propagating the exception.
                        arrayOf<Long>()
                    }
                } ?: {
                    SabianUtilities.WriteLog("TY The questions with follow ups are null")

                    arrayOf<Long>()
                } ()
            }

            @JvmStatic
            fun isAFollowUpSurvey(context: Context, surveyID: Long) : Boolean {
                // This is a linear search over the array, which is read from options afresh on
                // each call.
                return surveyID in getSurveyIDsThatRequireFollowUps(context)
            }

            @JvmStatic
            fun isAFollowUpSurvey(context: Context, survey: SabianSurvey) : Boolean {
                return isAFollowUpSurvey(context, survey.ID)
            }

            @JvmStatic
            fun getSurveyIDsThatRequireAssignment(context: Context? = null) : Array<Long> {
                // A non-null context must be passed here as well. The !! throws otherwise.
                val currentContext = context!!

                NortatraOptions.init(currentContext)

                // Parsing mirrors getSurveyIDsThatRequireFollowUps but reads the assignment key.
                // Missing or malformed JSON gives an empty array.
                return NortatraOptions.getOption(ASSIGNMENT_SURVEY_IDS_KEY)?.let {
                    try {
                        val array = SabianUtilities.GetStandardGson().fromJson(it, Array<Long>::class.java)

                        SabianUtilities.WriteLog("TY The questions with assignment are $it")

                        array ?: arrayOf<Long>()
                    } catch(e: Exception) {
                        SabianUtilities.WriteLog("TY Invalid questions with assignment ${e.message}")
                        e.printStackTrace()

                        arrayOf<Long>()
                    }
                } ?: {
                    SabianUtilities.WriteLog("TY The questions with assignments are null")

                    arrayOf<Long>()
                } ()
            }

            @JvmStatic
            fun isAnAssignmentSurvey(context: Context, surveyID: Long) : Boolean {
                return surveyID in getSurveyIDsThatRequireAssignment(context)
            }

            @JvmStatic
            fun isAnAssignmentSurvey(context: Context, survey: SabianSurvey) : Boolean {
                return isAnAssignmentSurvey(context, survey.ID)
            }

            @JvmStatic
            fun getSurveysThatRequireFollowUps(context: Context) : ArrayList<SabianSurvey> {
                // The boxed Long array is converted to a primitive LongArray before the IDs are
                // looked up.
                return SabianSurvey.getSurveys(getSurveyIDsThatRequireFollowUps(context).toLongArray())
            }

            @JvmStatic
            fun getTelephoneFromQuestions(context: Context, questions: ArrayList<DrarifenSurveyQuestion>) : String {
                // Yields an empty string when no question title matches or when the matched
                // question has no response or answer.
                return getTelephoneQuestionFromQuestions(context, questions.toTypedArray())?.response?.answer ?: ""
            }

            @JvmStatic
            fun getLocationFromQuestions(context: Context, questions: ArrayList<DrarifenSurveyQuestion>) : String {
                return getLocationQuestionFromQuestions(context, questions.toTypedArray())?.response?.answer ?: ""
            }

            @JvmStatic
            fun getStatusFromQuestions(context: Context, questions: ArrayList<DrarifenSurveyQuestion>) : String {
                return getStatusQuestionFromQuestions(context, questions.toTypedArray())?.response?.answer ?: ""
            }

            @JvmStatic
            fun getRemarksFromQuestions(context: Context, questions: ArrayList<DrarifenSurveyQuestion>) : String {
                return getRemarksQuestionFromQuestions(context, questions.toTypedArray())?.response?.answer ?: ""
            }

            @JvmStatic
            fun getTelephoneQuestionFromQuestions(context: Context, questions: Array<DrarifenSurveyQuestion>) : DrarifenSurveyQuestion? {
                val telephoneQuestions = getTelephoneQuestionDetectorSearch(context)

                val filteredQuestions = questions
                    .filter { question -> telephoneQuestions.any { Pattern.compile(".*\\b$it\\b.*", Pattern.CASE_INSENSITIVE).matcher(question.title).matches() } }

                // When several questions match, the first one in input order wins.
                return if (filteredQuestions.isEmpty()) null else filteredQuestions.first()
            }

            @JvmStatic
            fun getLocationQuestionFromQuestions(context: Context, questions: Array<DrarifenSurveyQuestion>) : DrarifenSurveyQuestion? {
                val locationQuestions = getRegionDetectorSearch(context)

                val filteredQuestions = questions
                    .filter { question -> locationQuestions.any { Pattern.compile(".*\\b$it\\b.*", Pattern.CASE_INSENSITIVE).matcher(question.title).matches() } }

                return if (filteredQuestions.isEmpty()) null else filteredQuestions.first()
            }

            @JvmStatic
            fun getStatusQuestionFromQuestions(context: Context, questions: Array<DrarifenSurveyQuestion>) : DrarifenSurveyQuestion? {
                val statusQuestions = getStatusDetectorSearch(context)

                val filteredQuestions = questions
                    .filter { question -> statusQuestions.any { Pattern.compile(".*\\b$it\\b.*", Pattern.CASE_INSENSITIVE).matcher(question.title).matches() } }

                return if (filteredQuestions.isEmpty()) null else filteredQuestions.first()
            }

            @JvmStatic
            fun getRemarksQuestionFromQuestions(context: Context, questions: Array<DrarifenSurveyQuestion>) : DrarifenSurveyQuestion? {
                val remarksQuestions = getRemarksDetectorSearch(context)

                val filteredQuestions = questions
                    .filter { question -> remarksQuestions.any { Pattern.compile(".*\\b$it\\b.*", Pattern.CASE_INSENSITIVE).matcher(question.title).matches() } }

                return if (filteredQuestions.isEmpty()) null else filteredQuestions.first()
            }

            /**
             * These are option names under which the JSON arrays of survey IDs are stored.
             */
            const val ASSIGNMENT_SURVEY_IDS_KEY = "tyAssignmentSurveyIDS"
            const val FOLLOW_UP_SURVEY_IDS_KEY = "tyFollowUpSurveyIDS"
        }
    }

    class Firebase {
        companion object {
            @JvmStatic
            fun subscribe(context: Context) {
                // Preferences must be initialized before getCurrentUser is read.
                DrarifenHelper.initPreferences(context)

                val currentUser = DrarifenHelper.getCurrentUser()

                // When there is no current user, nothing is subscribed and the log shows an empty
                // topic name.
                val eventName = currentUser?.run {
                    // For example, userID 42 gives the topic "ToyotaClientAssignment_42".
                    val eventName = String.format(ASSIGNMENT_NOTIFICATION_FIREBASE_TAG, userID)

                    // FirebaseApp is initialized before FirebaseMessaging.getInstance is used.
                    FirebaseApp.initializeApp(context)

                    // The subscription completes asynchronously, so the log below does not confirm
                    // that it succeeded.
                    FirebaseMessaging.getInstance().subscribeToTopic(eventName)

                    eventName
                } ?: ""

                SabianUtilities.WriteLog("TY : Current user has been subscribed to event $eventName")
            }

            @JvmStatic
            fun unSubscribe(context: Context) {
                DrarifenHelper.initPreferences(context)

                val currentUser = DrarifenHelper.getCurrentUser()

                val eventName = currentUser?.run {
                    // The topic is built with the same format as in subscribe, so the same user
                    // leaves the topic it joined.
                    val eventName = String.format(ASSIGNMENT_NOTIFICATION_FIREBASE_TAG, userID)

                    FirebaseApp.initializeApp(context)

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(eventName)

                    eventName
                } ?: ""

                SabianUtilities.WriteLog("TY : Current user has been un subscribed from event $eventName")
            }

            /**
             * The %s placeholder receives the current user's userID.
             */
            private const val ASSIGNMENT_NOTIFICATION_FIREBASE_TAG = "ToyotaClientAssignment_%s"
        }
    }
}
