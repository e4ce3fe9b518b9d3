/*
 * Supplies one pager page per category, where position 0 is search, 1 favorites, 2 random and the
 * rest ordinary categories. getView builds a MensagensLayout fed by a CategoryDbMessageLoader for
 * each page. It keeps references to the special pages and to every category page so that favorite
 * changes can refresh them all, and a recycled category page is reused by pointing its loader at
 * the new category. Until a search has been stored in preferences, page 0 is a placeholder view
 * that getItemPosition forces to be rebuilt on notifyDataSetChanged. A message click either shows
 * a locked-message dialog or opens quick actions, whose favorite toggles return through
 * onFavoriteChangeListener.
 */
package com.fentavio.app.mensagensparacelular.adapters;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fentavio.app.mensagensparacelular.AnalyticsHelper;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;
import com.fentavio.app.mensagensparacelular.dialogs.LockedPlusMessageDialogFragment;
import com.fentavio.app.mensagensparacelular.persistence.Category;
import com.fentavio.app.mensagensparacelular.persistence.CategoryDbMessageLoader;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Message;
import com.fentavio.app.mensagensparacelular.persistence.MessageLoader;
import com.fentavio.app.mensagensparacelular.quickactions.OnFavoriteChangeListener;
import com.fentavio.app.mensagensparacelular.quickactions.QuickActionHelper;
import com.fentavio.app.mensagensparacelular.view.MensagensLayout;
import com.jakewharton.salvage.RecyclingPagerAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Pager adapter that shows a {@link MensagensLayout} for each category.
 */
public class MensagensPagerAdapter extends RecyclingPagerAdapter {

    /**
     * These fixed positions line up with getItemViewType, so a page recycled for one special slot
     * is never handed to another position.
     */
    public static final int SEARCH_POSITION = 0;

    public static final int FAVORITE_POSITION = 1;

    public static final int RANDOM_POSITION = 2;

    private MensagensLayout mSearchMensagensLayout;

    private MensagensLayout mFavoriteMensagensLayout;

    /**
     * Collects every ordinary category page created, for the favorite refresh; pages are added
     * only when built, never removed.
     */
    private Set<MensagensLayout> mCategoriesMensagensLayouts = new HashSet<MensagensLayout>(3);

    private MensagensLayout mRandomMensagensLayout;

    private OnItemClickListener mItemClickListener;

    private DbAdapter mDbAdapter;

    private Category[] mCategories;

    /**
     * Placeholder for the search page, inflated lazily once and then reused.
     */
    private View mNeverSearchedView;

    protected FragmentActivity mFragmentActivity;

    private AnalyticsHelper mAnalytics;

