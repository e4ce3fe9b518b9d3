/*
 * Builds a popup of actions for one message and runs the chosen one: toggle favorite, send via
 * WhatsApp, SMS (only on devices with telephony), a Facebook share dialog, or the system share
 * chooser. The static show method picks a cached helper by the message's favorite flag and the
 * calling activity, shows the popup anchored at a view, then stores that view, message and
 * listener in the helper. A click reads those fields, so it acts on the message from the latest
 * show call for that helper. Every action except favorite marks the message as used, saves it
 * through DbAdapter and recolors the row's status view.
 */
package com.fentavio.app.mensagensparacelular.quickactions;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fentavio.app.mensagensparacelular.AnalyticsHelper;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.adapters.SimpleMessagesListAdapter;
import com.fentavio.app.mensagensparacelular.fragments.FacebookShareDialogFragment;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Message;

import java.util.List;

/**
 * Essa classe encapsula o QuickAction fazendo a comunicação entre ele e a Activity.
 * 
 */
public class QuickActionHelper {

	/**
	 * Two cached helpers, one per favorite state, because the first item's title and icon are
	 * fixed when a helper is built; mInstanceUnfavorite serves messages that are already favorite.
	 */
	private static QuickActionHelper mInstanceFavorite;
	private static QuickActionHelper mInstanceUnfavorite;
	private View mView;
	private Message message;
	private DbAdapter mDbAdapter;
	private boolean isFavorite;
	private OnFavoriteChangeListener mOnFavoriteChangeListener;
	private AnalyticsHelper mAnalytics;
	/**
	 * Set only when the SMS item is added; the click handler uses it to realign positions.
	 */
	private boolean hasTelephony = false;
	private FragmentActivity mFragmentActivity;
	/**
	 * Passed to every startActivityForResult call here so the activity's result callback can tell
	 * these sends apart.
	 */
	public static final int SEND_REQUEST_CODE = 546;

	private QuickAction mQuickAction;
	private ActionItem mFavoriteAction;

