/*
 * Shows a news dialog whose text is news_content_plus in the plus version and news_content_free
 * otherwise, with one back button that only closes it.
 */
package com.fentavio.app.mensagensparacelular.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;

public class NewsDialogFragment extends DialogFragment {
	
	/**
	 * Tag under which callers show this fragment.
	 */
	public static final String TAG = "NewsDialogFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.voltar, null)
				.setTitle(R.string.novidades)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(VersionManager.isPlus() ? R.string.news_content_plus : 
					R.string.news_content_free);

		return builder.create();
	}

}
