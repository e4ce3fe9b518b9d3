package com.fentavio.app.mensagensparacelular;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.StandInGraph;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.Category;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Message;
import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MPMetrics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** Test helper (not a test): boots the main screen, taps message rows, reads the popup. */
final class ShareScreen {

    private ShareScreen() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the static state the app and the stand-ins keep between tests. */
    static void reset() {
        DbAdapter.onDestroy();
        Session.setActiveSession(null);
        StandInGraph.getFeedPosts().clear();
        EasyTracker.getInstance(app()).getSentHits().clear();
        MPMetrics.getInstance(app(), app().getString(R.string.analytics_token)).flushAll();
    }

    static void telephony(boolean on) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, on);
    }

    /** Launches MainActivity as a launcher does, lets the first launch finish and lays it out. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        return settle(Robolectric.buildActivity(MainActivity.class, launch()).setup());
    }

    static Intent launch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class);
    }

    static ActivityController<MainActivity> settle(ActivityController<MainActivity> controller)
            throws InterruptedException {
        Idle.settle();
        layout(controller.get());
        Idle.settle();
        layout(controller.get());
        return controller;
    }

    static void layout(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** The pager's page for a position: the current page is in view, the others a width apart. */
    static View page(MainActivity activity, int position) {
        ViewPager pager = MainScreenCase.pager(activity);
        int left = pager.getScrollX() + (position - pager.getCurrentItem()) * pager.getWidth();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == left) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The list of the pager page at position (a fresh start shows 2, Random, with 1 and 3 beside). */
    static ListView list(MainActivity activity, int position) {
        return Idle.find(page(activity, position), ListView.class);
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row and returns the entries of the popup that opens. */
    static ViewGroup tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        return (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** The message as stored now, read through the app's own DbAdapter. */
    static Message stored(Message message) {
        DbAdapter db = DbAdapter.getInstance(app()).open();
        try {
            for (Category category : db.getCategories(true)) {
                if (category.id == message.getCategoryId()) {
                    for (Message m : db.getMessages(category)) {
                        if (m.id == message.id) {
                            return m;
                        }
                    }
                }
            }
            return null;
        } finally {
            db.close();
        }
    }
}
