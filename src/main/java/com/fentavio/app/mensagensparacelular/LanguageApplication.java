/*
 * Applies a language code saved in the default shared preferences under LANG_KEY to the app's
 * resources, both at startup and after each configuration change; an empty or missing value leaves
 * the system language in place.
 */
package com.fentavio.app.mensagensparacelular;

import android.app.Application;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LanguageApplication extends Application {

    public static final String LANG_KEY = "language_application_key";

    @Override
    public void onCreate() {
        super.onCreate();
        retrieveLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        retrieveLanguage();
    }

    private void retrieveLanguage() {
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString(LANG_KEY, "");
        // Skips the update when nothing is saved or the current resource locale already has that
        // language, e.g. a saved "pt" with a Portuguese locale already active; Locale.setDefault
        // also makes locale-dependent formatting follow the saved language.
        if (!lang.equals("") && !getResources().getConfiguration().locale.getLanguage().equals(lang)) {
            Locale local = new Locale(lang);
            Locale.setDefault(local);
            Configuration config = new Configuration();
            config.setToDefaults();
            config.locale = local;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

}
