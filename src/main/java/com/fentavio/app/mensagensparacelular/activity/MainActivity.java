/*
 * Main screen of the messages app. On create it removes any leftover messages fragment and
 * compares the installed version code with the stored one. On a new version it shows the updating
 * and news dialogs and does not load data. Otherwise loadEverything reads the categories and
 * builds both the pager fragment and the action bar dropdown, which two listeners keep on the same
 * index. Search intents, from onCreate or onNewIntent, save the query and jump to index 0. A back
 * press at the root can show one of several one-shot prompts. Ads run only in non-Plus builds.
 */
package com.fentavio.app.mensagensparacelular.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lornevio.lib.appslisting.MoreAppsLeftSideImageButton;
import com.lornevio.lib.iexist.ControlleriExist;
import com.fentavio.app.mensagensparacelular.AnalyticsHelper;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;
import com.fentavio.app.mensagensparacelular.adapters.MPCActionBarAdapter;
import com.fentavio.app.mensagensparacelular.dialogs.AppUpdatingDialogFragment;
import com.fentavio.app.mensagensparacelular.dialogs.AvaliationDialog;
import com.fentavio.app.mensagensparacelular.dialogs.NewsDialogFragment;
import com.fentavio.app.mensagensparacelular.dialogs.RemoveAdsDialogFragment;
import com.fentavio.app.mensagensparacelular.dialogs.SobreDialogFragment;
import com.fentavio.app.mensagensparacelular.fragments.MensagensFragment;
import com.fentavio.app.mensagensparacelular.net.WebUtils;
import com.fentavio.app.mensagensparacelular.persistence.Category;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.quickactions.QuickActionHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps the messages fragment, the dropdown adapter, the ad views and the analytics helper as
 * state shared between lifecycle callbacks, listeners and dialogs.
 */
