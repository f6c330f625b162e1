/*
 * Draws each day cell of a Caldroid month grid, showing the day number and, when the schedule map
 * has an entry for that day's date key, its integer value as sub text. The schedule map comes from
 * the "clientDateSchedule" extra at construction or from the setter later. getView reuses cells
 * through a Holder tag, then styles them in a fixed sequence: month dimming, range and disabled
 * checks, selection, then the default, with today's cell switched to the current style in each of
 * the last three steps.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.Map;

public class CalendarAdapter extends CaldroidGridAdapter {

    /**
     * Starts empty, so every lookup returns null and no sub text shows until a map is supplied.
     */
    private Map<String, Integer> customerDateSchedules = new HashMap<>();
    int disabledTextColor	= R.color.calendar_disabled;
    int currentTextColor	= R.color.calendar_default;
    int disabledBackground	= R.drawable.bg_cell_disabled;
    int currentBackground	= R.drawable.bg_cell_current;
    int selectedTextColor	= R.color.calendar_selected;
    int selectedBackground	= R.drawable.bg_cell_selected;

    private LayoutInflater inflater;

    public CalendarAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);

        this.inflater = LayoutInflater.from(context);

        // Accepted only when the extra is a Map; the unchecked cast means a non-Integer value
        // would throw ClassCastException when getView reads it.
        Object object = extraData.get("clientDateSchedule");
        if (object != null && object instanceof Map) {
            customerDateSchedules = (Map<String, Integer>) object;
        }
    }

    /**
     * Replaces the map and returns this for chaining; the map must not be null, since getView
     * calls get on it.
     */
    public CalendarAdapter setCustomerDateSchedules(Map<String, Integer> customerDateSchedules) {
        this.customerDateSchedules = customerDateSchedules;
        return this;
    }

    @Override
    public View getView(int position, View v, ViewGroup parentGroup) {

        // The fresh Holder is discarded when a recycled view already carries one; new views are
        // inflated, bound once and tagged, so later reuse skips the view lookups.
        Holder holder = new Holder();

        if(v != null){
            holder = (Holder) v.getTag();
        }else {
            v = this.inflater.inflate(R.layout.toyota_layout_calendar_cell, null);
            holder.init(v);
            v.setTag(holder);
        }

        final DateTime dateTime = this.datetimeList.get(position);
        // True only for today's cell; in each later styling step it makes setCurrent win over the
        // disabled, selected or default style.
        boolean shouldResetFont = dateTime.equals(getToday());

        // Set color of the dates in previous / next month
        int date = dateTime.getDay();
        boolean isInCurrentMonth = dateTime.getMonth() == this.month;

        holder.txtTitle.setText("" + date);

        // Four-digit year with two-digit month and day joined by hyphens; map keys must use this
        // same form or no sub text appears.
        String dateKey = dateTime.format("YYYY-MM-DD");

        Integer dateSchedule = customerDateSchedules.get(dateKey);
        if(dateSchedule == null) {
            holder.hideSubText();
        } else {
            holder.showSubText(dateSchedule.toString());
        }

        // Days from the adjacent months get the disabled colour and in-month days the current
        // colour; the later steps may override either.
        if(!isInCurrentMonth) {
            setDisabled(v, holder);
        } else {
            holder.setTextColor(ContextCompat.getColor(context, currentTextColor));
        }

        boolean isDateEnabled = true;

        // Dates before the minimum, after the maximum or in the disabled list skip the final
        // default step.
        if ((minDateTime != null && dateTime.lt(minDateTime)) || (maxDateTime != null && dateTime.gt(maxDateTime)) || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
            if (shouldResetFont){
                setCurrent(v, holder);
            }else{
                setDisabled(v, holder);
            }
            isDateEnabled = false;
        }

        boolean shouldResetDefaultFont = true;
        // Checked after the disabled step, so a selected date also skips the default step even
        // when it is out of range.
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            if (shouldResetFont){
                setCurrent(v, holder);
            }else{
                setSelected(v, holder);
            }
            shouldResetDefaultFont = false;
        }

        // Only enabled, unselected dates reach here; setDefault changes the background but keeps
        // the text colour from the month check.
        if(isDateEnabled && shouldResetDefaultFont){
            if (shouldResetFont){
                setCurrent(v, holder);
            }else{
                setDefault(v, holder);
            }
        }

        return v;
    }

    private void setDisabled(View v, Holder holder){
        // Changes text colours only, so the cell keeps whatever background it already had, on a
        // recycled view that of its previous date.
        holder.setTextColor(ContextCompat.getColor(context, disabledTextColor));
    }

    private void setCurrent(View v, Holder holder){
        holder.setTextColor(ContextCompat.getColor(context, currentTextColor));
        v.setBackgroundResource( currentBackground );
    }

    private void setDefault(View v, Holder holder){
        v.setBackgroundResource(R.drawable.toyota_calendar_cell_bg);
    }

    private void setSelected(View v, Holder holder){
    }

    /**
     * Caches the cell's child views; init must run before the other methods, which all use those
     * fields.
     */
    private class Holder {

        TextView txtTitle;
        TextView txtSubTitle;
        FontAwesomeText ftIcon;
        ViewGroup subTitleContainer;

        public Holder() { }

        public void init(View v){
            txtTitle        = (TextView) v.findViewById(R.id.sct_CalendarDayText);
            txtSubTitle     = (TextView) v.findViewById(R.id.sct_CalendarDaySubText);
            ftIcon          = (FontAwesomeText) v.findViewById(R.id.fat_CalendarDaySubIcon);
            subTitleContainer = (ViewGroup) v.findViewById(R.id.ll_CalendarDaySubContainer);
        }

        /**
         * The argument is a resolved colour int from ContextCompat.getColor, applied to the day
         * text, sub text and icon together.
         */
        public void setTextColor(final int colorRes){
            txtTitle.setTextColor(colorRes);
            txtSubTitle.setTextColor(colorRes);
            ftIcon.setTextColor(colorRes);
        }

        /**
         * Also clears the text, so a recycled cell keeps no earlier value.
         */
        public void hideSubText() {
            subTitleContainer.setVisibility(View.GONE);
            txtSubTitle.setText("");
        }

        public void showSubText(String text) {
            subTitleContainer.setVisibility(View.VISIBLE);
            txtSubTitle.setText(text);
        }
    }
}
