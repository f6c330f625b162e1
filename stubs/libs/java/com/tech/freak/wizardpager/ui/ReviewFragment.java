// Stand-in for the WizardPager library (com.tech.freak.wizardpager, androidx flavour), which can't
// be had from a registry. Lists the review items of the current page sequence; tapping one asks the
// host to reopen that item's page.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class ReviewFragment extends Fragment implements ModelCallbacks {

    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }

    private Callbacks mCallbacks;
    private AbstractWizardModel mModel;
    private LinearLayout mList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (Callbacks) context;
        mModel = mCallbacks.onGetModel();
        mModel.registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mList);
        onPageTreeChanged();
        return scroll;
    }

    @Override
    public void onPageDataChanged(Page page) {
        onPageTreeChanged();
    }

    @Override
    public void onPageTreeChanged() {
        if (mList == null) return;
        mList.removeAllViews();
        ArrayList<ReviewItem> items = new ArrayList<>();
        for (Page page : mModel.getCurrentPageSequence()) page.getReviewItems(items);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (ReviewItem item : items) {
            TextView row = new TextView(getContext());
            row.setPadding(pad, pad / 2, pad, pad / 2);
            String value = item.getDisplayValue();
            row.setText(item.getTitle() + "\n" + (value == null ? "" : value));
            row.setOnClickListener(v -> mCallbacks.onEditScreenAfterReview(item.getPageKey()));
            mList.addView(row);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mList = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mModel.unregisterListener(this);
        mCallbacks = null;
    }
}
