/*
 * Static helpers for the MTN module: they attach observers to broadcast observables, read the IDs
 * of retail surveys, cache module settings, and find survey questions by keywords in their titles.
 * State lives in companion objects and stays for the life of the process. Stored values are JSON
 * strings read through NortatraOptions, parsed with the shared Gson instance and, for settings and
 * question keys, cached until a refresh is asked for. init must run before deInit has anything to
 * remove. The context that Questions passes to NortatraOptions.init stays null until
 * Questions.init runs.
 */
package com.drarifen.universal.dev2018.modules.mtn

import android.content.Context
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.modules.mtn.observers.CustomerSurveyObserver
import com.drarifen.universal.dev2018.modules.mtn.observers.CustomerSurveySessionObserver
import com.drarifen.universal.dev2018.modules.mtn.observers.DataDownloadObserver
import com.drarifen.universal.dev2018.modules.mtn.observers.DatabaseLoadObserver
import com.drarifen.universal.dev2018.modules.mtn.observers.OfflineDataListDetector
import com.drarifen.universal.dev2018.modules.mtn.observers.OfflineDataSyncDetector
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNSettings
import com.drarifen.universal.dev2018.modules.mtn.structures.QuestionKeySearch
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.regex.Pattern

class MTN {
    companion object {
        private var context: Context? = null
        /**
         * Maps each observable to the observers attached to it. LinkedHashMap keeps insertion
         * order, so deInitObservers walks the entries in the same order that initObservers
         * attached them.
         */
        private var observersList:LinkedHashMap<SabianObservable,Array<SabianObserver>>? = null
        @JvmStatic
        fun init(context: Context){
            MTN.context = context
            // The context is stored before the observers are built. deInit does not clear it.
            initObservers(context)
        }
        @JvmStatic
        fun deInit(context: Context) { deInitObservers(context) }
        @JvmStatic
        private fun initObservers(context: Context){
            // Each call builds a new map and new observer instances, so deInit can only reach the
            // observers from the most recent init.
            observersList = LinkedHashMap()
            observersList!![ActionHelpers.getActionDataDownload()] = arrayOf(DataDownloadObserver())
            // The main activity, user session and database load actions each get their own
            // DatabaseLoadObserver instance rather than one shared instance.
            observersList!![ActionHelpers.getActionMainActivityLoad()] = arrayOf(DatabaseLoadObserver())
            observersList!![ActionHelpers.getActionUserSession()] = arrayOf(DatabaseLoadObserver())
            observersList!![ActionHelpers.getActionDatabaseLoad()] = arrayOf(DatabaseLoadObserver())

            observersList!![ActionHelpers.getActionSurveyLoad()] = arrayOf(CustomerSurveySessionObserver())
            observersList!![ActionHelpers.getActionSurveySubmit()] = arrayOf(CustomerSurveyObserver())
            observersList!![ActionHelpers.getActionOfflineDataSubmit()] = arrayOf(OfflineDataSyncDetector())
            observersList!![ActionHelpers.getActionOfflineDataListLoad()] = arrayOf(OfflineDataListDetector())


            // Each observer gets init(context) before it is added, so it is prepared before its
            // observable can notify it.
            observersList?.entries?.forEach {
                it.value.forEach { observer ->
                    observer.init(context)
                    it.key.addObserver(observer)
                }
            }
        }
        @JvmStatic
        private fun deInitObservers(context: Context){
            // Runs the setup in reverse for the same instances held in the map: deInit, then
            // removal from the observable. The map itself is kept.
            observersList?.entries?.forEach {
                it.value.forEach { observer ->
                    observer.deInit(context)
                    it.key.deleteObserver(observer)
                }
            }
        }
    }

    class Surveys{
        companion object {
            /**
             * Option key whose value is a JSON array of survey IDs, for example "[12,40]".
             */
            const val RETAIL_SURVEY_ID_KEY = "MTNRetailSurveysKey"
            @JvmStatic
            fun getSurveyIDsThatRequireRetail(context: Context? = null):Array<Long>{
                // The parameter defaults to null, yet a null context throws here, so callers must
                // always pass one.
                if (context == null) throw NullPointerException()
                NortatraOptions.init(context!!)
                val surveysRequiringRetailString: String? = NortatraOptions.getOption(RETAIL_SURVEY_ID_KEY)
                val surveys: Array<Long>?
                if (surveysRequiringRetailString != null) {
                    try {
                        // Gson turns "[12,40]" into an array holding 12 and 40. Malformed JSON
                        // throws, and the catch below then returns an empty array.
                        surveys = SabianUtilities.GetStandardGson().fromJson(surveysRequiringRetailString, Array<Long>::class.java)
                        SabianUtilities.WriteLog("MTN : The surveys that require retail are $surveysRequiringRetailString")
                    }catch (e:Exception){
                        SabianUtilities.WriteLog("MTN : Invalid surveys with retail enabled ${e.message}")
                        e.printStackTrace()
                        return arrayOf()
                    }

                    // Gson can return null for some inputs; this falls back to an empty array so
                    // callers never get null.
                    return surveys ?: arrayOf()
                }else{
                    SabianUtilities.WriteLog("MTN : The surveys that require retail are null")
                    return arrayOf()
                }
            }
            @JvmStatic
            fun isARetailSurvey(context: Context,surveyID: Long): Boolean { return getSurveyIDsThatRequireRetail(context).contains(surveyID) }
            @JvmStatic
            fun isARetailSurvey(context: Context,survey: SabianSurvey): Boolean { return isARetailSurvey(context,survey.ID) }
            @JvmStatic
            fun getSurveysThatRequireRetail(context: Context): ArrayList<SabianSurvey> {
                val surveyIDsString = getSurveyIDsThatRequireRetail(context)
                // Unboxes Array<Long> into the primitive LongArray that SabianSurvey.getSurveys
                // takes.
                val surveyIDs = LongArray(surveyIDsString.size) { i -> surveyIDsString[i]}

                return SabianSurvey.getSurveys(surveyIDs)
            }
        }

    }

