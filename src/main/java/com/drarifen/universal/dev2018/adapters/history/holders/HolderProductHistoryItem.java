/*
 * Binds one ProductHistoryItem to its single text view. bindItem sets the typeface and the
 * background on every call, so a holder that is reused takes on the new item's style in full.
 */
package com.drarifen.universal.dev2018.adapters.history.holders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.history.models.ProductHistoryItem;

/**
 * One cell of the product report grid; header cells are bold on a grey background.
 */
public class HolderProductHistoryItem extends RecyclerView.ViewHolder {
    private final TextView txtText;

    public HolderProductHistoryItem(View itemView) {
        super(itemView);
        txtText = itemView.findViewById(R.id.txt_ProductHistoryItemText);
    }

    public void bindItem(ProductHistoryItem item) {
        txtText.setText(item.getText());
        txtText.setTypeface(item.isHeader() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Both branches are set explicitly because holders are recycled. A cell that last showed a
        // header would otherwise stay bold and grey. The non-header colour has zero alpha, so the
        // row's background shows through.
        itemView.setBackgroundColor(item.isHeader() ? 0xFFE0E0E0 : 0x00000000);
    }
}
