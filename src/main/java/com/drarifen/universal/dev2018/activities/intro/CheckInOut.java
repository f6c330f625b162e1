/*
 * One slide of an intro pager: a fragment that fills the shared intro layout with a check-in
 * screenshot, a description, a title and a map-marker icon. create puts a key in the fragment's
 * arguments. In onCreate, that key is passed to the hosting activity, which onAttach captured as
 * PageFragmentCallbacks, to look up the CheckinOutPage. onCreateView inflates the layout and
 * initElements fills it; onDetach drops the activity reference.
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
import com.drarifen.universal.dev2018.activities.intro.pages.CheckinOutPage;
import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.squareup.picasso.Picasso;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

public class CheckInOut extends Fragment {

    /**
     * Bundle key under which create stores the page key and onCreate reads it back.
     */
    public  static final String     ARG_KEY = "IntroCheckin";

    private PageFragmentCallbacks   mCallbacks;
    private View                    root;

    private CheckinOutPage          page;
    private TextView                txtDescription;
    private ImageView               imgView;
    private TextView                txtTitle;
    private FontAwesomeText         fatTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments exist when the fragment came from create. onAttach has already run at this
        // point, so mCallbacks is set if the host implements PageFragmentCallbacks.
        if (args != null) {
            String key = args.getString(ARG_KEY);
            page = (CheckinOutPage) mCallbacks.onGetPage(key);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container; the pager adds the returned view itself.
        root = inflater.inflate(R.layout.intro_layout, container, false);
        initElements();
        return root;
    }

    private void initElements() {
        getResources().getInteger(R.integer.slider_image_width_resize);
        getResources().getInteger(R.integer.slider_image_height_resize);

        imgView         = (ImageView)root.findViewById(R.id.img_IntroImage);
        txtDescription  = (TextView)root.findViewById(R.id.txt_IntroText);
        txtTitle        = (TextView)root.findViewById(R.id.txt_IntroTitle);
        fatTitle        = (FontAwesomeText)root.findViewById(R.id.fat_IntroTitle);

        // fit waits until the image view is laid out and supplies the size centerCrop needs, so
        // the screenshot is scaled to fill the view.
        Picasso.get().load(R.mipmap.screenshot_mock_checkin_v2).centerCrop().fit().into(imgView);
        txtDescription.setText(R.string.intro_checkout);
        txtTitle.setText(R.string.intro_checkout_title);

        // TypeFaceFactory is initialised with the context before the font asset is requested from
        // it.
        TypeFaceFactory.init(getContext());
        txtTitle.setTypeface(TypeFaceFactory.getTypeFace("fonts/Roboto-Light.ttf"));
        // The icon beside the title is chosen by its Font Awesome name.
        fatTitle.setIcon("fa-map-marker");
    }

    /**
     * Builds the fragment by putting the key into the arguments bundle, which survives fragment
     * re-creation, so onCreate can read it back.
     */
    public static CheckInOut create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        CheckInOut fragment = new CheckInOut();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The reference is kept only when the host implements PageFragmentCallbacks; any other
        // host leaves mCallbacks null.
        if (activity instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference so the fragment holds none once it is detached.
        mCallbacks = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
