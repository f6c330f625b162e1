/*
 * Runs an intro wizard in a ViewPager whose pages come from RequestStepsModel, followed by a
 * trailing Notifications page, with a circle indicator. The activity listens to the model: when
 * the page tree or a required page's data changes, it recomputes a cut-off at the first required,
 * incomplete page. The adapter shows only pages up to that cut-off, so the user cannot swipe past
 * it. The next image advances or, on the last visible page, opens login, while back steps through
 * the pages first. Model state is saved to and restored from the instance bundle under
 * INSTANCE_KEY.
 */
package com.drarifen.universal.dev2018.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.intro.Notifications;
import com.drarifen.universal.dev2018.activities.intro.RequestStepsModel;
import com.gc.materialdesign.views.ButtonFlat;
import com.squareup.picasso.Picasso;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;
import com.tech.freak.wizardpager.ui.ReviewFragment;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends AppCompatActivity implements PageFragmentCallbacks, ReviewFragment.Callbacks, ModelCallbacks {

    public static final String INSTANCE_KEY = "request_nanny_model";
    private ViewPager wizardPager;
    private RequestWizardAdapter requestWizardAdapter;
    private CircleIndicator indicator;
    /**
     * mEditingAfterReview makes goNext jump to the last page; mConsumePageSelectedEvent lets the
     * pager listener skip the one page-selected event caused by onEditScreenAfterReview, so that
     * event does not clear the editing flag.
     */
    private boolean mEditingAfterReview, mConsumePageSelectedEvent;
    private ButtonFlat btnSignIn;
    private RequestStepsModel wizardModel;
    private PageList requestSteps;
    private ImageView imgNext;
    private List<Page> currentPageSequence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Initialize elements on the UI
        init_elements();
        if (savedInstanceState != null) {
            // Loaded only after init_elements has created wizardModel; calling load earlier would
            // hit a null model.
            wizardModel.load(savedInstanceState.getBundle(INSTANCE_KEY));
        }
    }

    private void init_elements() {
        btnSignIn = (ButtonFlat) findViewById(R.id.bf_IntroSignIn);
        wizardPager = (ViewPager) findViewById(R.id.vpg_IntroWizardPager);
        indicator = (CircleIndicator) findViewById(R.id.ci_IntroIndicator);
        imgNext = (ImageView) findViewById(R.id.img_IntroNext);
        // The model is built before the adapter and listener wiring, because onPageTreeChanged
        // below reads its page sequence.
        wizardModel = new RequestStepsModel(this);
        requestWizardAdapter = new RequestWizardAdapter(getSupportFragmentManager());
        wizardPager.setAdapter(requestWizardAdapter);
        indicator.setViewPager(wizardPager);
        // Keeps the dot indicator in step with getCount as the cut-off grows or shrinks.
        requestWizardAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        wizardModel.registerListener(this);
        wizardPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change started by onEditScreenAfterReview is swallowed once so the
                // editing-after-review flag survives it; any other selection ends that mode.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }

                mEditingAfterReview = false;
                updateBottomBar();
            }
        });
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
        Picasso.get()
                .load(R.mipmap.login_white)
                .centerCrop()
                .fit()
                .into(imgNext);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Dev2018_Vp", "Pos " + wizardPager.getCurrentItem() + " total " + wizardPager.getAdapter().getCount());
                // The last index is getCount() - 1, which moves with the cut-off: with three pages
                // and all required ones complete, the count is 4 and index 3 (Notifications) leads
                // to login.
                if (wizardPager.getCurrentItem() == wizardPager.getAdapter().getCount() - 1) {
                    goToLogin();
                } else {
                    goNext();
                }
            }
        });

        // Fills currentPageSequence and the cut-off before updateBottomBar, which reads the
        // sequence's size and would fail on null.
        onPageTreeChanged();
        updateBottomBar();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LogInActivity.class);
        // Clearing the task and finishing keeps the intro out of the back stack once login opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    private void updateBottomBar() {
        int position = wizardPager.getCurrentItem();
        boolean mEditing = mEditingAfterReview;
        if (position != currentPageSequence.size()) {
            boolean isPageRequired = currentPageSequence.get(position).isRequired();
            boolean isPageCompleted = !isPageRequired && currentPageSequence.get(position).isCompleted();
            int cutOffPos = requestWizardAdapter.getCutOffPage();
        }

    }

    private void goNext() {
        if (mEditingAfterReview) {
            wizardPager.setCurrentItem(requestWizardAdapter.getCount() - 1);
        } else {
            wizardPager.setCurrentItem(wizardPager.getCurrentItem() + 1);
        }
    }

    private void goPrevious() {
        wizardPager.setCurrentItem(wizardPager.getCurrentItem() - 1);
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return wizardModel;
    }

    @Override
    public void onEditScreenAfterReview(String pageKey) {
        // Searches from the end for the page whose key matches; an unknown key leaves the pager
        // and both flags unchanged.
        for (int i = currentPageSequence.size() - 1; i >= 0; i--) {
            if (currentPageSequence.get(i).getKey().equals(pageKey)) {
                mConsumePageSelectedEvent = true;
                mEditingAfterReview = true;
                wizardPager.setCurrentItem(i);
                updateBottomBar();
                break;
            }
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Only required pages can move the cut-off, and the adapter is refreshed only when
        // recalculateCutOffPage reports a change.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                requestWizardAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        }
    }

    @Override
    public void onPageTreeChanged() {
        currentPageSequence = wizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        requestWizardAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = currentPageSequence.size() + 1;
        for (int i = 0; i < currentPageSequence.size(); i++) {
            Page page = currentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        // Returns true only when the stored value differs, which lets callers skip a needless
        // refresh.
        if (requestWizardAdapter.getCutOffPage() != cutOffPage) {
            requestWizardAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    @Override
    public Page onGetPage(String pageKey) {
        return wizardModel.findByKey(pageKey);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(INSTANCE_KEY, wizardModel.save());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wizardModel.unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        if (wizardPager != null && wizardPager.getCurrentItem() != 0) {
            goPrevious();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds fragments for the visible wizard pages; every index at or beyond the model's page
     * count gets a Notifications fragment.
     */
    public class RequestWizardAdapter extends FragmentStatePagerAdapter {

        private Fragment mPrimaryItem;
        private int mCutOffPage;

        public RequestWizardAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= currentPageSequence.size()) {
                return new Notifications();
            }
            return currentPageSequence.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every other fragment reports POSITION_NONE, so notifyDataSetChanged recreates it
            // from the current sequence while the one on screen is kept.
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public int getCount() {
            // Before the page sequence is set the count is at most 1, and because the cut-off
            // field starts at 0 it also stays 1 until a cut-off is computed.
            return Math.min(mCutOffPage + 1, currentPageSequence == null ? 1 : currentPageSequence.size() + 1);
        }

        public void setCutOffPage(int cutOffPage) {
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }
}
