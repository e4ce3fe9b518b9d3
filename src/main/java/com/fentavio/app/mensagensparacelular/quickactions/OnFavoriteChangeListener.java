/*
 * Callback that receives a message together with its new favorite state.
 */
package com.fentavio.app.mensagensparacelular.quickactions;

import com.fentavio.app.mensagensparacelular.persistence.Message;

public interface OnFavoriteChangeListener {

	void onFavoriteChanged(Message msg, boolean favorite);

}
