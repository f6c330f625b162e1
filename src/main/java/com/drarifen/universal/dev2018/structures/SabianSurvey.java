/*
 * Keeps survey records in the local Dev2018_Surveys SQLite table and in a process-wide cached list
 * of them. The static getters read every row into the cache once through getDetails(Cursor), and
 * later calls are served from that cache until a refresh is asked for. The instance methods
 * create, update or reload a single row keyed by SurveyID, using the column map that
 * getInsertUpdateParams builds. The static sync and clear methods empty or refill the whole table
 * but never touch the cache. Equality and hashing use only the survey ID, which is what lets
 * getSurvey find a cached entry from a bare ID.
 */
package com.drarifen.universal.dev2018.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.operations.NortatraSystem;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;

public class SabianSurvey extends SabianBase {
    /**
     * Set by create and update, and read by the no-argument getDetails, so one of those two must
     * run first on the same instance. Gson skips it because it is transient.
     */
    private transient DrarifenDatabase sdb;

    public long UserID;

    @SerializedName("CompanyID")
    public long companyID;

    @SerializedName("QuestionnaireID")
    public long ID;

    @SerializedName("QuestionnaireName")
    public String name;

    @SerializedName("ResponsesCount")
    public int responsesCount;

    @SerializedName("ShowRespondent")
    public boolean showRespondent;

    @SerializedName("CreatedOn")
    public String dateCreated;

    @SerializedName("RespondentsName")
    public String respondentName;

    public long RespondentsID;

    /**
     * Static cache shared by every caller, where null means not loaded yet. getSurveys returns
     * this very list, so any change a caller makes to it shows up in later calls.
     */
    private static ArrayList<SabianSurvey> surveys;

    public static ArrayList<SabianSurvey> getSurveys(){
        return getSurveys(false);
    }

    public static ArrayList<SabianSurvey> getSurveys(long[] ids){

        // Fills the cache if it has not been loaded, because the filter below reads the static
        // field directly.
        getSurveys();
        SabianUtilities.WriteLog("All surveys are " + surveys.size());
        // Example: ids {3, 7} with cached IDs 1, 3 and 5 gives a list holding only survey 3, in
        // cache order. The filtered view is copied into a new list, so the result does not follow
        // later changes to the cache.
        Collection<SabianSurvey> filtered = Collections2.filter(surveys, input -> ArrayUtils.contains(ids, input.ID));
        ArrayList<SabianSurvey> result = new ArrayList<>();
        if(!filtered.isEmpty()){
            result.addAll(filtered);
        }
        SabianUtilities.WriteLog("Total surveys with ids are " + result.size());
        return result;

    }

    /**
     * With refresh false, a loaded cache is returned as it is. Otherwise every row of the table is
     * read into a new list, and that list becomes the cache.
     */
    public static ArrayList<SabianSurvey> getSurveys(boolean refresh){
        if(refresh)surveys = null;
        if(surveys != null) return surveys;
        surveys = new ArrayList<>();
        DrarifenDatabase sdb = NortatraSystem.getSdb();
        String query = "select * from Dev2018_Surveys";
        SQLiteDatabase db = sdb.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        while(cursor.moveToNext()){
            SabianSurvey survey = new SabianSurvey();
            survey.getDetails(cursor);
            surveys.add(survey);
        }
        cursor.close();
        return surveys;
    }

    /**
     * A probe that has only its ID set equals the cached entry, because equals compares ID alone.
     * Returns null when no cached survey has that ID. A cache loaded earlier is not reloaded, so
     * rows added since are missed until getSurveys(true) runs.
     */
    public static SabianSurvey getSurvey(long id){
        if(surveys==null){
            SabianSurvey.getSurveys();
        }
        SabianSurvey survey = new SabianSurvey().setID(id);
        int index = surveys.indexOf(survey);
        if(index>-1){
            return surveys.get(index);
        }else return null;
    }

    /**
     * Parses dateCreated as an ISO date-time string and returns null, instead of throwing, when
     * the string is empty or cannot be parsed. getDetails(Cursor) never sets this field, so
     * surveys loaded from the table return null unless the field was set some other way.
     */
    public DateTime getCreatedTime(){
        if(SabianUtilities.IsStringEmpty(this.dateCreated)){
            return null;
        }else{
            try{
                return DateTime.parse(dateCreated);
            }catch (Exception e){
                SabianUtilities.WriteLog("Could not parse the date created "+ e.getMessage());
                return null;
            }
        }
    }

