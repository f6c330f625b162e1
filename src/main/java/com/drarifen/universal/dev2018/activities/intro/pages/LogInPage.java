/*
 * Wizard page whose fragment comes from LogIn.create, given this page's key; getReviewItems adds
 * nothing, so this page contributes no entries to the review list.
 */
package com.drarifen.universal.dev2018.activities.intro.pages;

import androidx.fragment.app.Fragment;

import com.drarifen.universal.dev2018.activities.intro.LogIn;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class LogInPage extends Page {
	public LogInPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}
	
	@Override public Fragment createFragment() {
		return LogIn.create(getKey());
	}
	
	@Override public void getReviewItems(ArrayList<ReviewItem> arrayList) {
	
	}
}
