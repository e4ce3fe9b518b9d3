/*
 * Binds App objects to rows of the listitem_app layout for a list view. getView reuses a recycled
 * row when given one and, for each field, either fills the matching view and shows it or hides it
 * when the value is null, empty or not positive, so a recycled row never keeps content from an
 * earlier app. setApps swaps the whole data set with a single change notification.
 */
package com.lornevio.lib.appslisting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.NumberFormat;
import java.util.List;

public class AppListAdapter extends ArrayAdapter<App>{
	private NumberFormat mNumberFormatter;

	public AppListAdapter(Context context, List<App> apps) {
		super(context, 0, apps);
		// Rating counts are grouped by the device locale, so 12345 becomes "12,345" in English.
		mNumberFormatter = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if(v == null){
			v = View.inflate(getContext(), R.layout.listitem_app, null);
		}

		App app = getItem(position);

		String iconUrl = app.getIconURL();
		ImageView icon = (ImageView) v.findViewById(R.id.app_icon);
		if(iconUrl != null && iconUrl.length()>0){
			// The ic_loading drawable shows while the icon URL loads.
			UrlImageViewHelper.setUrlDrawable(icon, iconUrl, R.drawable.ic_loading);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}

		String name = app.getName();
		TextView tv = (TextView) v.findViewById(R.id.app_name);
		if(name != null && name.length()>0){
			tv.setText(name);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}

		String category = app.getCategory();
		tv = (TextView) v.findViewById(R.id.app_category);
		if(category != null && category.length()>0){
			tv.setText(category);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}

		float rating = app.getRating();
		// Each star is full when the rating reaches its number and half when it reaches half a
		// point less; the fifth star uses 4.7 and 4.4 instead. A rating of 3.6 gives three full
		// stars, a half fourth star and an empty fifth.
		if(rating > 0){
			View view = v.findViewById(R.id.layout_stars);
			view.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) v.findViewById(R.id.app_star1);
			iv.setImageResource(rating>=1?R.drawable.ic_star_press:(rating>=.5f?R.drawable.ic_star_midle_press:R.drawable.ic_star_unpress));
			iv = (ImageView) v.findViewById(R.id.app_star2);
			iv.setImageResource(rating>=2?R.drawable.ic_star_press:(rating>=1.5f?R.drawable.ic_star_midle_press:R.drawable.ic_star_unpress));
			iv = (ImageView) v.findViewById(R.id.app_star3);
			iv.setImageResource(rating>=3?R.drawable.ic_star_press:(rating>=2.5f?R.drawable.ic_star_midle_press:R.drawable.ic_star_unpress));
			iv = (ImageView) v.findViewById(R.id.app_star4);
			iv.setImageResource(rating>=4?R.drawable.ic_star_press:(rating>=3.5f?R.drawable.ic_star_midle_press:R.drawable.ic_star_unpress));
			iv = (ImageView) v.findViewById(R.id.app_star5);
			iv.setImageResource(rating>=4.7f?R.drawable.ic_star_press:(rating>=4.4f?R.drawable.ic_star_midle_press:R.drawable.ic_star_unpress));
		} else {
			v.findViewById(R.id.layout_stars).setVisibility(View.GONE);
		}

		int ratingCount = app.getRatingCount();
		if(ratingCount > 0){
			v.findViewById(R.id.layout_ratings).setVisibility(View.VISIBLE);
			tv = (TextView) v.findViewById(R.id.app_ratings);
			// Only a closing parenthesis is appended, so 250 shows as "250)".
			tv.setText(numberToString(ratingCount) + ")");
		} else {
			v.findViewById(R.id.layout_ratings).setVisibility(View.GONE);
		}

		String description = app.getDescription();
		tv = (TextView) v.findViewById(R.id.app_description);
		if(description != null && description.length()>0){
			tv.setText(description);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}


		return v;
	}

	private String numberToString(int number) {
		return mNumberFormatter.format(number);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setApps(List<App> apps){
		// Notification is off during clear and add so the list redraws once, at
		// notifyDataSetChanged, and is turned back on afterwards.
		setNotifyOnChange(false);
		clear();
		// addAll exists from Honeycomb on; older versions add the apps one at a time.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			addAll(apps);
		else
			for (App app : apps) {
				add(app);
			}
		notifyDataSetChanged();
		setNotifyOnChange(true);
	}
}
