/*
 * Supplies recent search queries as suggestions, registering its authority and query-recording
 * mode when constructed.
 */
package com.fentavio.app.mensagensparacelular.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Search suggestion provider.
 * 
 */
public class MPCSuggestionProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.fentavio.app.mensagensparacelular.search.MPCSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public MPCSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
