/*
 * Intro-pager slide about notifications: the fragment fills the shared intro layout with a
 * notifications screenshot, a description, a title and a bell icon. create stores a page key in
 * the arguments. onCreate sends that key to the hosting activity, which onAttach captured as
 * PageFragmentCallbacks, and keeps the returned NotificationsPage. onCreateView inflates the
 * layout and has initElements fill it; onDetach releases the activity.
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
import com.drarifen.universal.dev2018.activities.intro.pages.NotificationsPage;
import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.squareup.picasso.Picasso;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

public class Notifications extends Fragment {

    /**
     * Key under which create stores, and onCreate reads, the page key in the arguments.
     */
    public  static final String ARG_KEY = "IntroNotifications";

    private PageFragmentCallbacks   mCallbacks;
    private View                    root;

    private NotificationsPage       page;
    private TextView                txtDescription;
    private ImageView               imgView;
    private TextView                txtTitle;
    private FontAwesomeText         fatTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are present for fragments built by create. onAttach precedes onCreate, so
        // mCallbacks is set when the activity implements PageFragmentCallbacks.
        if (args != null) {
            String key = args.getString(ARG_KEY);
            page = (NotificationsPage) mCallbacks.onGetPage(key);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated unattached; the pager attaches the returned view itself.
        root = inflater.inflate(R.layout.intro_layout, container, false);

        initElements();

        return root;
    }

    private void initElements() {
        getResources().getInteger(R.integer.slider_image_width_resize);
        getResources().getInteger(R.integer.slider_image_height_resize);

        imgView         = (ImageView)root.findViewById(R.id.img_IntroImage);
        txtDescription  = (TextView)root.findViewById(R.id.txt_IntroText);

        // fit postpones the load until the image view has been measured, and centerCrop fills that
        // size with the screenshot.
        Picasso.get().load(R.mipmap.screenshot_mock_notifications_v2).centerCrop().fit().into(imgView);

        txtDescription.setText(R.string.intro_notifications);

        txtTitle = (TextView)root.findViewById(R.id.txt_IntroTitle);
        fatTitle = (FontAwesomeText)root.findViewById(R.id.fat_IntroTitle);

        txtTitle.setText(R.string.intro_notifications_title);

        // The factory is set up with the context before it is asked for the font asset.
        TypeFaceFactory.init(getContext());
        txtTitle.setTypeface(TypeFaceFactory.getTypeFace("fonts/Roboto-Light.ttf"));
        // Bell glyph, selected by its Font Awesome name.
        fatTitle.setIcon("fa-bell");
    }

    /**
     * Factory for the pager: the key travels in the arguments bundle, which is kept when the
     * fragment is re-created.
     */
    public static Notifications create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        Notifications fragment = new Notifications();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement PageFragmentCallbacks leaves mCallbacks null.
        if (activity instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity so the detached fragment holds no reference to it.
        mCallbacks = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
