/*
 * ListView adapter that shows one checkbox row per CheckboxItem, reusing row views through a
 * holder stored in each view's tag and setting the row's text and checked state from the item at
 * that position.
 */
package com.drarifen.universal.dev2018.models.questions.checkbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarifen.universal.R;

import java.util.List;

public class CheckBoxAdapter extends ArrayAdapter<CheckboxItem> {


    private Context context;
    private LayoutInflater inflater;
    private List<CheckboxItem> items;

    public CheckBoxAdapter(Context context, int layoutResourceId, List<CheckboxItem> items) {
        super(context, layoutResourceId, items);
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CHolder holder = new CHolder();
        if (convertView != null) {
            // Recycled rows carry their holder in the tag, so the child views are not looked up
            // again.
            holder = (CHolder) convertView.getTag();
        } else {
            // Rows always use this layout, whatever layout id was passed to the constructor.
            convertView = inflater.inflate(R.layout.holder_question_checkbox_item, null, false);
            holder.cb = convertView.findViewById(R.id.chb_HolderQuestionCheckboxItem);
            holder.txtTitle = convertView.findViewById(R.id.sct_HolderQuestionCheckBoxItemText);
            convertView.setTag(holder);
        }

        final CheckboxItem cItem = items.get(position);
        holder.txtTitle.setText(cItem.text);
        final CHolder finalHolder = holder;
        // The checked state is set in a posted runnable, so it is applied on a later turn of the
        // UI thread rather than immediately.
        holder.cb.post(new Runnable() {
            @Override
            public void run() {
                finalHolder.cb.setChecked(cItem.isChecked);
            }
        });

        return convertView;
    }

    private class CHolder {
        CheckBox cb;
        TextView txtTitle;
    }
}
