/*
 * Binds one loop entry into a card whose nested vertical list shows the entry's question and
 * answer rows and whose close icon reports removal. The constructor sets up the icon and the inner
 * list once per holder. bind runs for each entry shown: it turns every SubQuestionResponse into a
 * LoopQuestionViewItem and gives the inner list a fresh LoopQuestionAdapter. A click on the icon
 * goes to the entry's own OnCloseItemListener, with that entry as the argument.
 */
package com.drarifen.universal.dev2018.models.questions.loopQuestion;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.recyclerview.SabianRecyclerMarginTopDecorator;
import com.drarifen.universal.dev2018.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;

public class HolderQuestionLoopView extends RecyclerView.ViewHolder {
    private RecyclerView rclItems;
    private ImageView imgClose;
    public HolderQuestionLoopView( Context context, View itemView) {
        super(itemView);
        rclItems = itemView.findViewById(R.id.rcl_HolderQuestionLoopItemList);
        imgClose = itemView.findViewById(R.id.img_HolderQuestionLoopItemRemoveImage);
        VectorDrawableCompat d = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_cancel_24dp, null);

        // The tint is set on the ImageView, not on the drawable, so it still applies after the
        // drawable is assigned on the next line.
        imgClose.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
        imgClose.setImageDrawable(d);
        rclItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Each call to addItemDecoration adds another decoration. Adding the margin here, once per
        // holder, rather than in bind keeps margins from piling up on recycled holders.
        rclItems.addItemDecoration(new SabianRecyclerMarginTopDecorator(context.getResources().getDimensionPixelSize(R.dimen.dev_loop_item_margin)));
    }

    public void bind(LoopQuestionView item) {
        ArrayList<Object> loopItemContent = new ArrayList<>();
        ArrayList<SubQuestionResponse> loop = item.getLoopResults();
        for (SubQuestionResponse lar : loop)
            loopItemContent.add(new LoopQuestionViewItem(lar.question, lar.answer));

        // A new adapter on every bind keeps a recycled holder from showing the previous entry's
        // answers.
        LoopQuestionAdapter loopQuestionAdapter = new LoopQuestionAdapter(loopItemContent);
        rclItems.setAdapter(loopQuestionAdapter);
        // Without a listener the icon is hidden. The icon is made visible first, so a recycled
        // holder whose icon was hidden shows it again when the entry has a listener.
        imgClose.setVisibility(View.VISIBLE);
        if (item.getOnCloseItemListener() != null)
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.getOnCloseItemListener().onClose(item);
                }
            });
        else
            imgClose.setVisibility(View.GONE);
    }
}
