/*
 * Fills the header row of a profile list with a title, a subtitle, an optional meta line, a
 * circular profile image fetched with Picasso and two horizontal lists of action buttons. The
 * constructor looks up the views and builds one shared Picasso callback. load then copies a
 * ProfileHeader onto those views. Both setImage overloads pass through loadImageSettings, so local
 * and remote images get the same crop, circle transform and callback, and the progress bar is
 * hidden when a load ends either way.
 */
package com.drarifen.universal.dev2018.adapters.profile.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.profile.ProfileActionAdapter;
import com.drarifen.universal.dev2018.adapters.profile.ProfileExtraActionAdapter;
import com.drarifen.universal.dev2018.adapters.profile.ProfileHeader;
import com.drarifen.universal.dev2018.controls.SpannedLayoutManager;
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform;
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ProfileHeaderHolder extends RecyclerView.ViewHolder {
    protected View root;
    protected Context context;
    protected BootstrapCircleThumbnail bct_Image;
    protected SabianCondensedText txt_Title;
    protected SabianCondensedText txt_SubTitle;
    protected SabianCondensedText txt_ExtraTitle;
    protected ImageView sfi_BgImage, sfi_Image;
    protected ProgressBar pb_ImageLoader;
    protected RecyclerView actionList, extraActionList;

    protected ProfileHeader profileHeader;
    protected ProfileActionAdapter adapter;
    protected ProfileExtraActionAdapter extraActionAdapter;

    /**
     * Shared by every image request from this holder; it hides the loader and, on failure, puts
     * the placeholder drawable in place of the requested image.
     */
    protected Callback imageLoader;

    public ProfileHeaderHolder(Context ctx, @NonNull View itemView) {
        super(itemView);
        this.root = itemView;
        this.context = ctx;

        init_elements();
    }

    protected void init_elements(){
        bct_Image = root.findViewById(R.id.bct_HolderProfileHeaderImage);
        txt_Title = root.findViewById(R.id.sct_HolderProfileHeaderTitle);
        txt_SubTitle = root.findViewById(R.id.sct_HolderProfileHeaderSubTitle);
        txt_ExtraTitle = root.findViewById(R.id.sct_HolderProfileHeaderExtraTitle);

        sfi_BgImage = root.findViewById(R.id.sfi_HolderProfileHeaderBgImage);
        sfi_Image = root.findViewById(R.id.sfi_HolderProfileHeaderImage);

        pb_ImageLoader = root.findViewById(R.id.pb_HolderProfileHeaderImageLoader);

        actionList = root.findViewById(R.id.rcl_HolderProfileActionList);
        extraActionList = root.findViewById(R.id.rcl_HolderProfileExtraActionList);

        // Both action lists scroll horizontally and each gets its own layout manager instance,
        // since one RecyclerView cannot share a layout manager with another.
        actionList.setLayoutManager(new SpannedLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        extraActionList.setLayoutManager(new SpannedLayoutManager(this.context, RecyclerView.HORIZONTAL, false));

        imageLoader = new Callback() {
            @Override
            public void onSuccess() {
                pb_ImageLoader.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                pb_ImageLoader.setVisibility(View.GONE);
                // The fallback image also gets the circle transform, so it matches the shape of a
                // loaded picture.
                Picasso.get().load(R.drawable.noimagefound)
                        .transform(new CircleImageTransform())
                        .into(sfi_Image);
            }
        };
    }

    public void load(ProfileHeader profileHeader){
        this.profileHeader = profileHeader;

        txt_Title.setText(profileHeader.getTitle());
        txt_SubTitle.setText(profileHeader.getSubTitle());

        if(profileHeader.getOnSubTextClickListener() != null){
            txt_SubTitle.setOnClickListener(profileHeader.getOnSubTextClickListener());
        }

        // The meta line is only made visible when it has text; otherwise its visibility stays as
        // it was.
        if(!SabianUtilities.IsStringEmpty(profileHeader.getMetaTitle())){
            txt_ExtraTitle.setVisibility(View.VISIBLE);
            txt_ExtraTitle.setText(profileHeader.getMetaTitle());
        }

        if(profileHeader.getOnMetaTextClickListener() != null){
            txt_ExtraTitle.setOnClickListener(profileHeader.getOnMetaTextClickListener());
        }

        // Each colour is an optional colour resource id. NO_COLOR leaves the view's existing
        // colour, and any other value is resolved through ContextCompat.
        if(profileHeader.getMetaTitleTextColor() != ProfileHeader.NO_COLOR){
            txt_ExtraTitle.setTextColor(ContextCompat.getColor(this.context, profileHeader.getMetaTitleTextColor()));
        }

        if(profileHeader.getTitleTextColor() != ProfileHeader.NO_COLOR){
            txt_Title.setTextColor(ContextCompat.getColor(this.context, profileHeader.getTitleTextColor()));
        }

        if(profileHeader.getSubTitleTextColor() != ProfileHeader.NO_COLOR){
            txt_SubTitle.setTextColor(ContextCompat.getColor(this.context, profileHeader.getSubTitleTextColor()));
        }

        // imageIsLocal chooses the source: a drawable resource id goes through the int overload,
        // and anything else goes through the String overload as a URL.
        if(profileHeader.hasImage()){
            if(profileHeader.imageIsLocal()){
                setImage(profileHeader.getImageRes());
            }else{
                setImage(profileHeader.getImage());
            }
        }

        // An action adapter is built for any non-null list, even an empty one, while the extra
        // list below is also hidden when it is empty.
        if(profileHeader.getActions() != null){
            adapter = new ProfileActionAdapter(profileHeader.getActions());
            actionList.setAdapter(adapter);
        }

        if(profileHeader.getExtraActions() != null && profileHeader.getExtraActions().size() > 0){
            extraActionAdapter = new ProfileExtraActionAdapter(profileHeader.getExtraActions());
            extraActionList.setAdapter(extraActionAdapter);
            extraActionList.setVisibility(View.VISIBLE);
        }else{
            extraActionList.setVisibility(View.GONE);
        }

    }

    protected void setImage(String url){
        loadImageSettings(Picasso.get().load(url));
    }

    protected void setImage(int resId){
        loadImageSettings(Picasso.get().load(resId));
    }

    /**
     * fit makes Picasso wait until sfi_Image has been measured and then resize to its bounds.
     * centerCrop fills those bounds, and the circle transform runs on the cropped result.
     */
    protected void loadImageSettings(RequestCreator builder){
        builder.centerCrop()
                .fit()
                .transform(new CircleImageTransform())
                .into(sfi_Image, imageLoader);
    }

}
