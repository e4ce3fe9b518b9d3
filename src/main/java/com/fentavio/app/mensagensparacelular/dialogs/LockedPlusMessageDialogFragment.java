package com.fentavio.app.mensagensparacelular.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fentavio.app.mensagensparacelular.R;

/**
 * Shown in the free version when a Plus message is tapped: the message belongs to the Plus
 * version, whose store page the positive button opens.
 */
public class LockedPlusMessageDialogFragment extends DialogFragment {

	public static final String TAG = "LockedPlusMessageDialogFragment";

	private DialogInterface.OnClickListener onSeePlusButtonClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			RemoveAdsDialogFragment.openStorePage(LockedPlusMessageDialogFragment.this,
					"market://details?id=com.fentavio.app.mensagensparacelularplus");
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_closed)
				.setTitle(R.string.app_name_plus)
				.setNegativeButton(R.string.agoranao, null)
				.setPositiveButton(R.string.conferir, onSeePlusButtonClick)
				.setMessage(R.string.locked_plus_msg);

		return builder.create();
	}

}
