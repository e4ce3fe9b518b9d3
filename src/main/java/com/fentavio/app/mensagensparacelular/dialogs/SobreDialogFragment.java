/*
 * Builds an informational dialog whose body is a padded TextView. The text is a version line, a
 * blank line, then the sobre_content text, with links made clickable. The title joins the sobre
 * string and the app name resource from VersionManager.
 */
package com.fentavio.app.mensagensparacelular.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;

public class SobreDialogFragment extends DialogFragment {
	
	public static final String TAG = "SobreDialogFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();
		
		// Carrega versão do app
        String versionInfo = "";
        // The app looks up its own package. If that fails, the stack trace is printed and
        // versionInfo stays empty, so the line ends after the colon.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            versionInfo = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Joins the localized label and the version name with a colon and a space.
        String versaoString = String.format("%s: %s",
                context.getString(R.string.versao), versionInfo);

		TextView message = new TextView(context);
		// The spannable is flattened by toString when the text is assembled, so only its plain
		// text is kept; Linkify then adds new link spans.
		SpannableString s = new SpannableString(
				context.getString(R.string.sobre_content));

		// Padding is in raw pixels, not density-independent units.
		message.setPadding(5, 5, 5, 5);
		message.setText(new StringBuilder(versaoString).append("\n\n").append(s).toString());
		// Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses as
		// links in the message.
		Linkify.addLinks(message, Linkify.ALL);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.voltar, null)
				.setTitle(
						new StringBuilder(getString(R.string.sobre)).append(
								" ").append(getString(VersionManager
								.getAppName())).toString()).setIcon(R.drawable.ic_launcher)
				.setView(message);

		return builder.create();
	}

}