    class Settings{
        companion object {
            private const val SETTINGS_KEY = "MTNSettings"
            /**
             * In-memory copy shared by store and get. After the first successful get,
             * NortatraOptions is not read again unless refresh is true.
             */
            private var settings: MTNSettings? = null
            @JvmStatic
            fun store(context: Context,settings: MTNSettings?){
                NortatraOptions.init(context)
                // A null argument is replaced by a default MTNSettings, so something is always
                // stored. The cache is updated before the value is persisted.
                val storeSettings = settings?:MTNSettings()
                Settings.settings = storeSettings
                NortatraOptions.addOption(SETTINGS_KEY,storeSettings.toJson(),true)
            }
            @JvmStatic
            fun get(context: Context, refresh: Boolean = false): MTNSettings {
                // refresh drops the cached value and forces a fresh read from the stored options.
                if(refresh) settings = null
                if (settings != null) return settings!!
                NortatraOptions.init(context)
                // A missing option gives a null string; Gson returns null for that, and the elvis
                // turns it into a default MTNSettings. Bad JSON also ends in defaults. The result
                // is cached either way.
                settings = try { SabianUtilities.GetStandardGson().fromJson(NortatraOptions.getOption(SETTINGS_KEY), MTNSettings::class.java) ?: MTNSettings() }catch (e:Exception){
                    SabianUtilities.WriteLog("MTN : Could not get the settings ${e.message}")
                    MTNSettings()
                }
                return settings!!
            }
        }

    }

