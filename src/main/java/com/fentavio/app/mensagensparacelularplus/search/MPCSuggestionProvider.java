/*
 * Records recent search queries for search suggestions. AUTHORITY must equal the authority the
 * provider is registered under; DATABASE_MODE_QUERIES stores only query text.
 */
package com.fentavio.app.mensagensparacelularplus.search;

import android.content.SearchRecentSuggestionsProvider;

public class MPCSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.fentavio.app.mensagensparacelularplus.search.MPCSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public MPCSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
