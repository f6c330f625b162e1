/*
 * Holds a message as received in JSON, with Gson SerializedName annotations tying keys to fields,
 * plus UI-only fields and fluent setters that return this for chaining. The time helpers parse
 * dateCreated with Joda-Time and turn the elapsed time into an "n hours ago" or "n days ago"
 * label. getBase64ImagesFromMedia reads photo entries as numeric media ids and passes them to
 * DrarifenMediaHelper. Equality and hashing depend only on ID.
 */
package com.drarifen.universal.dev2018.structures;

import android.content.Context;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.helpers.DrarifenMediaHelper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class SabianMessage extends SabianBase{

    public SabianMessage(){

    }

    @SerializedName("MessageInfo")
    public String message;

    @SerializedName("MessageTitle")
    public String title;

    @SerializedName("MessageSource")
    public String source;

    @SerializedName("Sender")
    public SabianUser sender;

    /**
     * Because the no-argument constructor runs field initialisers, INFORMATION stays in place when
     * the JSON has no MessageType key.
     */
    @SerializedName("MessageType")
    public TYPE type = TYPE.INFORMATION;

    /**
     * With no SerializedName, Gson matches these by their field names as written, under its
     * default naming policy.
     */
    public int ID;
    public int RegionID;
    public int UserID;
    public int Status;
    public int CompanyID;

    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("PhotoUrl")
    public String[] photos;

    @SerializedName("UserMessage")
    public boolean isUserMessage;

    @SerializedName("RouteMessage")
    public boolean isRouteMessage;

    /**
     * Kept as raw text and parsed on each call to getDateCreated, so it must be a format that
     * DateTime.parse accepts.
     */
    @SerializedName("DateCreated")
    public String dateCreated;

    public transient static final String LAST_READ_MESSAGE_TEXT_META_KEY = "LastReadMessageMetaKey",
            LAST_SEEN_MESSAGE_TEXT_META_KEY = "LastSeenMessageID";

    public String getMessage() {
        return message;
    }

    public TYPE getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public int getID() {
        return ID;
    }

    public int getRegionID() {
        return RegionID;
    }

    public int getUserID() {
        return UserID;
    }

    public int getStatus() {
        return Status;
    }

    public int getCompanyID() {
        return CompanyID;
    }

    public SabianUser getSender() {
        return sender;
    }

    public String[] getPhotos() {
        return photos;
    }

    public boolean isUserMessage() {
        return isUserMessage;
    }

    public boolean isRouteMessage() {
        return isRouteMessage;
    }

    public DateTime getDateCreated() {
        // Text that DateTime.parse cannot read makes this throw IllegalArgumentException, which
        // reaches every caller of getSentPeriod and getIntervalString.
        return DateTime.parse(dateCreated);
    }

    public Period getSentPeriod() {
        DateTime dateCreated = getDateCreated();
        DateTime now = DateTime.now();
        // Interval needs its end to be no earlier than its start, so a dateCreated later than the
        // device clock makes this throw.
        Interval interval = new Interval(dateCreated, now);
        // The dayTime type has no weeks, months or years, so all elapsed whole days stay in the
        // days field; 40 days reads as 40 days.
        Period period = interval.toPeriod(PeriodType.dayTime());
        return period;
    }

    public String getIntervalString(){
        String period;
        Period period1 = getSentPeriod();
        int hours = period1.getHours(), days = period1.getDays(), months = period1.getMonths(),
                years = period1.getYears();
        // Hours are shown only when less than a day has passed: 1 hour gives "1 hour ago", 5 hours
        // gives "5 hours ago", and 20 minutes gives "0 hours ago". After that, 1 day 3 hours gives
        // "1 day ago" and 12 days gives "12 days ago".
        if (days<1){
            period = hours==1?(hours + " hour"):(hours+" hours");
        }else if (days==1){
            period = days + " day";
        }else{
            period = days + " days";
        }
        return period + " ago";
    }

    public boolean hasImages(){
        // A non-empty array counts even when its entries are empty strings.
        return getPhotos()!=null&&getPhotos().length>0;
    }


    /**
     * fromImageRes starts at the same -1, so an unset resource equals NO_IMAGE.
     */
    public static final transient int NO_IMAGE = -1;

    //UI specific
    public String from;
    public String fromImage;
    public transient int fromImageRes = -1;
    public STATUS messageStatus;

    public String getFrom() {
        // Uses the sender's names when a sender is present, otherwise the from field set by setFrom.
        return getSender() != null ? getSender().getNames() : from;
    }

    public SabianMessage setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getFromImage() {
        return fromImage;
    }

    public SabianMessage setFromImage(String fromImage) {
        this.fromImage = fromImage;
        return this;
    }

    public int getFromImageRes() {
        return fromImageRes;
    }

    public SabianMessage setFromImageRes(int fromImageRes) {
        this.fromImageRes = fromImageRes;
        return this;
    }

    public STATUS getMessageStatus() {
        return messageStatus;
    }

    public SabianMessage setMessageStatus(STATUS messageStatus) {
        this.messageStatus = messageStatus;
        return this;
    }

    public SabianMessage setID(int ID) {
        this.ID = ID;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SabianMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public SabianMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public SabianMessage setType(TYPE type) {
        this.type = type;
        return this;
    }

    public SabianMessage setSource(String source) {
        this.source = source;
        return this;
    }

    public SabianMessage setRegionID(int regionID) {
        RegionID = regionID;
        return this;
    }

    public SabianMessage setUserID(int userID) {
        UserID = userID;
        return this;
    }

    public SabianMessage setStatus(int status) {
        Status = status;
        return this;
    }

    public SabianMessage setCompanyID(int companyID) {
        CompanyID = companyID;
        return this;
    }

    public SabianMessage setSender(SabianUser sender) {
        this.sender = sender;
        return this;
    }

    public SabianMessage setPhotos(String[] photos) {
        this.photos = photos;
        return this;
    }

    public SabianMessage setUserMessage(boolean userMessage) {
        isUserMessage = userMessage;
        return this;
    }

    public SabianMessage setRouteMessage(boolean routeMessage) {
        isRouteMessage = routeMessage;
        return this;
    }

    public SabianMessage setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public SabianMessage setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public SabianMessage setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String[] getBase64ImagesFromMedia(Context context){
        ArrayList<Long> imageIds = new ArrayList<>();

        // A null photos array returns null without calling the helper, while an empty array still
        // calls it with no ids.
        if (photos==null){
            return null;
        }

        for (String photo : photos) {
            try{
                // Entries that are not whole numbers are dropped, so {"12", "abc", "7"} gives the
                // ids [12, 7] in their original order.
                imageIds.add(Long.parseLong(photo));
            }catch (NumberFormatException nfe){
                // skip entries that are not media ids
            }
        }

        return DrarifenMediaHelper.getMedia(context, imageIds.toArray(new Long[imageIds.size()]));
    }


    /**
     * The SerializedName values tie the JSON strings "Information", "Warning" and "Success" to
     * these constants; with Gson's enum handling, any other string is read as null. Each constant
     * carries a colour resource and a short label.
     */
    public enum TYPE {
        @SerializedName("Information")INFORMATION(R.color.uwanjani_theme_color, "Info"),
        @SerializedName("Warning")WARNING(R.color.colorRed, "Warning"),
        @SerializedName("Success")SUCCESS(R.color.google_green, "Success");

        TYPE(int colorRes, String name) {
            this.colorRes = colorRes;
            this.name = name;
        }

        private int colorRes;
        private String name;

        public int getColorRes(){
            return colorRes;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Pairs each display state with a numeric code (1 for seen, 2 for new) and a badge colour
     * resource.
     */
    public enum STATUS {
        SEEN("Seen", 1, R.color.uwanjani_theme_color),
        UNSEEN("New", 2, R.color.google_green);

        STATUS(String name, int code, int badgeColor){
            this.code = code;
            this.badgeColor = badgeColor;
            this.name = name;
        }

        private int code, badgeColor;
        private String name;

        public int getCode() {
            return code;
        }

        public int getBadgeColor() {
            return badgeColor;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Both objects must be exactly SabianMessage, so a subclass instance never equals a base
        // instance even when the IDs match.
        if (o == null || getClass() != o.getClass()) return false;
        SabianMessage message = (SabianMessage) o;
        // Only ID is compared, so two messages that were never given an ID (both 0) count as equal
        // and collapse into one entry in a hash set.
        return getID() == message.getID();
    }

    @Override
    public int hashCode() {
        // Returning the ID itself keeps the hash consistent with equals, which also compares only
        // the ID.
        return getID();
    }
}
