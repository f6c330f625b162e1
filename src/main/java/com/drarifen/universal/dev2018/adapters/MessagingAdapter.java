/*
 * ArrayAdapter for message rows built from search results. Each row shows a title, content,
 * timestamp and a type icon. Content holding "image_id" is parsed as a JSON string map; when
 * parsing succeeds, the row shows the parsed message, a location and a round photo. Otherwise the
 * raw content is shown with a default person icon, and the location is hidden. The message type
 * picks the icon and its tint.
 */
package com.drarifen.universal.dev2018.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.SabianCircleContainer;
import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.drarifen.universal.dev2018.structures.SearchClass;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MessagingAdapter extends ArrayAdapter<SearchClass.SearchResults> {
	private LayoutInflater inflater;
	private List<SearchClass.SearchResults> results;
	private Context context;
	private Typeface robotoTitle;
	private Typeface robotoSubTitle;
	/**
	 * Gson target type, a String-to-String map, for the JSON form of the alert content.
	 */
	private Type type = new TypeToken<Map<String, String>>(){}.getType();
	
	public MessagingAdapter(Context context, int mResources, List<SearchClass.SearchResults> results) {
		super(context, mResources, results);
		this.results = results;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The factory is initialised before the two font lookups below.
		TypeFaceFactory.init(context);
		robotoTitle = TypeFaceFactory.getTypeFace("fonts/Roboto-Light.ttf");
		robotoSubTitle = TypeFaceFactory.getTypeFace("fonts/RobotoCondensed-Regular.ttf");
	}
	
	/**
	 * Recycles rows: a new view is inflated and its child views are cached in a Holder stored as
	 * the view's tag, and a reused view gets its Holder back from that tag.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		if (convertView != null) {
			holder = (Holder)convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.dev2018_layout_alerts, null, false);
			holder.alertTitle = (TextView)convertView.findViewById(R.id.txt_AlertsTitle);
			holder.alertContent = (TextView)convertView.findViewById(R.id.txt_AlertsSubTitle);
			holder.timestamp = (TextView)convertView.findViewById(R.id.txt_AlertsDate);
			holder.alerttype = (TextView)convertView.findViewById(R.id.txt_AlertsType);
			holder.image = (ImageView)convertView.findViewById(R.id.img_AlertsImage);
			holder.alertLocation = (TextView)convertView.findViewById(R.id.txt_AlertsLocation);
			holder.imageContainer = (SabianCircleContainer)convertView.findViewById(R.id.rll_AlertsImageContainer);
			holder.alertIcon = (ImageView) convertView.findViewById(R.id.fat_AlertsType);
			holder.locationContainer = (ViewGroup)convertView.findViewById(R.id.rll_AlertsLocationCont);
			convertView.setTag(holder);
		}
		SearchClass.SearchResults result = results.get(position);
		holder.alertTitle.setText(result.getAlertTitle());
		String messageExtras = result.getAlertContent();
		// Decided by a substring check, so any plain text that contains "image_id" is also tried
		// as JSON; text that does not parse is shown as plain text.
		Map<String, String> extras = null;
		if (messageExtras.contains("image_id")) {
			Gson gson = new Gson();
			try {
				extras = gson.fromJson(messageExtras, type);
			} catch (JsonParseException e) {
				extras = null;
			}
		}
		if (extras != null) {
			// A parsed content such as {"image_id":"…","message":"Hi","location":"Town"} shows
			// "Hi" as the content and "Town" as the location. Keys that are missing give null
			// text.
			String image_id = extras.get("image_id");
			holder.alertContent.setText(extras.get("message"));
			holder.alertLocation.setText(extras.get("location"));
			// Set VISIBLE here; the plain-text branch hides it again for recycled rows.
			holder.locationContainer.setVisibility(View.VISIBLE);
			Linkify.addLinks(holder.alertContent,Linkify.WEB_URLS);
			// The photo comes from the result, not from the parsed extras. The image is set only
			// when a round bitmap is returned.
			Bitmap currentIcon = DrarifenUtility.getRoundImage(result.getPhoto());
			if (currentIcon != null) holder.image.setImageBitmap(currentIcon);
		} else {
			VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_person_outline_24dp, null);
			holder.image.setImageDrawable(drawable);
			holder.alertContent.setText(messageExtras);
			holder.locationContainer.setVisibility(View.GONE);
		}
		holder.timestamp.setText(result.getAlertTimestamp());
		String messagingType = result.getAlertType();
		// Defaults used for type "1" and for any value not listed below: the info icon in the menu
		// colour.
		int vc_icon_type = R.drawable.vc_info_outline_24dp;
		int color_type = R.color.dev2018_current_menu_color;
		if (messagingType.equals("1")) {
		} else if (messagingType.equals("2")) {
			vc_icon_type = R.drawable.vc_error_outline_24dp;
			color_type = R.color.google_red;
		} else if (messagingType.equals("3")) {
			color_type = R.color.google_green;
		}
		holder.alertIcon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), vc_icon_type, null));
		holder.alertIcon.setColorFilter(ContextCompat.getColor(context, color_type));
		// Fonts are applied on each bind, so recycled rows always get them.
		holder.alertTitle.setTypeface(robotoTitle);
		holder.alertContent.setTypeface(robotoSubTitle);
		
		return convertView;
	}
	
	/**
	 * Cache of one row's child views. It is kept as the row view's tag so they are looked up only
	 * once per inflated view.
	 */
	private class Holder {
		LinearLayout linearLayout;
		ImageView image, alertIcon;
		TextView alertTitle, alertContent, timestamp, alerttype, alertLocation;
		SabianCircleContainer imageContainer;
		ViewGroup locationContainer;
	}
}
