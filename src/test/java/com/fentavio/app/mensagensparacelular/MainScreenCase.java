package com.fentavio.app.mensagensparacelular;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Message;
import com.fentavio.app.mensagensparacelular.search.MPCSuggestionProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shared setup of the main-screen tests. */
abstract class MainScreenCase {

    ActivityController<MainActivity> controller;

    @Before
    public void resetSingletons() {
        DbAdapter.onDestroy();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches MainActivity as the launcher does and lets its loads finish. */
    MainActivity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, ShareScreen.launch()).setup();
        settle(controller.get());
        return controller.get();
    }

    /** Launches past the first-launch dialogs (the stored version is the installed one). */
    MainActivity launchAgain() throws InterruptedException {
        prefs().edit().putInt(MainActivity.LAST_VERSION_KEY, 1).commit();
        return launch();
    }

    /** Lets loads finish and draws frames a second apart, so a pager scroll runs to its end. */
    static void settle(MainActivity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            Idle.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    Bitmap.Config.ARGB_8888)));
        }
        Idle.settle();
    }

    static Spinner dropdown(MainActivity activity) {
        return Idle.find(activity.getWindow().getDecorView(), Spinner.class);
    }

    static ViewPager pager(MainActivity activity) {
        return Idle.find(activity.getWindow().getDecorView(), ViewPager.class);
    }

    /** Picks a dropdown item as a tap on it does, then lets the screen settle. */
    static void select(MainActivity activity, int position) throws InterruptedException {
        dropdown(activity).setSelection(position);
        settle(activity);
    }

    /** The pager's page for a position, once the screen has settled. */
    static View page(MainActivity activity, int position) throws InterruptedException {
        settle(activity);
        return ShareScreen.page(activity, position);
    }

    static ListView list(MainActivity activity, int position) throws InterruptedException {
        return Idle.find(page(activity, position), ListView.class);
    }

    /** The texts a list shows, in order. */
    static String texts(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            b.append(list.getItemAtPosition(i)).append('\n');
        }
        return b.toString();
    }

    /** Stores a message's flags, as the quick actions do (all eight en messages are random). */
    static void mark(long id, boolean favorite, boolean used) {
        DbAdapter db = DbAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
        for (Message message : db.getMessages(db.getCategories(true)[2])) {
            if (message.id == id) {
                message.favorite = favorite;
                message.used = used;
                db.saveMessage(message);
            }
        }
        db.close();
    }

    /** The suggestion provider's recent queries; waits for one, as saves run on a thread. */
    static String recentQueries(boolean awaitSave) throws InterruptedException {
        Uri uri = Uri.parse("content://" + MPCSuggestionProvider.AUTHORITY + "/suggestions");
        StringBuilder queries = new StringBuilder();
        for (int tries = 0; tries < 100 && (tries == 0 || awaitSave && queries.length() == 0); tries++) {
            Thread.sleep(20);
            Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                    SearchRecentSuggestions.QUERIES_PROJECTION_1LINE, null, null, null);
            while (cursor.moveToNext()) {
                queries.append(cursor.getString(SearchRecentSuggestions.QUERIES_PROJECTION_QUERY_INDEX));
            }
            cursor.close();
        }
        return queries.toString();
    }
}
