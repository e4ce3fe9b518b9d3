package com.fentavio.app.mensagensparacelular.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fentavio.app.mensagensparacelular.R;

public class RemoveAdsDialogFragment extends DialogFragment {

	public static final String TAG = "RemoveAdsDialogFragment";

	private DialogInterface.OnClickListener onBuyButtonClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The Plus store page, with URL-encoded referrer parameters.
			openStorePage(RemoveAdsDialogFragment.this,
					"market://details?id=com.fentavio.app.mensagensparacelularplus&referrer=utm_source%3DAppFree%26utm_medium%3DCloseAdBUtton%26utm_content%3DCloseButton%2520on%2520ad%2520view%2520of%2520mpc%2520free%2520app.%26utm_campaign%3DCloseAdButton");
		}
	};

	/**
	 * Opens the store page given in the URI and closes the fragment's dialog.
	 */
	static void openStorePage(DialogFragment fragment, String uri) {
		// NO_HISTORY keeps the store out of the back stack. dismissAllowingStateLoss avoids an
		// exception if state was already saved after leaving for the store.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

		// starting the activity
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// If no app handles market: URIs, startActivity throws ActivityNotFoundException.
		fragment.startActivity(i);

		// Close the dialog
		fragment.dismissAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setNegativeButton(R.string.agoranao, null)
				.setPositiveButton(R.string.buy, onBuyButtonClick)
				.setMessage(R.string.remove_ads_msg_dialog_text);

		return builder.create();
	}

}