    class Questions{
        companion object {
            /**
             * Caches filled from options. Both methods below leave them null when the option is
             * missing or invalid, so every later call reads the option again.
             */
            private var keySearches: QuestionKeySearch? = null
            private var mustFillQuestions: ArrayList<String>? = null

            private var context: Context? = null

            /**
             * Stores the context used by NortatraOptions.init and forces both caches to reload.
             */
            @JvmStatic fun init(context: Context){
                Questions.context = context
                getQuestionKeySearch(true)
                getMustFillQuestions(true)
            }

            @JvmStatic
            fun getQuestionKeySearch(refresh:Boolean = false): QuestionKeySearch? {
                if (refresh){
                    keySearches = null
                }
                if (keySearches != null) return keySearches
                NortatraOptions.init(context)
                // If the option is absent, this returns null straight from the method. The cache
                // is not set, so the key getters fall back to their defaults.
                val keySearchOption: String = NortatraOptions.getOption("RETAIL_QKS_OPTION") ?: run{
                    SabianUtilities.WriteLog("RTL The invalid question key does not exist")
                    return null
                }
                try {
                    // On a parse failure the cache keeps its previous value, which is null after a
                    // refresh, and that value is returned.
                    keySearches = SabianUtilities.GetStandardGson().fromJson(keySearchOption, QuestionKeySearch::class.java)
                }catch (e:Exception){
                    SabianUtilities.WriteLog("RTL Invalid question key search string $keySearchOption")
                }
                return keySearches
            }

            @JvmStatic
            fun getMustFillQuestions(refresh:Boolean = false): ArrayList<String>? {
                if (refresh){
                    mustFillQuestions = null
                }
                if (mustFillQuestions != null) return mustFillQuestions
                NortatraOptions.init(context)
                val mustFillQuestionsString: String = NortatraOptions.getOption("RETAIL_MUST_FILL_QUESTIONS") ?: run{
                    SabianUtilities.WriteLog("RTL Invalid must fill questions does not exist")
                    return null
                }
                return try {
                    // A value such as ["town","momo number"] becomes a two-item list. If parsing
                    // throws, the result is null and the cache stays empty.
                    val list = SabianUtilities.GetStandardGson().fromJson(mustFillQuestionsString, Array<String>::class.java)
                    mustFillQuestions = ArrayList()
                    mustFillQuestions?.addAll(list)
                    mustFillQuestions
                }catch (e:Exception){
                    SabianUtilities.WriteLog("RTL Invalid must fill questions string $mustFillQuestionsString")
                    null
                }
            }

            /**
             * Each getter returns the configured array for one field. When no key search is
             * loaded, it returns the built-in default; for example getBusinessTypeKeySearch then
             * gives "outlet type" and "business type".
             */
            @JvmStatic
            fun getRegistrationStatusKeySearch(): Array<String> = Questions.getKeySearches({it.registrationStatus},arrayOf("registration status"))
            @JvmStatic
            fun getRetailerNameKeySearch(): Array<String> = Questions.getKeySearches({it.retailerName},arrayOf("full name"))
            @JvmStatic
            fun getBusinessNameKeySearch(): Array<String> = Questions.getKeySearches({it.businessName},arrayOf("business name"))
            @JvmStatic
            fun getBusinessTypeKeySearch(): Array<String> = Questions.getKeySearches({it.businessType},arrayOf("outlet type","business type"))
            @JvmStatic
            fun getAddressKeySearch(): Array<String> = Questions.getKeySearches({it.address},arrayOf("outlet address","business address"))
            @JvmStatic
            fun getTownKeySearch(): Array<String> = Questions.getKeySearches({it.town},arrayOf("town"))
            @JvmStatic
            fun getContactsKeySearch(): Array<String> = Questions.getKeySearches({it.contacts},arrayOf("contact number","contacts"))
            @JvmStatic
            fun getTopitKeySearch(): Array<String> = Questions.getKeySearches({it.topit},arrayOf("topit number"))
            @JvmStatic
            fun getMomoKeySearch(): Array<String> = Questions.getKeySearches({it.momo},arrayOf("momo number"))
            @JvmStatic
            fun getDeviceTagKeySearch(): Array<String> = Questions.getKeySearches({it.deviceTag},arrayOf("device tag"))
            @JvmStatic
            fun getExistingContactsKeySearch(): Array<String> = Questions.getKeySearches({it.existingPhoneNumber},arrayOf("retailer phone number"))

            @JvmStatic
            private fun getKeySearches(shouldReturn: (QuestionKeySearch)-> Array<String>, default: Array<String>):Array<String> {
                val keySearch = Questions.getQuestionKeySearch()
                if (keySearch != null) return shouldReturn(keySearch)
                return default
            }

            @JvmStatic
            fun getAnswerFromQuestions(questions: ArrayList<DrarifenSurveyQuestion>, keySearches: Array<String>, default:String = "Unknown"): String {
                // Returns the answer of the first question whose title contains any key as a whole
                // word, ignoring case. "What is the Outlet Type?" matches "outlet type", but
                // "Townsville" does not match "town" because \b needs a word boundary after the n.
                // Keys go into the regex unescaped, so any regex characters in them act as pattern
                // syntax. The default is returned when nothing matches or the match has no
                // response or answer.
                return (questions.firstOrNull{ question ->
                    keySearches.any { Pattern.compile(".*\\b$it\\b.*", Pattern.CASE_INSENSITIVE).matcher(question.title).matches() }
                })?.response?.answer ?: default
            }

            @JvmStatic
            fun getQuestionFromQuestions(questions: Array<DrarifenSurveyQuestion>, keySearches: Array<String>): DrarifenSurveyQuestion? {
                // Uses the same whole-word, case-insensitive match but returns the question
                // itself, or null. When several questions match, the one earliest in the array
                // wins.
                return questions.firstOrNull { question -> keySearches.any { Pattern.compile(".*\\b$it\\b.*", Pattern.CASE_INSENSITIVE).matcher(question.title).matches() }}
            }

            /**
             * One-line pairings of a field's keys with getQuestionFromQuestions. They all read the
             * cached key search, so a refresh changes every one of them.
             */
            @JvmStatic fun getRegistrationStatusQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getRegistrationStatusKeySearch())
            @JvmStatic fun getNameQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getRetailerNameKeySearch())
            @JvmStatic fun getBusinessNameQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getBusinessNameKeySearch())
            @JvmStatic fun getBusinessTypeQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getBusinessTypeKeySearch())
            @JvmStatic fun getAddressQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getAddressKeySearch())
            @JvmStatic fun getTownQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getTownKeySearch())
            @JvmStatic fun getContactsQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getContactsKeySearch())
            @JvmStatic fun getTopItQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getTopitKeySearch())
            @JvmStatic fun getMoMoQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getMomoKeySearch())
            @JvmStatic fun getDeviceTagQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getDeviceTagKeySearch())
            @JvmStatic fun getExistingContactsQuestion(questions: Array<DrarifenSurveyQuestion>) = Questions.getQuestionFromQuestions(questions,Questions.getExistingContactsKeySearch())
        }

    }
}
