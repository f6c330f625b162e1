// Stand-in for the WizardPager library (com.tech.freak.wizardpager, androidx flavour), which can't
// be had from a registry. One step of a wizard: its title is its key, its input is kept in a
// Bundle, and changes are reported to the model's callbacks.
package com.tech.freak.wizardpager.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class Page {

    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public String getKey() {
        return mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bundle getData() {
        return mData;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    /** A page asks for nothing unless a subclass says what completes it. */
    public boolean isCompleted() {
        return true;
    }

    public void resetData(Bundle data) {
        mData = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }
}
