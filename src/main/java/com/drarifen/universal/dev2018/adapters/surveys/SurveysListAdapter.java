/*
 * Renders each row with the platform's two-line list item inside getView. The resource id given to
 * the constructor reaches only the ArrayAdapter superclass.
 */
package com.drarifen.universal.dev2018.adapters.surveys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarifen.universal.dev2018.structures.SabianSurvey;

import java.util.List;

/**
 * List adapter for the reports list: each row shows the survey's name and its response count.
 */
public class SurveysListAdapter extends ArrayAdapter<SabianSurvey> {
    private final LayoutInflater inflater;

    public SurveysListAdapter(Context context, int resource, List<SabianSurvey> surveys) {
        super(context, resource, surveys);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available. Otherwise the passed row is
        // reused, and both lines are overwritten so no old text carries over.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SabianSurvey survey = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(survey.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                survey.responsesCount + (survey.responsesCount == 1 ? " response" : " responses"));
        return convertView;
    }
}