public class MainActivity extends
		SherlockFragmentActivity
{
	/**
	 * Ids passed to showDialog and mapped to builders in onCreateDialog; onBackPressed picks one
	 * per press.
	 */
	private static final int DIALOG_RATE = 1;
	private static final int DIALOG_PLUS = 4;
	private static final int DIALOG_FORM = 5;
	private static final int DIALOG_AVALIATION = 6;

	/**
	 * Preference key for the last version code seen; checkNewVersionAndSave reads it with default
	 * 0, so a first install counts as a new version.
	 */
	public static final String LAST_VERSION_KEY = "LAST_VERSION";

	private AdView mAdMobAdView;
	/**
	 * Pager fragment with the messages; stays null until createFragments finds layout_fragment1,
	 * and every use in this class checks it for null first.
	 */
	public MensagensFragment mMensagensFragment;

	/**
	 * Kept because configureActionBar and createFragments need the saved position and fragment
	 * arguments, and loadEverything is public so it may run after onCreate returns.
	 */
	private Bundle savedInstanceState;
	private ArrayAdapter<Category> mActionBarAdapter;
	private InterstitialAd mAdMobInterstitial;
	private AnalyticsHelper mAnalytics;
	private DbAdapter mDbAdapter;
	/**
	 * Set only on FROYO and later in onCreateOptionsMenu, so handleSearch must tolerate null.
	 */
	private MenuItem mSearchMenuItem;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Analytics is set up before anything else because onStart, onPause, onResume and the
		// dropdown listener all call it.
		mAnalytics = new AnalyticsHelper(this);
		mAnalytics.configureAnalytics();

		this.savedInstanceState = savedInstanceState;

		FragmentManager fm = getSupportFragmentManager();
		// Runs before setContentView so a fragment restored by the framework is removed and
		// createFragments can install a fresh one bound to the current DbAdapter.
		destroyFragments(fm);

		setContentView(R.layout.main);

		mDbAdapter = DbAdapter.getInstance(getApplicationContext());
		// If an updating dialog already exists, for example one restored after recreation, neither
		// the version check nor the data load runs here.
		AppUpdatingDialogFragment appUpdatingDialogFragment = (AppUpdatingDialogFragment) fm.findFragmentByTag(AppUpdatingDialogFragment.TAG);
		if (appUpdatingDialogFragment == null)
		{
			// The check also stores the new version code, so the updating and news dialogs appear
			// once per upgrade; on that path loadEverything is not called.
			if (checkNewVersionAndSave())
			{
				showUpdatingDialog();
				DialogFragment dialog = new NewsDialogFragment();
				dialog.show(fm, NewsDialogFragment.TAG);
			}
			else
			{
				loadEverything();
			}
		}

		// Must follow setContentView because it looks up the ad view in the inflated layout.
		configureAds();

		// Placed after loading so a search intent that launched the activity finds the fragment
		// already built.
		handleSearch(getIntent());

		configureMoreApps();

		/*
		 * Inicializa a API do iExist
		 */
		ControlleriExist.init(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		mAnalytics.onStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mAnalytics.onStop(this);
	}

	/**
	 * Opens the database, builds the fragment and the dropdown from the same category array so
	 * their indexes line up, and closes the database in finally even if building fails.
	 */
	public void loadEverything()
	{

		mDbAdapter.open();

		try
		{
			Category[] categories = mDbAdapter.getCategories(true);
			createFragments(mDbAdapter, categories);
			configureActionBar(categories);
		}
		finally
		{
			mDbAdapter.close();
		}
	}

	/*
	 * Chamado caso a onCreate não seja chamada
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Reinicia o APP fechando todos os fragments
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
		{
			// A CLEAR_TOP intent restarts the app: cached categories are cleared, this instance
			// finishes and a new one starts, so onCreate reloads everything.
			mDbAdapter.clearCategories();
			finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
		else
		{
			// Any other intent is passed on, and handleSearch ignores actions other than search.
			handleSearch(intent);
		}
	}

	private void configureActionBar(Category[] categories)
	{
		ActionBar actionBar = getSupportActionBar();

		// Set up the dropdown list navigation in the action bar.
		Context context = actionBar.getThemedContext();
		// Uses the action bar's themed context so the dropdown rows match the action bar theme.
		mActionBarAdapter = new MPCActionBarAdapter(context, R.layout.sherlock_spinner_item, categories);

		mActionBarAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Dropdown to pager sync: the selected index becomes the fragment position, and the
		// category at that index is reported to analytics, so adapter order must match the page
		// order.
		actionBar.setListNavigationCallbacks(mActionBarAdapter, new ActionBar.OnNavigationListener()
		{

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId)
			{
				if (mMensagensFragment != null)
				{
					mMensagensFragment.setPosition(itemPosition);
				}
				mAnalytics.viewCategory((int) mActionBarAdapter.getItem(itemPosition).id);

				return true;
			}
		});

		// The saved "CATEGORY" value comes from onSaveInstanceState; a saved bundle without it
		// falls back to index 1, while a fresh start selects index 2.
		if (savedInstanceState != null)
		{
			// Restore the previously serialized current dropdown position.
			actionBar.setSelectedNavigationItem(savedInstanceState.getInt("CATEGORY", 1));
		}
		else
		{
			actionBar.setSelectedNavigationItem(2);
		}
	}

	/**
	 * Builds the messages fragment only when the layout has layout_fragment1; otherwise the
	 * transaction commits with nothing in it. The saved bundle, possibly null, becomes the
	 * fragment's arguments. commitAllowingStateLoss lets this run even after state has been saved.
	 */
	public void createFragments(DbAdapter dbAdapter, Category[] categories)
	{
		FragmentManager fm = getSupportFragmentManager();

		// Ok, we're using fragments.
		FragmentTransaction ft = fm.beginTransaction();

		if (findViewById(R.id.layout_fragment1) != null)
		{
			mMensagensFragment = new MensagensFragment();
			mMensagensFragment.setArguments(savedInstanceState);
			mMensagensFragment.setDbAdapter(dbAdapter, categories);
			ft.replace(R.id.layout_fragment1, mMensagensFragment, MensagensFragment.TAG);
			// Pager to dropdown sync: a swiped page selects the same dropdown index, the reverse
			// of the listener in configureActionBar.
			mMensagensFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{

				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{

				}

				@Override
				public void onPageSelected(int position)
				{
					getSupportActionBar().setSelectedNavigationItem(position);
				}
			});
		} // End if

		ft.commitAllowingStateLoss();
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.menu, menu);

		// The search action view is wired only on FROYO and later; older versions open the search
		// dialog through onMenuItemSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

			mSearchMenuItem = menu.findItem(R.id.search);
			SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(true);
		}

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, final MenuItem item)
	{
		// Any item not matched below goes to super, whose return value is passed back.
		boolean handled = true;

		int itemId = item.getItemId();
		if (itemId == R.id.news)
		{
			DialogFragment dialog = new NewsDialogFragment();
			dialog.show(getSupportFragmentManager(), NewsDialogFragment.TAG);
			mAnalytics.registerView("News");
		}
		else if (itemId == R.id.sobre)
		{
			DialogFragment dialog = new SobreDialogFragment();
			dialog.show(getSupportFragmentManager(), SobreDialogFragment.TAG);
			mAnalytics.registerView("About");
		}
		else if (itemId == R.id.outros_apps)
		{
			openMoreApps();
		}
		else if (itemId == R.id.config)
		{
			Intent settings = new Intent(this, Configuracoes.class);
			startActivity(settings);
		}
		else if (itemId == R.id.search
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			onSearchRequested();
		}
		else
		{
			handled = super.onMenuItemSelected(featureId, item);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from a send started with SEND_REQUEST_CODE shows an interstitial; any
		// exception is printed and dropped so the result handling itself does not fail.
		if (requestCode == QuickActionHelper.SEND_REQUEST_CODE)
		{
			try
			{
				showInterstitial();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void showInterstitial()
	{
		// isPlus is tested first because mAdMobInterstitial is created only in non-Plus builds,
		// and the short-circuit keeps it from being dereferenced when null.
		if (!VersionManager.isPlus() && mAdMobInterstitial.isLoaded())
		{
			mAdMobInterstitial.show();
			mAnalytics.registerView("InterstitialAd");
		}
	}

	public void openMoreApps()
	{
		Intent intent = new Intent(this, AppsListingActivity.class);
		startActivity(intent);
		mAnalytics.registerView("Other Apps");
	}

	/**
	 * At the root of the back stack and online, shows the first prompt whose preference flag is
	 * unset, in the order rate, Plus (non-Plus builds only), form, evaluation, and consumes the
	 * press. Example: rated true and plus_key false in a free build shows the Plus prompt. With
	 * every flag set, or offline, back works normally.
	 */
	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getSupportFragmentManager();
		// Se a pilha de fragments estiver vazia
		// e se estiver online
		if (fm.getBackStackEntryCount() == 0 && isOnline())
		{
			SharedPreferences defaultSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			boolean ratedKey = defaultSharedPreferences
					.getBoolean(getString(R.string.rated_key), false);
			if (!ratedKey)
			{
				showDialog(DIALOG_RATE);
				return;
			}
			else if (!VersionManager.isPlus()
					&& !defaultSharedPreferences.getBoolean(
							getString(R.string.plus_key), false))
			{
				showDialog(DIALOG_PLUS);
				return;
			}
			else if (!defaultSharedPreferences.getBoolean(getString(R.string.form_key), false))
			{
				showDialog(DIALOG_FORM);
				return;
			}
			else if (!defaultSharedPreferences.getBoolean(
					"Avaliation:" + AvaliationDialog.AVALIATION_NAME, false))
			{
				showDialog(DIALOG_AVALIATION);
				return;
			}
		}

		super.onBackPressed();
	}

	public boolean isOnline()
	{
		return WebUtils.isOnline(this);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Each known id builds a new dialog; any other id is left to the superclass.
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_RATE:
				dialog = createRateDialog();
				break;
			case DIALOG_PLUS:
				dialog = createPlusDialog();
				break;
			case DIALOG_FORM:
				dialog = createFormDialog();
				break;
			case DIALOG_AVALIATION:
				dialog = new AvaliationDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Rating prompt. Rate opens the store page for this package, sets the rated flag and finishes.
	 * Not now only finishes, so the prompt returns on the next back press. Never sets the flag and
	 * finishes. Cancel also finishes, so every way out of the dialog closes the activity. commit
	 * writes the flag before finish runs.
	 */
	private Dialog createRateDialog()
	{
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.star_big_on)
				.setMessage(R.string.avalie_msg)
				.setTitle(R.string.avalie_app)
				.setPositiveButton(R.string.avaliar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ MainActivity.this.getPackageName()));
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(i);
						SharedPreferences defaultSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(MainActivity.this);
						defaultSharedPreferences
								.edit()
								.putBoolean(
										MainActivity.this
												.getString(R.string.rated_key),
										true).commit();

						setResult(RESULT_OK);
						finish();
					}
				})
				.setNeutralButton(R.string.agoranao, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						MainActivity.this.finish();
					}
				})
				.setNegativeButton(R.string.nunca, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						SharedPreferences defaultSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(MainActivity.this);
						defaultSharedPreferences
								.edit()
								.putBoolean(
										MainActivity.this
												.getString(R.string.rated_key),
										true).commit();

						MainActivity.this.finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface arg0)
					{
						MainActivity.this.finish();
					}
				}).create();

		return dialog;
	}

	/**
	 * Same button scheme as the rating prompt, but it opens the Plus package's store page and
	 * records plus_key.
	 */
	private Dialog createPlusDialog()
	{
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_input_add)
				.setMessage(R.string.plus_msg)
				.setTitle(R.string.confira_versao_plus)
				.setPositiveButton(R.string.conferir, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ "com.fentavio.app.mensagensparacelularplus"));
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(i);
						SharedPreferences defaultSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(MainActivity.this);
						defaultSharedPreferences
								.edit()
								.putBoolean(
										MainActivity.this
												.getString(R.string.plus_key),
										true).commit();
						setResult(RESULT_OK);
						finish();
					}
				}).setNeutralButton(R.string.agoranao, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						MainActivity.this.finish();
					}
				}).setNegativeButton(R.string.nunca, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						SharedPreferences defaultSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(MainActivity.this);
						defaultSharedPreferences.edit()
								.putBoolean(MainActivity.this.getString(R.string.plus_key), true)
								.commit();
						MainActivity.this.finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface arg0)
					{
						MainActivity.this.finish();
					}
				}).create();

		return dialog;
	}

	/**
	 * Same button scheme again, opening a web form and recording form_key.
	 */
	private Dialog createFormDialog()
	{
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.form_title)
				.setMessage(R.string.form_dialog_msg)
				.setPositiveButton(R.string.ajudar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://goo.gl/O1x9D"));
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(i);
						SharedPreferences defaultSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(MainActivity.this);
						defaultSharedPreferences
								.edit()
								.putBoolean(
										MainActivity.this
												.getString(R.string.form_key),
										true).commit();
						setResult(RESULT_OK);
						MainActivity.this.finish();
					}
				})
				.setNeutralButton(R.string.agoranao, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						MainActivity.this.finish();
					}
				})
				.setNegativeButton(R.string.nunca, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						SharedPreferences defaultSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(MainActivity.this);
						defaultSharedPreferences
								.edit()
								.putBoolean(
										MainActivity.this
												.getString(R.string.form_key),
										true).commit();
						MainActivity.this.finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface arg0)
					{
						MainActivity.this.finish();
					}
				}).create();

		return dialog;
	}

	/**
	 * Returns true only when the installed version code is greater than the stored one, and stores
	 * the new code. Example: stored 0 and versionCode 12 stores 12 and returns true; the next
	 * launch compares 12 with 12 and returns false. Any exception returns false, so the normal
	 * load runs.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean checkNewVersionAndSave()
	{
		boolean result = false;

		try
		{
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);

			int lastVersion = pref.getInt(MainActivity.LAST_VERSION_KEY, 0);

			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			if (pInfo.versionCode > lastVersion)
			{
				SharedPreferences.Editor editor = pref.edit();

				editor.putInt(MainActivity.LAST_VERSION_KEY, pInfo.versionCode);

				// apply writes in the background and exists only from GINGERBREAD; older versions
				// use the blocking commit.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					editor.apply();
				}
				else
				{
					editor.commit();
				}

				result = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// remove the old fragments first thing
	protected void destroyFragments(FragmentManager fm)
	{
		// On a fresh onCreate the field is null, so the fragment the framework restored is looked
		// up by its tag.
		if (mMensagensFragment == null)
		{
			mMensagensFragment = (MensagensFragment) fm.findFragmentByTag(MensagensFragment.TAG);
		}

		if (mMensagensFragment != null)
		{
			// Removes the fragment, pops the back stack and runs pending transactions at once, so
			// the removal is done before the layout is set and a new fragment is added.
			FragmentTransaction t = fm.beginTransaction();
			t.remove(mMensagensFragment);
			t.commitAllowingStateLoss();
			fm.popBackStack();
			fm.executePendingTransactions();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the current page under "CATEGORY", the key configureActionBar reads on
		// recreation; nothing is stored if the fragment was never built.
		if (mMensagensFragment != null)
		{
			outState.putInt("CATEGORY", mMensagensFragment.getPosition());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		// onPause already added the last period, so none is running now.
		mAnalytics.restartTimer();
		// Saves and flushes analytics timing before teardown so the final session time is kept.
		mAnalytics.saveTime();
		mAnalytics.flushAll();

		if (mAdMobAdView != null)
		{
			// The banner exists only in non-Plus builds, hence the null check here and in onPause
			// and onResume.
			mAdMobAdView.destroy();
		}

		// Limpa o adapter
		DbAdapter.onDestroy();

		// The instanceof test also covers a missing view, since null is never an instance.
		View btnMore = findViewById(R.id.btn_more);
		if (btnMore instanceof MoreAppsLeftSideImageButton)
		{
			MoreAppsLeftSideImageButton moreApps = (MoreAppsLeftSideImageButton) btnMore;
			moreApps.saveState();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Stops the analytics timer while the activity is not in the foreground; onResume restarts
		// it.
		mAnalytics.pauseTimer();

		if (mAdMobAdView != null)
		{
			mAdMobAdView.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mAnalytics.restartTimer();

		if (mAdMobAdView != null)
		{
			mAdMobAdView.resume();
		}

		super.onResume();
	}

	private void configureAds()
	{
		// Ads are configured only in non-Plus builds; in Plus builds both ad fields stay null.
		if (!VersionManager.isPlus())
		{
			// Google AdMob
			// Look up the AdView as a resource and load a request.
			mAdMobAdView = (AdView) findViewById(R.id.ad_admob);
			// The banner view is made visible only once an ad has actually loaded.
			mAdMobAdView.setAdListener(new AdListener()
			{

				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					findViewById(R.id.ad_admob).setVisibility(View.VISIBLE);
				}
			});

			mAdMobAdView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());

			// FullPage
			mAdMobInterstitial = new InterstitialAd(this);
			mAdMobInterstitial.setAdUnitId(getString(R.string.admod_ad_unit_id));

			// When an interstitial closes, the next one starts loading so showInterstitial has one
			// ready, and the remove-ads dialog is shown.
			mAdMobInterstitial.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					super.onAdClosed();
					// Carrega o próximo anúncio
					mAdMobInterstitial.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
					openPlusOnPlayOnCloseAd();
				}
			});

			mAdMobInterstitial.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void handleSearch(Intent intent)
	{
		// On a first run the pages are not built yet (loadEverything waits for the update), so
		// there is nothing to search in.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()) && mMensagensFragment != null)
		{
			// Saves the query in two places: the default preferences under LAST_SEARCH_KEY, and
			// the recent-suggestions provider.
			String query = intent.getStringExtra(SearchManager.QUERY);

			// Salva a consulta para exibir nas sugestões
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
			.edit()
			.putString(DbAdapter.LAST_SEARCH_KEY, query);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				editor.apply();
			}
			else
			{
				editor.commit();
			}

			// Picks the suggestions authority of the Plus or the free package to match the running
			// build.
			String authority = VersionManager.isPlus() ? "com.fentavio.app.mensagensparacelularplus.search.MPCSuggestionProvider"
					: "com.fentavio.app.mensagensparacelular.search.MPCSuggestionProvider";

			int mode = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;

			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, authority, mode);
			suggestions.saveRecentQuery(query, null);

			// Passes the query to the fragment, refreshes the dropdown labels and selects index 0,
			// the entry that shows search results.
			mMensagensFragment.setSearchQuery(query);
			mActionBarAdapter.notifyDataSetChanged();
			getSupportActionBar().setSelectedNavigationItem(0);

			if (mSearchMenuItem != null)
			{
				// Collapses the search view after submission; this is skipped below FROYO, where
				// the item was never set.
				mSearchMenuItem.collapseActionView();
			}

			mAnalytics.performedSearch(query);
		}
	}

	/**
	 * Tagged so onCreate can find an existing updating dialog and skip the version check and the
	 * load.
	 */
	private void showUpdatingDialog()
	{
		DialogFragment dialog = new AppUpdatingDialogFragment();
		dialog.show(getSupportFragmentManager(), AppUpdatingDialogFragment.TAG);
	}

	private void configureMoreApps()
	{
		// The cast assumes btn_more in the layout is this button type; clicks open the same
		// listing as the menu item.
		MoreAppsLeftSideImageButton view = (MoreAppsLeftSideImageButton) findViewById(R.id.btn_more);
		view.setNewIconResource(R.drawable.bt_more_apps_new);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				MainActivity.this.openMoreApps();
			}
		});
	}

	/**
	 * Called from the interstitial's close listener to offer the ad-free version right after an
	 * ad.
	 */
	private void openPlusOnPlayOnCloseAd()
	{
		DialogFragment dialogFragment = new RemoveAdsDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), RemoveAdsDialogFragment.TAG);
	}
}
