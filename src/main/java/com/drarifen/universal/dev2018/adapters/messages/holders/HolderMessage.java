/*
 * Shows one message in a list row: title, a shortened body, a badge for the message type, a badge
 * for its status unless it is seen, the creation date, and a circular profile image of the sender.
 * bindMessage sets all text and badges and stores the message. It then calls loadImageWithPicasso,
 * which reads that stored message to fetch the sender photo. The adapter installs the row click
 * handler separately through setOnClickListener.
 */
package com.drarifen.universal.dev2018.adapters.messages.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform;
import com.drarifen.universal.dev2018.controls.picasso.SabianBadger;
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText;
import com.drarifen.universal.dev2018.structures.SabianMessage;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class HolderMessage extends RecyclerView.ViewHolder {
    private Context context;
    private ImageView imgProfile;
    private TextView txtTitle;
    private TextView txtBody;
    private ImageView imgMessageBadge;
    private ImageView imgMessageSeen;
    private ProgressBar pbLoader;
    private TextView txtDate;
    private ViewGroup vgMainContainer;
    /**
     * Set by bindMessage and read by loadImageWithPicasso, so it must be assigned before the image
     * load starts.
     */
    private SabianMessage message;
    private ViewGroup vgPhotosContainer;
    private TextView txtPhotos;

    public HolderMessage(View itemView,Context context) {
        super(itemView);
        this.context=context;
        this.vgMainContainer=itemView.findViewById(R.id.rll_HolderMessageContainer);
        this.imgMessageBadge=itemView.findViewById(R.id.img_HolderMessageBadge);
        this.imgMessageSeen=itemView.findViewById(R.id.img_HolderMessageSeen);
        this.txtTitle=itemView.findViewById(R.id.sct_HolderMessageTitle);
        this.txtBody=itemView.findViewById(R.id.sct_HolderMessageBody);
        this.imgProfile=itemView.findViewById(R.id.img_HolderMessageImage);
        this.pbLoader=itemView.findViewById(R.id.pb_HolderMessageImageLoader);
        this.txtDate=itemView.findViewById(R.id.sct_HolderMessageDate);
    }

    /**
     * Fills a message row; a message with no sender shows no profile image.
     */
    public void bindMessage(final SabianMessage message){
        this.message=message;

        // An empty title falls back to the sender's names; with no sender the title is left empty.
        if(SabianUtilities.IsStringEmpty(message.title)){

            if(message.getSender()!=null){
                txtTitle.setText(message.getSender().getNames());
            }else{
                txtTitle.setText("");
            }
        }else{
            txtTitle.setText(message.title);
        }


        // The body is passed through GetEllipsis with a limit of 100 before it is shown.
        txtBody.setText(SabianUtilities.GetEllipsis(message.getMessage(),100));

        // This is a colour resource id from the message type; it is resolved later for the type
        // badge.
        int color=message.getType().getColorRes();

        // Only a non-null status other than SEEN shows the status badge and a bold body. A null or
        // SEEN status hides the badge and resets the body to regular weight, which undoes what a
        // previous message set on this reused row.
        if(message.getMessageStatus()!=null && message.getMessageStatus()!= SabianMessage.STATUS.SEEN){

            int badgeColor=message.getMessageStatus().getBadgeColor();

            imgMessageSeen.setVisibility(View.VISIBLE);
            ((SabianCondensedText)txtBody).setRoboto("Bold");

            // The badge colour is a resource id turned into a colour here, and the badge text is
            // the status name.
            SabianBadger badger=new SabianBadger.Builder()
                    .type(2)
                    .badgeColor(context.getResources().getColor(badgeColor))
                    .text1(message.getMessageStatus().getName())
                    .build();

            imgMessageSeen.setImageDrawable(badger);
        }else{
            imgMessageSeen.setVisibility(View.GONE);
            ((SabianCondensedText)txtBody).setRoboto("Regular");
        }

        // The type badge is drawn for every message, whatever its status.
        SabianBadger badger=new SabianBadger.Builder()
                .type(2)
                .badgeColor(context.getResources().getColor(color))
                .text1(message.getType().getName())
                .build();

        imgMessageBadge.setImageDrawable(badger);

        // getDateCreated must not be null here, or the formatting call fails.
        String simpleDate=message.getDateCreated().toString("d MMMM YYYY");

        txtDate.setText(simpleDate);

        // The image is loaded last so every text and badge is already in place while the network
        // request runs.
        loadImageWithPicasso();
    }

    /**
     * The loader is hidden on both success and error so it never stays visible; with no sender
     * there is no image to load, and the row's image is cleared.
     */
    private void loadImageWithPicasso(){
        if(message.getSender()==null){
            // With no sender no callback is needed to hide the loader, so it is hidden at once.
            pbLoader.setVisibility(View.GONE);
        }
        Picasso.get()
                .load(message.getSender()!=null ? message.getSender().photoUrl : null)
                .centerCrop()
                .fit()
                .transform(new CircleImageTransform())
                .into(imgProfile, new Callback() {
                    @Override
                    public void onSuccess() {
                        pbLoader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        pbLoader.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The handler goes on the row container, so tapping anywhere in the row triggers it.
     */
    public void setOnClickListener(View.OnClickListener listener){
        vgMainContainer.setOnClickListener(listener);

    }
}
