package com.drarifen.universal.dev2018.activities.intro;

import android.content.Context;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.intro.pages.CheckinOutPage;
import com.drarifen.universal.dev2018.activities.intro.pages.LogInPage;
import com.drarifen.universal.dev2018.activities.intro.pages.MessagingPage;
import com.drarifen.universal.dev2018.activities.intro.pages.ReportsPage;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;

/**
 * The steps of the intro tour, in order. None is required, so the pager never cuts them off; the
 * notifications page is added by IntroActivity after the last step.
 */
public class RequestStepsModel extends AbstractWizardModel {

    /**
     * mContext, used when the page list is built, is the context this constructor hands to the
     * base class.
     */
    public RequestStepsModel(Context context) {
        super(context);
    }

    /**
     * The base class builds its pages from this list, and the order of the arguments is the order
     * the tour shows them.
     */
    @Override
    protected PageList onNewRootPageList() {
        // Each page's title is its key, so the titles must differ.
        return new PageList(
                new LogInPage(this, mContext.getString(R.string.intro_login_title)),
                new CheckinOutPage(this, mContext.getString(R.string.intro_checkout_title)),
                new ReportsPage(this, mContext.getString(R.string.intro_reports_title)),
                new MessagingPage(this, mContext.getString(R.string.intro_messaging_title))
        );
    }
}