    /**
     * With checkExistance false the row is inserted without a check, and insertOrThrow raises on a
     * constraint failure. With it true, an existing row with this SurveyID is overwritten when
     * replaceExisting is set, leaving DBID unchanged, or reported as a user error otherwise. SQL
     * failures are rethrown as SabianException with the DB error code.
     */
    public void create(Context context, boolean checkExistance, boolean replaceExisting) throws SabianException {
        sdb = DrarifenDatabase.getInstance(context);
        try{
            SQLiteDatabase db = sdb.getWritableDatabase();
            if(!checkExistance){
                //do a normal insert
                DBID = db.insertOrThrow("Dev2018_Surveys", null, getInsertUpdateParams());
            }else{
                String selection = "SurveyID"+"=?";
                // The existence check and the update below both match SurveyID, so they refer to
                // the same row.
                long count = DatabaseUtils.queryNumEntries(db, "Dev2018_Surveys", selection, new String[]{""+this.ID});
                if(count > 0){
                    if(replaceExisting){
                        db.update("Dev2018_Surveys", getInsertUpdateParams(), "SurveyID"+"=?", new String[]{""+this.ID});
                    }else{
                        throw new SabianException("Survey already exists", SabianException.USER_ERROR_CODE);
                    }
                }else{
                    //do a normal insert
                    DBID = db.insertOrThrow("Dev2018_Surveys", null, getInsertUpdateParams());
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }


    }

    public void update(Context context) throws SabianException {
        update(context, null);
    }

    /**
     * When data is given, only those columns change; when it is null, every column from
     * getInsertUpdateParams is written. Fails with a user error when no row has this SurveyID.
     */
    public void update(Context context, ContentValues data) throws SabianException {
        sdb = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = sdb.getWritableDatabase();
        try{
            String selection = "SurveyID"+"=?";
            long count = DatabaseUtils.queryNumEntries(db, "Dev2018_Surveys", selection, new String[]{""+this.ID});
            if(count > 0){
                selection = "SurveyID"+"=?";
                db.update("Dev2018_Surveys", data==null?getInsertUpdateParams():data, selection, new String[]{""+ID});
            }else{
                throw new SabianException("Survey does not exist", SabianException.USER_ERROR_CODE);
            }
        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * The count check turns a missing row into a user error instead of reading from an empty
     * cursor.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        String selection = "SurveyID"+"=?";
        long count = DatabaseUtils.queryNumEntries(db, "Dev2018_Surveys", selection, new String[]{""+ID});
        if(count>0){
            String query = "select * from Dev2018_Surveys where "+"SurveyID"+"=?";
            Cursor cursor = db.rawQuery(query, new String[]{""+ID});
            cursor.moveToFirst();
            getDetails(cursor);
        }else{
            throw new SabianException("Survey does not exist", SabianException.USER_ERROR_CODE);
        }
    }

    /**
     * The cursor must already sit on a row. Only the columns that getInsertUpdateParams writes,
     * plus _id, are read, so companyID, dateCreated, respondentName and RespondentsID keep
     * whatever values they had.
     */
    public void getDetails(Cursor q){
        this.UserID = q.getLong(q.getColumnIndex("UserID"));
        this.ID = q.getLong(q.getColumnIndex("SurveyID"));
        this.name = q.getString(q.getColumnIndex("SurveyName"));
        this.responsesCount = q.getInt(q.getColumnIndex("ResponsesCount"));
        // ShowRespondent is stored as 1 or 0, and any other value reads as false.
        this.showRespondent = q.getInt(q.getColumnIndex("ShowRespondent"))==1;
        this.DBID = q.getInt(q.getColumnIndex("_id"));
    }

    /**
     * _id is left out so that SQLite assigns it on insert.
     */
    public ContentValues getInsertUpdateParams(){
        ContentValues params = new ContentValues();
        params.put("UserID", this.UserID);
        params.put("SurveyID", this.ID);
        params.put("SurveyName", this.name);
        params.put("ResponsesCount", this.responsesCount);
        params.put("ShowRespondent", this.showRespondent?1:0);
        return params;
    }

    /**
     * Adds one when showRespondent is set: responsesCount 5 gives 6, or 5 when it is unset.
     */
    public int getResponsesCount(){
        return this.showRespondent? this.responsesCount +1 : this.responsesCount;
    }

    /**
     * Deletes every row but leaves the static cache as it was, so getSurveys() keeps returning the
     * old list until it is called with refresh true.
     */
    public static void clearSurveys(Context context){
        DrarifenDatabase drarifenDatabase = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = drarifenDatabase.getWritableDatabase();
        db.delete("Dev2018_Surveys", null, null);
    }

    public static void clearSurveys(SQLiteDatabase db){
        db.delete("Dev2018_Surveys", null, null);
    }

    /**
     * Optionally empties the table, then inserts each survey and stores its new row ID in DBID.
     * Any failure is logged and not rethrown; it ends the loop, and the delete and any earlier
     * inserts stay in place. The cache is not updated.
     */
    public static void syncSurveys(Context context, SabianSurvey[] surveys, boolean clear){
        DrarifenDatabase drarifenDatabase = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = drarifenDatabase.getWritableDatabase();
        try{
            if(clear){
                db.delete("Dev2018_Surveys", null, null);
            }
            for (SabianSurvey survey:surveys){
                survey.DBID = db.insertOrThrow("Dev2018_Surveys", null, survey.getInsertUpdateParams());
            }
        }catch (Exception e){
            SabianUtilities.WriteLog("Could not sync the surveys "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the Context overload, but on a database handle that the caller supplies.
     */
    public static void syncSurveys(SQLiteDatabase db, SabianSurvey[] surveys, boolean clear){
        try{
            if(clear){
                db.delete("Dev2018_Surveys", null, null);
            }
            for (SabianSurvey survey:surveys){
                survey.DBID = db.insertOrThrow("Dev2018_Surveys", null, survey.getInsertUpdateParams());
            }
        }catch (Exception e){
            SabianUtilities.WriteLog("Could not sync the surveys "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inserts a required text question at index 0 with number 0, so it comes before every existing
     * question in list order.
     */
    public static DrarifenSurveyQuestion addRespondentQuestion(ArrayList<DrarifenSurveyQuestion> questionArrayList, long surveyID){
        DrarifenSurveyQuestion respondentQuestion = new DrarifenSurveyQuestion();
        respondentQuestion.title = "Respondent Name";
        respondentQuestion.ControlType = "TextBox";
        respondentQuestion.number = 0;
        respondentQuestion.setIsRequired(true);
        respondentQuestion.setIsRespondent(true);
        respondentQuestion.setHasRespondent(true);
        questionArrayList.add(0, respondentQuestion);
        return respondentQuestion;
    }

    /**
     * Appends a media question numbered one below Integer.MAX_VALUE, the number that
     * addAudioQuestion uses. Wherever questions are ordered by number, the photo question
     * therefore sorts after the regular ones and just before audio.
     */
    public static DrarifenSurveyQuestion addPhotoQuestion(ArrayList<DrarifenSurveyQuestion> questions, long surveyID){
        DrarifenSurveyQuestion photoQuestion = new DrarifenSurveyQuestion();
        photoQuestion.title = "Take photo(s)";
        photoQuestion.ControlType = "Photo";
        photoQuestion.QuestionnaireID = surveyID;
        photoQuestion.ControlID = -20;
        photoQuestion.number = 2147483646;
        photoQuestion.isMedia = true;
        questions.add(photoQuestion);
        return photoQuestion;
    }

    public static DrarifenSurveyQuestion addAudioQuestion(ArrayList<DrarifenSurveyQuestion> questions, long surveyID){
        DrarifenSurveyQuestion photoQuestion = new DrarifenSurveyQuestion();
        photoQuestion.title = "Record Audio";
        photoQuestion.ControlType = "Audio";
        photoQuestion.QuestionnaireID = surveyID;
        photoQuestion.ControlID = -40;
        photoQuestion.number = Integer.MAX_VALUE;
        photoQuestion.isMedia = true;
        questions.add(photoQuestion);
        return photoQuestion;
    }

    public SabianSurvey setID(long ID) {
        this.ID = ID;
        return this;
    }

    public SabianSurvey setName(String name) {
        this.name = name;
        return this;
    }

    public SabianSurvey setShowRespondent(boolean showRespondent) {
        this.showRespondent = showRespondent;
        return this;
    }

    /**
     * Equality rests on ID alone, which getSurvey relies on to match its probe.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SabianSurvey that = (SabianSurvey) o;

        return ID == that.ID;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int the same way Long.hashCode does, so equal IDs always
        // hash alike: ID 5 gives 5.
        return (int) (ID ^ (ID >>> 32));
    }
}
