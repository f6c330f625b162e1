/*
 * Holds a company's contact details and working-hours rules, and works out today's start and stop
 * times from them. Fixed hours come from workStartTime plus workingHours. Flexible hours start at
 * the user's check-in today, found among the current user's stored attendances. Stop times add
 * workingHours to whichever start applies, and return null when the hours are unset or no start is
 * found.
 */
package com.drarifen.universal.dev2018.structures;

import android.content.Context;

import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class SabianCompany {

    /**
     * Serves as the default for maximumMinuteLateness when the JSON leaves that key out.
     */
    public static final int MAXIMUM_MINUTE_LATENESS = 5;
    public long ID;
    @SerializedName("Name")
    public String name;
    @SerializedName("Email")
    public String email;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("Address")
    public String address;
    @SerializedName("WorkStartTime")
    public String workStartTime = null;
    /**
     * -1 marks this as unset, and hasWorkingHours needs both this value and workStartTime.
     */
    @SerializedName("WorkingHours")
    public int workingHours = -1;
    @SerializedName("HasFixedWorkingHours")
    public boolean hasFixedWorkingHours = false;
    @SerializedName("MaximumMinuteLateness")
    public int maximumMinuteLateness = MAXIMUM_MINUTE_LATENESS;

    public long getID() {
        return ID;
    }

    public int getMaximumMinuteLateness() {
        return maximumMinuteLateness;
    }

    public SabianCompany setID(long id) {
        ID = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public SabianCompany setName(String name) {
        this.name = name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public SabianCompany setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public SabianCompany setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public SabianCompany setAddress(String address) {
        this.address = address;
        return this;
    }

    public SabianCompany setWorkStartTime(String workStartTime) {
        this.workStartTime = workStartTime;
        return this;
    }

    public SabianCompany setWorkingHours(int wh) {
        this.workingHours = wh;
        return this;
    }

    public boolean hasWorkingHours() {
        return this.workingHours != -1 && this.workStartTime != null;
    }

    /**
     * Requires workStartTime to be a time string such as "08:30", and does not check
     * hasWorkingHours itself. The time is joined to today's date in the current time zone and
     * parsed. Only its hour and minute go into today's Calendar, with seconds and milliseconds
     * zeroed, so "08:30:45" yields 08:30:00.
     */
    public DateTime getStartWorkingTime() {
        Calendar calendar = Calendar.getInstance();
        LocalDateTime today = LocalDateTime.parse(LocalDate.now(
                DateTimeZone.forID(SabianUtilities.getCurrentTimeZone(calendar).getID())).toString()
                + "T" + this.workStartTime);

        calendar.set(Calendar.HOUR_OF_DAY, today.getHourOfDay());
        calendar.set(Calendar.MINUTE, today.getMinuteOfHour());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date time = calendar.getTime();
        DateTime dt = new DateTime(time);
        return dt;
    }

    public DateTime getStopWorkingTime() {
        if (!this.hasWorkingHours()) {
            return null;
        }

        DateTime startWorkingTime = this.getStartWorkingTime();
        // For example, a start at 08:30 with workingHours 8 gives 16:30, and a shift that crosses
        // midnight rolls into the next day.
        return startWorkingTime.plusHours(this.workingHours);
    }

    public DateTime getFlexibleStopTime(Context context) {
        if (!this.hasWorkingHours()) {
            return null;
        }

        // A null start here means today has records but none of them is a check-in, so no stop
        // time can be computed.
        DateTime st = this.getFlexibleStartTime(context);
        if (st == null)
            return null; //the user has not checked in yet

        return st.plusHours(this.workingHours);
    }

    /**
     * This gets the flexible start time of today, returning null if the user has not yet checked in.
     *
     * @param context the context used to load the current user
     * @return the start time, or null when there is no check in today
     */
    public DateTime getFlexibleStartTime(Context context) {
        // Companies with fixed hours ignore check-ins and use the configured start.
        if (this.hasFixedWorkingHours)
            return this.getStartWorkingTime(); //we're forcing the user

        DrarifenHelper.initPreferences(context);
        SabianUser currentUser = DrarifenHelper.getCurrentUser();

        //now let's see when the user last checked in
        List<SabianAttendance> attendances = new ArrayList<>();
        attendances.addAll(currentUser.getAttendances(context, false));
        Collection<SabianAttendance> filteredAttendance = Collections2.filter(attendances, (attendance) -> {
            // A record whose check time is null is skipped here, because getCheckTime returns
            // null for empty or unparsable times.
            DateTime time = attendance.getCheckTime();
            return time != null && time.toLocalDate().isEqual(LocalDate.now());
        });

        // When there are no records today, the configured start is used instead of a check-in.
        if (filteredAttendance.size() <= 0) {//the user hasn't checked in, let's use the normal start time
            return this.getStartWorkingTime();
        } else {
            //So the user has checked today, well the last checkin
            Collection<SabianAttendance> checkInAttendances = Collections2.filter(filteredAttendance, (attendance) -> attendance.isCheckIn());
            if (checkInAttendances.isEmpty()) {
                //no check in today
                return null;
            } else {
                List<SabianAttendance> checkIns = new ArrayList<>();
                checkIns.addAll(checkInAttendances);
                // The sort is ascending by check time, so index 0 is the earliest check-in today;
                // check-ins at 08:05 and 13:10 return 08:05. Every element has a non-null time,
                // because the first filter dropped the null ones.
                Collections.sort(checkIns, (a1, a2) -> a1.getCheckTime().compareTo(a2.getCheckTime()));
                SabianAttendance lastAttendance = checkIns.get(0);
                DateTime checkTime = lastAttendance.getCheckTime();
                SabianUtilities.WriteLog("SC_ : The last check in was " + checkTime.toString());
                return checkTime;
            }
        }
    }

}
