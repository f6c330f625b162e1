/*
 * Stores answers in the Dev2018_UniqueQuestionAnswers table, where a row is identified by the pair
 * of answer text and question ID rather than by its _id. create, update and getDetails all match
 * rows on that pair, and equals and hashCode use the same two fields, so objects and rows agree on
 * what counts as the same answer. The boolean flags are stored as 1 or 0 columns and read back by
 * getDetails(Cursor). The fluent setters return this, so a record can be built up and then passed
 * to create.
 */
package com.drarifen.universal.dev2018.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;

public class SabianUniqueAnswers extends SabianBase {
    /**
     * Set by create, update or setSdb, and needed by the no-argument getDetails, so one of those
     * must be called first.
     */
    private transient DrarifenDatabase sdb;

    public long QuestionID;
    public long SurveyID;
    public String Answer;
    public boolean isOffline;
    public boolean isFromSub;

    /**
     * Has three outcomes: an unchecked insert, a replace of an existing row, or a user error when
     * the pair already exists. Answer must not be null when checkExistance is true, because
     * Android rejects null selection arguments. Unchecked inserts can leave several rows for one
     * pair, and a replace then updates all of them.
     */
    public void create(Context context, boolean checkExistance, boolean replaceExisting) throws SabianException {
        sdb = DrarifenDatabase.getInstance(context);
        try{
            SQLiteDatabase db = sdb.getWritableDatabase();
            if(!checkExistance){
                //do a normal insert
                DBID = db.insertOrThrow("Dev2018_UniqueQuestionAnswers", null, getInsertUpdateParams());
            }else{
                String selection = "Answer=? AND QuestionID=?";
                long count = DatabaseUtils.queryNumEntries(db, "Dev2018_UniqueQuestionAnswers", selection, new String[]{this.Answer, ""+this.QuestionID});
                if(count > 0){
                    if(replaceExisting){
                        db.update(
                                "Dev2018_UniqueQuestionAnswers",
                                getInsertUpdateParams(),
                                "Answer=? AND QuestionID = ?",
                                new String[]{this.Answer, ""+this.QuestionID});
                    }else{
                        throw new SabianException("Answer already exists", SabianException.USER_ERROR_CODE);
                    }
                }else{
                    //do a normal insert
                    DBID = db.insertOrThrow("Dev2018_UniqueQuestionAnswers", null, getInsertUpdateParams());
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
     * Changes only the columns in data, or all of them when data is null. A pair with no matching
     * row is a user error.
     */
    public void update(Context context, ContentValues data) throws SabianException {
        sdb = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = sdb.getWritableDatabase();
        try{
            String selection = "Answer=? AND QuestionID=?";
            long count = DatabaseUtils.queryNumEntries(db, "Dev2018_UniqueQuestionAnswers", selection, new String[]{this.Answer, ""+this.QuestionID});
            if(count > 0){
                selection = "Answer=? AND QuestionID=?";
                db.update("Dev2018_UniqueQuestionAnswers", data==null?getInsertUpdateParams():data, selection, new String[]{Answer, ""+QuestionID});
            }else{
                throw new SabianException("Answer does not exist", SabianException.USER_ERROR_CODE);
            }
        }catch (SQLException e){
            e.printStackTrace();
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * When several rows share the pair, moveToFirst loads the first one the query returns. The
     * finally block closes the cursor even if reading a column fails.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        String selection = "Answer=? AND QuestionID=?";
        long count = DatabaseUtils.queryNumEntries(db, "Dev2018_UniqueQuestionAnswers", selection, new String[]{this.Answer, ""+this.QuestionID});
        if(count>0){
            String query = "select * from Dev2018_UniqueQuestionAnswers where "+"Answer=? AND QuestionID=?";
            Cursor cursor = db.rawQuery(query, new String[]{Answer, ""+QuestionID});
            try{
                cursor.moveToFirst();
                getDetails(cursor);
            }finally{
                cursor.close();
            }
        }else{
            throw new SabianException("Answer does not exist", SabianException.USER_ERROR_CODE);
        }
    }

    /**
     * IsOffline and IsSub hold 1 for true, and any other value reads as false.
     */
    public void getDetails(Cursor q){
        this.QuestionID = q.getLong(q.getColumnIndex("QuestionID"));
        this.SurveyID = q.getLong(q.getColumnIndex("SurveyID"));
        this.Answer = q.getString(q.getColumnIndex("Answer"));
        this.isOffline = q.getInt(q.getColumnIndex("IsOffline"))==1;
        this.isFromSub = q.getInt(q.getColumnIndex("IsSub"))==1;
        this.DBID = q.getInt(q.getColumnIndex("_id"));
    }

    /**
     * Leaves out _id so that SQLite assigns it on insert.
     */
    public ContentValues getInsertUpdateParams(){
        ContentValues params = new ContentValues();
        params.put("QuestionID", this.QuestionID);
        params.put("SurveyID", this.SurveyID);
        params.put("Answer", this.Answer);
        params.put("IsOffline", this.isOffline?1:0);
        params.put("IsSub", this.isFromSub?1:0);
        return params;
    }

    public SabianUniqueAnswers setQuestionID(long questionID) {
        QuestionID = questionID;
        return this;
    }

    public SabianUniqueAnswers setSurveyID(long surveyID) {
        SurveyID = surveyID;
        return this;
    }

    public SabianUniqueAnswers setAnswer(String answer) {
        Answer = answer;
        return this;
    }

    public SabianUniqueAnswers setOffline(boolean offline) {
        isOffline = offline;
        return this;
    }

    public SabianUniqueAnswers setSdb(DrarifenDatabase sdb) {
        this.sdb = sdb;
        return this;
    }

    public boolean isFromSub() {
        return isFromSub;
    }

    public SabianUniqueAnswers setFromSub(boolean fromSub) {
        isFromSub = fromSub;
        return this;
    }

    /**
     * Two answers match when their QuestionID is equal and their Answer is equal, with two null
     * answers counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SabianUniqueAnswers that = (SabianUniqueAnswers) o;

        if (QuestionID != that.QuestionID) return false;
        return Answer != null ? Answer.equals(that.Answer) : that.Answer == null;

    }

    @Override
    public int hashCode() {
        // Example: QuestionID 2 with a null Answer gives 2, then 31 * 2 + 0 = 62.
        int result = (int) (QuestionID ^ (QuestionID >>> 32));
        result = 31 * result + (Answer != null ? Answer.hashCode() : 0);
        return result;
    }
}
