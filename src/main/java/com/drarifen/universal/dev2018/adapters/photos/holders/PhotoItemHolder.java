/*
 * Binds one PhotoItem into a row that has a thumbnail and a remove button. loadItem picks Picasso
 * or Glide by the item's useGlide flag, takes the first non-null source in a fixed order, and
 * center-crops the image into the thumbnail. It then wires the remove button to the item's
 * listener and shows or hides it by allowDelete. The constructor sets up the tinted remove icon
 * once, because that icon is the same for every item.
 */
package com.drarifen.universal.dev2018.adapters.photos.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.photos.models.PhotoItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PhotoItemHolder extends RecyclerView.ViewHolder {

    private ImageView img;
    private ImageView imgClose;
    private Context context;

    public PhotoItemHolder(@NonNull View itemView, Context ctx) {
        super(itemView);

        this.context = ctx;
        this.img = itemView.findViewById(R.id.img_HolderQuestionPhotoItem);
        this.imgClose = itemView.findViewById(R.id.img_HolderQuestionPhotoItemRemove);
        imgClose.setImageDrawable(VectorDrawableCompat.create(ctx.getResources(),R.drawable.vc_cancel_24dp,null));
        imgClose.setColorFilter(ContextCompat.getColor(ctx,R.color.color_community));
    }

    public void loadItem(final PhotoItem item)
    {
        if(!item.isUseGlide()) {
            RequestCreator creator = null;
            // The Picasso order is file, then uri, then url, so an item holding both a file and a
            // uri shows the file. The final else runs whenever both are null, so creator is always
            // assigned before it is used.
            if (item.getFile() != null)
                creator = Picasso.get().load(item.getFile());
            else if (item.getUri() != null)
                creator = Picasso.get().load(item.getUri());
            else
                creator = Picasso.get().load(item.getSource());

            creator.centerCrop().fit().into(img);
        }
        else
        {
                RequestOptions options = new RequestOptions();
                options.centerCrop();

                RequestBuilder<Drawable> requestBuilder = null;
                // The Glide path checks only the uri and then the url, and a file set on the item
                // is not consulted here.
                if(item.getUri() != null)
                    requestBuilder = Glide.with(context).load(item.getUri());
                else
                    requestBuilder = Glide.with(context).load(item.getSource());

                requestBuilder.apply(options).into(img);

        }

        // The listener is replaced on every bind, so a recycled holder reports the item it
        // currently shows rather than an earlier one.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(item.getOnImageActionListener() != null)
                    item.getOnImageActionListener().onImageClose(item);
            }
        });

        // Visibility is set on every bind, so a recycled holder shows the button exactly when the
        // item it currently shows allows delete.
        if(!item.isAllowDelete())
            imgClose.setVisibility(View.GONE);
        else
            imgClose.setVisibility(View.VISIBLE);
    }
}
