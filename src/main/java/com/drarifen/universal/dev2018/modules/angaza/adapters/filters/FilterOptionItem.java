/*
 * Holds a filter option's ID, display title and click callback; equality and hashing depend only
 * on the ID, so two options with different titles but the same ID count as the same item.
 */
package com.drarifen.universal.dev2018.modules.angaza.adapters.filters;

import android.view.View;

import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class FilterOptionItem
{
    public long ID;

    public String title;
    public OnOptionClickListener onOptionClickListener;

    public FilterOptionItem(long ID, String title, OnOptionClickListener onOptionClickListener)
    {
        this.ID = ID;
        this.title = title;
        this.onOptionClickListener = onOptionClickListener;
    }

    /**
     * Uses the current timestamp as the ID, so two items created with the same timestamp value
     * compare equal.
     */
    public FilterOptionItem( String title, OnOptionClickListener onOptionClickListener )
    {
        this(SabianUtilities.GetCurrentTimestamp(),title,onOptionClickListener);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterOptionItem that = (FilterOptionItem) o;

        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XORing its high and low halves, which matches equals;
        // e.g. ID 2^32 + 1 gives 1 ^ 1 = 0.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        return title;
    }

    public interface OnOptionClickListener
    {
        void onClick(FilterOptionItem optionItem , View viewOptionWrapper );
    }
}