	/**
	 * Cria um {@link QuickAction} para a {@link FragmentActivity} dada por {@code activity}.
	 */
	private QuickActionHelper(final FragmentActivity activity, boolean favorite, DbAdapter dbAdapter) {

		mFragmentActivity = activity;
		mDbAdapter = dbAdapter;
		mAnalytics = new AnalyticsHelper(activity);
		final Resources resources = activity.getResources();
		isFavorite = favorite;

		mQuickAction = new QuickAction(activity);

		/* Marcar como favorito */
		mFavoriteAction = new ActionItem();
		// A favorite message gets the unfavorite title with the off star, and a non-favorite gets
		// the opposite.
		mFavoriteAction.setTitle(activity.getString(isFavorite ? R.string.unfavorite : R.string.favorite));
		mFavoriteAction.setIcon(resources.getDrawable(isFavorite ? android.R.drawable.star_big_off
				: android.R.drawable.star_big_on));
		mQuickAction.addActionItem(mFavoriteAction);

		/* WHATSAPP */
		final ActionItem whatsAppAction = new ActionItem();
		whatsAppAction.setTitle(activity.getString(R.string.whatsapp));
		whatsAppAction.setIcon(resources.getDrawable(R.drawable.whatsapp));
		mQuickAction.addActionItem(whatsAppAction);

		/* SMS contarão somente para aparelhos com Radio/Telephony */
		if (mFragmentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

			// Added only when the device reports telephony; without it the popup has four items
			// instead of five.
			final ActionItem smsAction = new ActionItem();
			smsAction.setTitle(activity.getString(R.string.sms));
			smsAction.setIcon(resources.getDrawable(R.drawable.sms));
			mQuickAction.addActionItem(smsAction);

			hasTelephony = true;
		}

		/* Facebook */
		final ActionItem facebookAction = new ActionItem();
		facebookAction.setTitle(activity.getString(R.string.facebook));
		facebookAction.setIcon(resources.getDrawable(R.drawable.facebook));
		mQuickAction.addActionItem(facebookAction);

		/* Outras opções */
		final ActionItem othersAction = new ActionItem();
		othersAction.setTitle(activity.getString(R.string.outras_opcoes));
		othersAction.setIcon(resources.getDrawable(R.drawable.more));
		mQuickAction.addActionItem(othersAction);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {

				/* Sem a opção de SMS, as posições seguintes ao WhatsApp ficam deslocadas. */
				if (!hasTelephony && pos > 1) {
					// Without SMS the items are favorite 0, WhatsApp 1, Facebook 2, others 3;
					// shifting positions above 1 maps Facebook 2 to case 3 and others 3 to case 4,
					// so the switch keeps the five-item numbering.
					pos += 1;
				}

				switch (pos) {
					case 0: // Marcar favorito/ desmarcar favorito
						// Logs the state the message is about to get, the negation of this
						// helper's fixed flag.
						mAnalytics.saveFavorite(message.toString(), (int)message.getCategoryId(), !isFavorite);
						markMessageAsFavorite(mView);
						break;
					case 1: // WhatsApp
						final Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
						whatsappIntent.setType("text/plain");
						whatsappIntent.setPackage("com.whatsapp");
						whatsappIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
						PackageManager manager = mFragmentActivity.getPackageManager();
						// Checks that some installed activity handles a send aimed at the WhatsApp
						// package; if none does, or the launch still fails, the store page opens
						// instead.
						List<ResolveInfo> pacotesWhatsApp = manager.queryIntentActivities(whatsappIntent, 0);
						if (pacotesWhatsApp != null && pacotesWhatsApp.size() > 0) {
							try {
								mFragmentActivity.startActivityForResult(whatsappIntent, SEND_REQUEST_CODE);
							}
							catch (ActivityNotFoundException e) {
								// Oh, oh. Isso não deveria acontecer.
								openWhatsAppDownloadPage();
							}
						}
						else {
							// O WhatsApp não está disponível para abertura.
							openWhatsAppDownloadPage();
						}

						// Logged, and the message marked used, whether WhatsApp opened or the
						// store page was shown.
						mAnalytics.attemptToSendMessage(message.toString(), (int)message.getCategoryId(), "WhatsApp");

						markMessageAsUsed(mView);
						break;
					case 2: // SMS
						try {
							// Any failure to start the SMS app falls back to the share chooser;
							// analytics is logged only when the start succeeds, but the message is
							// marked used in both cases.
							final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
							smsIntent.setType("vnd.android-dir/mms-sms");
							smsIntent.putExtra("sms_body", message.toString());
							mFragmentActivity.startActivityForResult(smsIntent, SEND_REQUEST_CODE);

							mAnalytics.attemptToSendMessage(message.toString(), (int)message.getCategoryId(), "SMS");

						}
						catch (Exception e) {
							e.printStackTrace();
							compartilhar(message);
						}

						markMessageAsUsed(mView);
						break;
					case 3: // Facebook
						mAnalytics.attemptToSendMessage(message.toString(), (int)message.getCategoryId(), "Facebook");

						// The share dialog receives the message text under the key "message".
						final Bundle bundle = new Bundle(2);
						bundle.putString("message", message.toString());
						final DialogFragment facebookShareDialogFragment = new FacebookShareDialogFragment();
						facebookShareDialogFragment.setArguments(bundle);
						facebookShareDialogFragment.show(mFragmentActivity.getSupportFragmentManager(),
								"FacebookShareDialogFragment");
						markMessageAsUsed(mView);
						break;
					case 4: // Outras opções
						compartilhar(message);

						mAnalytics.attemptToSendMessage(message.toString(), (int)message.getCategoryId(), "Other");
						
						markMessageAsUsed(mView);
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * Returns the cached helper for the given favorite state, rebuilding it when none exists or
	 * when it belongs to another activity instance, compared by reference. A reused helper keeps
	 * the DbAdapter it was built with and ignores the one passed now.
	 */
	private static QuickActionHelper getInstance(FragmentActivity activity, boolean favorite, DbAdapter dbAdapter) {
		if (favorite) {
			if (mInstanceUnfavorite == null || activity != mInstanceUnfavorite.getContext()) {
				mInstanceUnfavorite = new QuickActionHelper(activity, favorite, dbAdapter);
			}
			return mInstanceUnfavorite;
		}
		else {
			if (mInstanceFavorite == null || activity != mInstanceFavorite.getContext()) {
				mInstanceFavorite = new QuickActionHelper(activity, favorite, dbAdapter);
			}
			return mInstanceFavorite;
		}
	}

	/**
	 * Abre a janela compartilhar com relação a mensagem que está sendo enviada.
	 * @param mensagem
	 *            A mensagem a ser compartilhada.
	 * @return Sempre {@code true}.
	 */
	public boolean compartilhar(final Object mensagem) {

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, mensagem.toString());

		// Wrapping the send in a chooser with a title makes the system ask for a target each time
		// instead of going straight to a default app.
		mFragmentActivity.startActivityForResult(Intent.createChooser(intent, mFragmentActivity.getString(R.string.selecionar_midia)),
				SEND_REQUEST_CODE);
		return true;
	}

	private void show(View v) {
		mQuickAction.show(v);
	}

	public static void show(FragmentActivity activity, DbAdapter dbAdapter, View v, Message mensagem,
			OnFavoriteChangeListener favoriteListener) {
		final boolean isFavorite = mensagem.favorite;
		final QuickActionHelper quickAction = getInstance(activity, isFavorite, dbAdapter);
		// The view, message and listener from this call replace whatever an earlier show call left
		// on the shared helper.
		quickAction.show(v);
		quickAction.setView(v);
		quickAction.setMessage(mensagem);
		quickAction.setOnFavoriteChangeListener(favoriteListener);
	}

	/**
	 * Marca a mensagem como usada, definindo o objeto no banco de dados.
	 * 
	 * @param v
	 *            A visão onde a mensagem fica.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void markMessageAsUsed(View v) {
		this.message.used = true;
		saveMessageAndUpdateView(v);
	}

	/**
	 * Alterna o estado de favorita da mensagem.
	 * @param v
	 *            A visão onde a mensagem fica.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void markMessageAsFavorite(View v) {
		// Toggles the flag on the Message given to show, persists it, and only then tells the
		// listener the new value.
		this.message.favorite = !this.message.favorite;
		saveMessageAndUpdateView(v);
		if (mOnFavoriteChangeListener != null) {
			mOnFavoriteChangeListener.onFavoriteChanged(this.message, this.message.favorite);
		}
	}

	/**
	 * Salva a mensagem no banco de dados e atualiza o status da lista.
	 * @param v
	 *            A visão onde a mensagem fica.
	 */
	private void saveMessageAndUpdateView(View v) {
		// The adapter is opened and closed around each save; the finally block closes it even when
		// saving throws, and that exception then propagates before the view is touched.
		mDbAdapter.open();
		try {
			mDbAdapter.saveMessage(message);
		}
		finally {
			mDbAdapter.close();
		}
		// A null view skips the repaint; otherwise the row's status child gets the background that
		// SimpleMessagesListAdapter picks for the message's current state.
		if (v != null) {
			v.findViewById(R.id.status).setBackgroundResource(SimpleMessagesListAdapter.getStatusColorResId(message));
		}
	}

	private void setView(View mView) {
		this.mView = mView;
	}

	private void setMessage(Message message) {
		this.message = message;
	}

	/**
	 * Used by getInstance to detect a helper built for a different activity.
	 */
	private Context getContext() {
		return mFragmentActivity;
	}

	private void setOnFavoriteChangeListener(OnFavoriteChangeListener favoriteListener) {
		mOnFavoriteChangeListener = favoriteListener;
	}

	private void openWhatsAppDownloadPage() {
		final Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the WhatsApp listing through the market URI scheme and records that the page was
		// shown.
		i.setData(Uri.parse("market://details?id=com.whatsapp"));
		mFragmentActivity.startActivity(i);
		mAnalytics.registerView("WhatsAppDownloadPage");
	}
}
