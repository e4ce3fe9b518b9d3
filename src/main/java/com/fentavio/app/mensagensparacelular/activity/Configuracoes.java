/*
 * Settings screen built from an XML preference resource, with listeners that keep related entries
 * in step. onCreate loads the preferences, fills the language list from the current locale and
 * re-keys it, and wires a click that clears search suggestion history. It then attaches the
 * notification and ringtone change listeners and calls each once by hand with the stored value, so
 * enabled states and summary text match saved state before the user touches anything. Choosing a
 * different language updates the resource configuration and restarts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.fentavio.app.mensagensparacelular.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lornevio.lib.iexist.ControlleriExist;
import com.fentavio.app.mensagensparacelular.LanguageApplication;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;

import java.util.Locale;

public class Configuracoes extends SherlockPreferenceActivity {

    ListPreference idioma;    
	
	/**
	 * Enables or disables the vibrate and ringtone entries to follow the checkbox, and passes the
	 * choice to ControlleriExist; returning true lets the new value be saved. onCreate also calls
	 * it directly with the current permission.
	 */
	private Preference.OnPreferenceChangeListener onAllowNotPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Boolean allow = (Boolean)newValue;
			findPreference(getString(R.string.pref_key_vibrate)).setEnabled(allow);
			findPreference(getString(R.string.pref_key_ringtone)).setEnabled(allow);
			
			ControlleriExist.setPermission(Configuracoes.this, allow);
			return true;
		}
	};
	
	private OnPreferenceChangeListener onRingtonePreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// An empty value means the silent option was picked. Otherwise the value is parsed as
			// a ringtone URI and its title becomes the summary, with the default-ringtone label
			// used when RingtoneManager returns no ringtone.
			String valueString = newValue.toString();
			String name;
			if ("".equals(valueString)) {
				name = getString(R.string.silent);				
			} else {				
				Uri ringtoneUri = Uri.parse(valueString);
				Ringtone ringtone = RingtoneManager.getRingtone(Configuracoes.this, ringtoneUri);
				if (ringtone != null) {
					name = ringtone.getTitle(Configuracoes.this);
				} else {
					name = getString(R.string.default_ringtone);
				}
			}
			
			preference.setSummary(name);
						
			return true;
		}
	};
	
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
		        
        addPreferencesFromResource(R.xml.configuracoes);
        
        // Found by its XML key and only afterwards re-keyed to LanguageApplication.LANG_KEY, so
        // this lookup must use the XML key.
        idioma = (ListPreference)findPreference("temp_lang_key");         
        Configuration config = getResources().getConfiguration();
        String idiomaName = config.locale.getDisplayLanguage();
        // Capitalises the first letter with Locale.US rules, e.g. "português" becomes "Português".
        idioma.setSummary(idiomaName.substring(0, 1).toUpperCase(Locale.US) + idiomaName.substring(1));                    
        idioma.setValue(config.locale.getLanguage());
        idioma.setKey(LanguageApplication.LANG_KEY);
        
        idioma.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean ret;
				Locale locale = new Locale(newValue.toString());                 
				Configuration config = getResources().getConfiguration();

				// Picking the language already in use returns false, so nothing is stored and
				// nothing restarts. Otherwise the locale is set on the configuration and as the
				// JVM default, then applied to the base context's resources. MainActivity is then
				// started with CLEAR_TOP, so activities above an existing instance are finished.
				if (!config.locale.getLanguage().equals(locale.getLanguage())) {
					config.locale = locale;
					Locale.setDefault(locale);
					getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
					
					Intent i = new Intent(Configuracoes.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					ret = true;
				} else {
					ret = false;
				}
				
				return ret;
			}
        });

        findPreference("pref_clear_suggetions").setOnPreferenceClickListener(new OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The suggestion provider authority depends on whether this is the plus build.
				// History is cleared only for the authority passed here.
				String authority = VersionManager.isPlus()?
						"com.fentavio.app.mensagensparacelularplus.search.MPCSuggestionProvider":
						"com.fentavio.app.mensagensparacelular.search.MPCSuggestionProvider";
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(Configuracoes.this, authority, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				suggestions.clearHistory();
				
				Toast.makeText(Configuracoes.this, R.string.done, Toast.LENGTH_SHORT).show();
				
				return true;
			}
		});
        
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();		
		
    	String allowPrefString = getString(R.string.pref_key_allownotification);
    	CheckBoxPreference allowPref = (CheckBoxPreference) findPreference(allowPrefString);
		allowPref.setOnPreferenceChangeListener(onAllowNotPreferenceChangeListener);		
		// The checkbox follows ControlleriExist's permission rather than the saved value. The
		// listener is called by hand because setChecked does not trigger change listeners.
		boolean hasPermission = ControlleriExist.hasPermission(this);
		allowPref.setChecked(hasPermission);
		onAllowNotPreferenceChangeListener.onPreferenceChange(allowPref, hasPermission);        		
    	
    	String ringPrefString = getString(R.string.pref_key_ringtone);
    	Preference ringPref = findPreference(ringPrefString);
    	ringPref.setOnPreferenceChangeListener(onRingtonePreferenceChangeListener);
    	// Passes the stored ringtone URI, or "" when none is saved, so an unset ringtone shows the
    	// silent label.
    	onRingtonePreferenceChangeListener.onPreferenceChange(ringPref, sharedPreferences.getString(ringPrefString, ""));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
	        NavUtils.navigateUpFromSameTask(this);
	        ret = true;
	        break;
        default:
        	ret = super.onOptionsItemSelected(item);
        	break;
        }
        
        return ret;
	}		
	
	/**
     * Set up the action bar with the title and the Up button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Show the Up button in the action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
