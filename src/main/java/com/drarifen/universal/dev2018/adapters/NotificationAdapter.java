/*
 * ArrayAdapter for notification rows. Each row shows a counter and content text, plus an action
 * icon that shows or hides depending on the item. Rows are recycled through a Holder kept in the
 * view tag. A tap on the action icon is passed to the item's own listener, together with the item
 * and its row position. A positive counter fills the counter circle with the menu colour.
 */
package com.drarifen.universal.dev2018.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.SabianCircleContainer;
import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.drarifen.universal.dev2018.models.NotificationItem;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
	private List<NotificationItem> items;
	private Context context;
	private LayoutInflater inflater;
	private Typeface robotoTitle;
	private Typeface robotoSubTitle;
	/**
	 * Built once in the constructor and set as the action icon on every row.
	 */
	private VectorDrawableCompat sendDrawable;
	
	public NotificationAdapter(Context context, int resources , List<NotificationItem> items) {
		super(context, resources, items);
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		sendDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_send_24dp, null);
		
		TypeFaceFactory.init(context);
		robotoTitle = TypeFaceFactory.getTypeFace("fonts/Roboto-Light.ttf");
		robotoSubTitle = TypeFaceFactory.getTypeFace("fonts/Roboto-Regular.ttf");
	}
	
	/**
	 * A new view is inflated, and its child views are cached in a Holder stored as the tag; a
	 * reused view gets its Holder from that tag.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		if (convertView != null) {
			holder = (Holder)convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.dev2018_notification_item, null, false);
			holder.notContainer = (SabianCircleContainer)convertView.findViewById(R.id.scc_Dev2018NotificationCounter);
			holder.txtNotCounter = (TextView)convertView.findViewById(R.id.txt_Dev2018NotificationCounter);
			holder.txtNotContent = (TextView)convertView.findViewById(R.id.txt_Dev2018NotificationContent);
			holder.imgNotAction = (ImageView)convertView.findViewById(R.id.img_Dev2018NotificationAction);
			convertView.setTag(holder);
		}
		final NotificationItem item = items.get(position);
		// The string concatenation turns the int counter into text, since a bare int passed to
		// setText would be read as a resource id.
		holder.txtNotCounter.setText(""+item.getCounter());
		holder.txtNotContent.setText(item.getContent());
		// Rows whose item has no listener get no click listener.
		if (item.getOnNotificationItemListener() != null) {
			// The click handler uses the final item and the position of this bind. The else branch
			// clears the listener so a recycled row does not keep an earlier item's handler.
			holder.imgNotAction.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					item.getOnNotificationItemListener().onClick(item, position);
				}
			});
		} else {
			holder.imgNotAction.setOnClickListener(null);
		}
		// The action is shown only when the item allows it.
		if (item.isAllowAction()) holder.imgNotAction.setVisibility(View.VISIBLE);
		else holder.imgNotAction.setVisibility(View.GONE);
		holder.imgNotAction.setImageDrawable(sendDrawable);
		// Tints the shared send icon with the menu colour on each bind.
		holder.imgNotAction.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
		holder.txtNotCounter.setTypeface(robotoSubTitle);
		holder.txtNotContent.setTypeface(robotoSubTitle);
		
		// A counter of 0 or less leaves the circle's fill as it is.
		if (item.getCounter() > 0) {
			holder.notContainer.setFillColor(context.getResources().getColor(R.color.dev2018_current_menu_color));
		}
		return convertView;
	}
	
	private class Holder {
		SabianCircleContainer notContainer;
		TextView txtNotCounter, txtNotContent;
		ImageView imgNotAction;
	}
}
