/*
 * Messaging slide of the intro pager: the fragment fills the shared intro layout with a messages
 * screenshot, a description, a title and a comments icon. create records a page key in the
 * arguments. onCreate uses that key to fetch the MessagingPage from the hosting activity, which
 * onAttach captured as PageFragmentCallbacks. onCreateView inflates the layout and passes it to
 * init_elements to fill; onDetach clears the activity reference.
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
import com.drarifen.universal.dev2018.activities.intro.pages.MessagingPage;
import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.squareup.picasso.Picasso;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

public class Messaging extends Fragment {

    /**
     * Argument name shared by create, which writes the key, and onCreate, which reads it.
     */
    public  static final String     ARG_KEY     = "IntroMessaging";

    private PageFragmentCallbacks   mCallbacks;
    private View                    root;

    private MessagingPage           page;
    private TextView                txtDescription;
    private ImageView               imgView;
    private TextView                txtTitle;
    private FontAwesomeText         fatTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments exist when the fragment was made through create; because onAttach runs first,
        // mCallbacks is already set for a host that implements the callbacks.
        if (args != null) {
            String key = args.getString(ARG_KEY);
            page = (MessagingPage) mCallbacks.onGetPage(key);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the pager.
        root = inflater.inflate(R.layout.intro_layout, container, false);
        init_elements();
        return root;
    }

    private void init_elements() {
        getResources().getInteger(R.integer.slider_image_width_resize);
        getResources().getInteger(R.integer.slider_image_height_resize);

        imgView         = (ImageView)root.findViewById(R.id.img_IntroImage);
        txtDescription  = (TextView)root.findViewById(R.id.txt_IntroText);

        // The image load is deferred by fit until the view has a size, so centerCrop can fill it
        // edge to edge.
        Picasso.get().load(R.mipmap.screenshot_mock_messages_v2).centerCrop().fit().into(imgView);

        txtDescription.setText(R.string.intro_messaging);

        txtTitle = (TextView)root.findViewById(R.id.txt_IntroTitle);
        fatTitle = (FontAwesomeText)root.findViewById(R.id.fat_IntroTitle);

        txtTitle.setText(R.string.intro_messaging_title);

        // TypeFaceFactory gets the context before the font file is requested from it.
        TypeFaceFactory.init(getContext());
        txtTitle.setTypeface(TypeFaceFactory.getTypeFace("fonts/Roboto-Light.ttf"));
        // The comments glyph is chosen by its Font Awesome name.
        fatTitle.setIcon("fa-comments");
    }

    /**
     * Builds the slide; storing the key in the arguments bundle keeps it across fragment
     * re-creation, so onCreate can read it back.
     */
    public static Messaging create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        Messaging fragment = new Messaging();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host implementing PageFragmentCallbacks is stored; any other host leaves the
        // field null.
        if (activity instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the fragment no longer refers to the activity.
        mCallbacks = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
