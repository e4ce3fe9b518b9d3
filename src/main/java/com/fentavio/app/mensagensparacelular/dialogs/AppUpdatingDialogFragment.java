package com.fentavio.app.mensagensparacelular.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;

/**
 * Shown by MainActivity on a new version instead of loadEverything. Opening the DbAdapter off the
 * main thread creates or upgrades the database from the assets; then loadEverything runs on the
 * attached MainActivity and the dialog goes away. An instance restored after a recreation does the
 * same.
 */
public class AppUpdatingDialogFragment extends DialogFragment {

	public static final String TAG = "AppUpdatingDialogFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);

		final DbAdapter dbAdapter = DbAdapter.getInstance(getActivity().getApplicationContext());
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				dbAdapter.open();
				dbAdapter.close();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A detached instance (its activity recreated) leaves the work to the restored one.
				MainActivity activity = (MainActivity) getActivity();
				if (activity != null) {
					activity.loadEverything();
					dismissAllowingStateLoss();
				}
			}
		}.execute();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.atualizando_mensagens));
		return dialog;
	}

}