    /**
     * Page count and the category for each page come from this array, so its index i must be the
     * category shown at pager position i.
     */
    public MensagensPagerAdapter(FragmentActivity activity, DbAdapter dbAdapter,
            Category[] categories) {
        mDbAdapter = dbAdapter;
        mCategories = categories;
        mFragmentActivity = activity;
        mAnalytics = new AnalyticsHelper(activity);

        // A single listener is shared by every page built in getView.
        mItemClickListener = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Message mensagem = (Message) parent.getItemAtPosition(position);

                if (mensagem != null) {
                    // In the free version a plus-only message opens the lock dialog and is logged,
                    // with its text, its category id narrowed to int and the reason label, instead
                    // of showing actions.
                    if (mensagem.isPlus() && !VersionManager.isPlus()) {
                        new LockedPlusMessageDialogFragment().show(
                                mFragmentActivity.getSupportFragmentManager(),
                                LockedPlusMessageDialogFragment.TAG);

                        mAnalytics.attemptToSendMessage(mensagem.message,
                                (int) mensagem.getCategoryId(), "LockedPlus");
                    } else {
                        // Passes the shared favorite listener so a toggle made on any page updates
                        // the favorites page and redraws the others.
                        QuickActionHelper.show(mFragmentActivity, mDbAdapter, view, mensagem,
                                onFavoriteChangeListener);
                    }
                }
            }
        };
    }

    public int getCount() {
        return mCategories.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view;

        // This is checked before convertView, so as long as no search key exists, page 0 stays the
        // placeholder even if a recycled layout is offered.
        if (position == SEARCH_POSITION && neverDoneASearch()) {
            // See if it already exists
            if (mNeverSearchedView == null) {
                mNeverSearchedView = View.inflate(mFragmentActivity, R.layout.view_nosearch, null);
            }

            // Specific layout of nothing searched before
            view = mNeverSearchedView;
        } else if (convertView == null || convertView == mNeverSearchedView) {
            // Normal layout
            MensagensLayout mensagensLayout = new MensagensLayout(mFragmentActivity,
                    getLoader(position, null), position == RANDOM_POSITION
                            || position == FAVORITE_POSITION || position == SEARCH_POSITION,
                    VersionManager.isPlus() || position == RANDOM_POSITION);
            // The layout built above gets this position's loader, a flag that is true for the
            // three special positions, and a flag that is true in the plus version or on the
            // random page. Every new page shares the same click listener.
            mensagensLayout.setOnItemClickListener(mItemClickListener);

            // everytime the same search view
            if (position == SEARCH_POSITION) {
                // Only the newest layout for each special position is kept; setSearchQuery,
                // setCurrentItem and the favorite listener act on these references.
                mSearchMensagensLayout = mensagensLayout;
            } else if (position == FAVORITE_POSITION) {
                mFavoriteMensagensLayout = mensagensLayout;
                // The favorites page shows view_nofavorites when it has no rows.
                mensagensLayout.setEmptyView(View.inflate(mFragmentActivity,
                        R.layout.view_nofavorites, null));
            } else if (position == RANDOM_POSITION) {
                mRandomMensagensLayout = mensagensLayout;
                // The random page mixes categories, so its rows display their category name.
                mRandomMensagensLayout.setShowCategoryName(true);
            } else {
                mCategoriesMensagensLayouts.add(mensagensLayout);
            }
            view = mensagensLayout;
        } else {
            // Just set the new category
            if (!(position == SEARCH_POSITION || position == FAVORITE_POSITION || position == RANDOM_POSITION)) {
                // A recycled convertView has the same view type as this position. Only ordinary
                // category pages need retargeting, e.g. a page built for position 4 and reused at
                // 7 has its loader's category set to mCategories[7]. Special pages are returned
                // unchanged.
                MensagensLayout mensagensLayout = (MensagensLayout) convertView;
                mensagensLayout.setMessageLoader(getLoader(position,
                        mensagensLayout.getMessageLoader()));
            }

            view = convertView;
        }

        return view;
    }

    private MessageLoader getLoader(int position, MessageLoader loader) {
        // A loader of another type is replaced by a new one. An existing CategoryDbMessageLoader
        // is updated in place, so the layout keeps the same loader object.
        if (loader == null || !(loader instanceof CategoryDbMessageLoader)) {
            loader = new CategoryDbMessageLoader(mDbAdapter, mCategories[position]);
        } else {
            ((CategoryDbMessageLoader) loader).setCategory(mCategories[position]);
        }

        return loader;
    }

    @Override
    public int getViewTypeCount() {
        // Four types: 0, 1 and 2 for the special pages and 3 shared by all category pages,
        // matching getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return position == SEARCH_POSITION ? 0 : (position == FAVORITE_POSITION ? 1
                : (position == RANDOM_POSITION ? 2 : 3));
    }

    /** Overridden to implement {@link #notifyDataSetChanged()} */
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop the placeholder on notifyDataSetChanged and
        // call getView again. Once the search key exists, that call takes the branch that treats
        // the placeholder as no convertView and builds the real layout.
        if (object == mNeverSearchedView) {
            // This ensures the the mNeverSearchedView will be removed, and other gerated at
            // getView()
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    /**
     * If the search layout exists its contents are cleared and reloaded; otherwise the adapter is
     * notified so the placeholder is swapped out via getItemPosition.
     */
    public void setSearchQuery(String query) {
        if (mSearchMensagensLayout != null) {
            mSearchMensagensLayout.clearAndReload();
        } else {
            notifyDataSetChanged();
        }
    }

    private boolean neverDoneASearch() {
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mFragmentActivity);
        // Only the presence of the key matters, not its stored value.
        return !sharedPreferences.contains(DbAdapter.LAST_SEARCH_KEY);
    }

    /**
     * The random page is cleared and reloaded each time it becomes the current item; other
     * positions do nothing.
     */
    public void setCurrentItem(int position) {
        // Reload Random page
        if (position == RANDOM_POSITION && mRandomMensagensLayout != null) {
            mRandomMensagensLayout.clearAndReload();
        }
    }

    private OnFavoriteChangeListener onFavoriteChangeListener = new OnFavoriteChangeListener() {

        @Override
        public void onFavoriteChanged(Message msg, boolean favorite) {
            // Add this to Favorite tab
            if (mFavoriteMensagensLayout != null) {
                // Only the favorites page changes its contents; the other pages are just notified
                // so they can redraw their rows.
                if (favorite)
                    mFavoriteMensagensLayout.add(msg);
                else
                    mFavoriteMensagensLayout.remove(msg);
            }

            // Also notify information available on the MensagensLayouts
            if (mSearchMensagensLayout != null)
                mSearchMensagensLayout.notifyDataSetChanged();

            if (mRandomMensagensLayout != null)
                mRandomMensagensLayout.notifyDataSetChanged();

            // This covers every category page created so far, including ones not currently on
            // screen.
            for (MensagensLayout msgLayout : mCategoriesMensagensLayouts) {
                msgLayout.notifyDataSetChanged();
            }
        }
    };

}
