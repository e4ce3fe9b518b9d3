package com.fentavio.app.mensagensparacelular.quickactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small popup shown by an anchor view, with one entry (icon and title) per {@link ActionItem} in
 * the order they were added. A tap on an entry closes the popup and reports its position.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context mContext;
	private LinearLayout mTrack;
	private PopupWindow mWindow;
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.HORIZONTAL);

		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		final int pos = mTrack.getChildCount();

		TextView entry = new TextView(mContext);
		entry.setText(action.getTitle());
		entry.setTextColor(Color.WHITE);
		entry.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		entry.setGravity(Gravity.CENTER);
		entry.setPadding(10, 10, 10, 10);
		entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, pos);
				}
			}
		});
		mTrack.addView(entry);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
