package com.fentavio.app.mensagensparacelular.quickactions;

import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link QuickAction}: a title and an icon.
 */
public class ActionItem {

	private String mTitle;
	private Drawable mIcon;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
