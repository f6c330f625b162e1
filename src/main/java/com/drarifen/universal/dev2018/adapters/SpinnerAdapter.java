/*
 * Supplies the rows of a Spinner from a fixed array of strings, drawing both the closed view and
 * the drop-down rows with the same simple_list layout and its quiz_name text view. The constructor
 * copies the array into a private list, and both view methods read labels from that copy by
 * position. A Holder kept in each row's tag lets recycled rows skip the findViewById lookup. The
 * enabled flag only changes the text colour of rows inflated after it is set, so setEnabled should
 * be called before the spinner first draws.
 */
package com.drarifen.universal.dev2018.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SpinnerAdapter extends ArrayAdapter<String>
{
    /**
     * Read only when a row is first inflated; rows already built keep their colour if this changes
     * later.
     */
    private boolean isEnabled = true;
    /**
     * Private copy of the constructor array that getView and getDropDownView index by position;
     * ArrayAdapter's own add or remove calls do not change it.
     */
    private ArrayList<String> results = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private Context context;

    public SpinnerAdapter setEnabled(boolean enabled)
    {
        isEnabled = enabled;
        return this;
    }


    public SpinnerAdapter setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public SpinnerAdapter(Context context, int resource, String[] objects)
    {
        super(context, resource, objects);
        // Arrays.asList wraps the array, and addAll copies its elements, so later writes to the
        // caller's array do not reach the rows.
        results.addAll(Arrays.asList(objects));
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = new Holder();
        // A non-null convertView is taken to be one this adapter inflated, because only those
        // carry a Holder in their tag.
        if (convertView != null) holder = (Holder) convertView.getTag();
        else
        {
            // Inflating with a null parent and attachToRoot false gives a view that is not yet in
            // any hierarchy, which the spinner then adds itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list, null, false);
            holder.name = convertView.findViewById(R.id.quiz_name);
            // Disabled styling is applied once, at inflation, so a recycled row keeps the colour
            // it was given when first created.
            if(!isEnabled)
            {
                int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                holder.name.setTextColor(color);
            }
            convertView.setTag(holder);
        }

        // Throws IndexOutOfBoundsException if position is outside the copied list.
        String text = results.get(position);
        holder.name.setText(text);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = new Holder();
        // Same recycling rule as getView: a recycled view must already hold a Holder in its tag.
        if (convertView != null) holder = (Holder) convertView.getTag();
        else
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list, null, false);
            holder.name = convertView.findViewById(R.id.quiz_name);

            if(!isEnabled)
            {
                int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                holder.name.setTextColor(color);
            }
            convertView.setTag(holder);
        }
        String text = results.get(position);
        holder.name.setText(text);
        return convertView;
    }

    /**
     * Caches the row's TextView so that a recycled row needs no second lookup.
     */
    private class Holder { TextView name; }
}
