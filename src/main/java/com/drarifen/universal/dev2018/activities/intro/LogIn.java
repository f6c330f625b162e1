/*
 * Intro-pager slide for logging in: the fragment fills the shared intro layout with a login
 * screenshot, a description, a title and a lock icon. create stores a key in the arguments.
 * onCreate reads the key back and asks the hosting activity, which onAttach captured as
 * PageFragmentCallbacks, for the matching LogInPage. onCreateView inflates the layout and lets
 * init_elements bind and fill the views; onDetach releases the activity.
 */
package com.drarifen.universal.dev2018.activities.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.intro.pages.LogInPage;
import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.squareup.picasso.Picasso;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

public class LogIn extends Fragment {

    /**
     * Name of the argument that carries the page key from create to onCreate.
     */
    public  static final String     ARG_KEY         = "IntroInsights";

    private PageFragmentCallbacks   mCallbacks;
    private View                    root;

    private LogInPage               page;
    private TextView                txtDescription;
    private ImageView               imgView;
    private TextView                txtTitle;
    private FontAwesomeText         fatTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are present only when the fragment was built through create or restored with
        // its bundle. mCallbacks comes from onAttach, which runs before this method.
        if (args != null) {
            String key = args.getString(ARG_KEY);
            page = (LogInPage) mCallbacks.onGetPage(key);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view isn't attached to the container here, because the pager attaches the returned
        // view itself.
        root = inflater.inflate(R.layout.intro_layout, container, false);
        init_elements();
        return root;
    }

    private void init_elements() {
        getResources().getInteger(R.integer.slider_image_width_resize);
        getResources().getInteger(R.integer.slider_image_height_resize);

        imgView         = (ImageView)root.findViewById(R.id.img_IntroImage);
        txtDescription  = (TextView)root.findViewById(R.id.txt_IntroText);

        // Picasso's fit waits for the image view's measured size, and centerCrop then scales the
        // screenshot to cover it.
        Picasso.get().load(R.mipmap.screenshot_mock_login_v2).centerCrop().fit().into(imgView);

        txtDescription.setText(R.string.intro_login);

        txtTitle = (TextView)root.findViewById(R.id.txt_IntroTitle);
        fatTitle = (FontAwesomeText)root.findViewById(R.id.fat_IntroTitle);

        txtTitle.setText(R.string.intro_login_title);

        // The factory is initialised with the context before the font is fetched from it.
        TypeFaceFactory.init(getContext());
        txtTitle.setTypeface(TypeFaceFactory.getTypeFace("fonts/Roboto-Light.ttf"));
        // Selects the lock glyph by its Font Awesome name.
        fatTitle.setIcon("fa-lock");
    }

    /**
     * Factory for the pager: the key goes into the arguments bundle, so it is still there if the
     * fragment is re-created.
     */
    public static LogIn create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        LogIn fragment = new LogIn();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host that doesn't implement PageFragmentCallbacks leaves mCallbacks null.
        if (activity instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity so the fragment keeps no reference after detaching.
        mCallbacks = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
