package com.fentavio.app.mensagensparacelular.quickactions;

import com.fentavio.app.mensagensparacelular.persistence.Message;

public interface OnFavoriteChangeListener {

	/**
	 * Called after the toggled state is saved; favorite is the new value.
	 */
	void onFavoriteChangedListener(Message msg, boolean favorite);

}
