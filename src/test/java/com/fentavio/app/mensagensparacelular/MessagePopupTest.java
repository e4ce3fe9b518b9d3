/*
 * Checks the QuickAction popup that a tapped message row opens on MainActivity's Random page.
 * setUp clears static state, and each test then calls launch with or without the telephony
 * feature. ShareScreen.tap taps a row and returns the popup's content view, whose entries are
 * clicked by index. With telephony the entries are Favorite, WhatsApp, SMS, Facebook and other
 * options, which is five in all. Without telephony there is no SMS entry, so the later entries
 * move up by one. Results are read from the stored message, the row's status colour, started
 * intents and fragments found by tag.
 */
package com.fentavio.app.mensagensparacelular;

import static com.fentavio.app.mensagensparacelular.ShareScreen.app;
import static com.fentavio.app.mensagensparacelular.ShareScreen.list;
import static com.fentavio.app.mensagensparacelular.ShareScreen.row;
import static com.fentavio.app.mensagensparacelular.ShareScreen.stored;
import static com.fentavio.app.mensagensparacelular.ShareScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.StandInGraph;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.fragments.MensagensFragment;
import com.fentavio.app.mensagensparacelular.persistence.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 6: a tapped message opens the QuickAction popup and each entry does its share. */
@RunWith(RobolectricTestRunner.class)
public class MessagePopupTest {

    /**
     * Set by launch, which each test must call before it uses this field or random.
     */
    private MainActivity activity;
    /**
     * The list on pager page 2, which a fresh start shows as the Random page.
     */
    private ListView random;

    @Before
    public void setUp() {
        // The DbAdapter singleton, the active Facebook session, the recorded feed posts and the
        // analytics hits all outlive a test, so without this a favorite or a post from an earlier
        // test would leak into this one.
        ShareScreen.reset();
    }

    /**
     * The telephony feature is set before the activity starts, so the screen is built with the
     * popup layout the test expects.
     */
    private void launch(boolean telephony) throws Exception {
        ShareScreen.telephony(telephony);
        activity = ShareScreen.start().get();
        random = list(activity, 2);
    }

    /**
     * Popup entries are TextView children, in display order.
     */
    private String title(ViewGroup popup, int entry) {
        return ((TextView) popup.getChildAt(entry)).getText().toString();
    }

    /**
     * row returns a child only for a visible position, so this works for rows 0 and 1 after the
     * 480x800 layout.
     */
    private int statusColor(int position) {
        return ((ColorDrawable) row(random, position).findViewById(R.id.status).getBackground()).getColor();
    }

    @Test
    public void favoriteIsSavedAndShownOnTheFavoritesPageUntilUnfavorited() throws Exception {
        launch(false);
        Message message = (Message) random.getItemAtPosition(0);
        ViewGroup popup = tap(random, 0);
        assertEquals(app().getString(R.string.favorite), title(popup, 0));
        popup.getChildAt(0).performClick();
        // Lets the save and the page reloads finish before the checks.
        Idle.settle();

        assertTrue(stored(message).favorite);
        assertEquals(app().getColor(R.color.status_favorite), statusColor(0));
        // Page 1, Favorites, lies beside Random, so the pager has already created its list.
        ListView favorites = list(activity, 1);
        assertEquals(1, favorites.getCount());
        assertEquals(message, favorites.getItemAtPosition(0));

        // A new tap builds a new popup, whose first entry now reads as unfavorite.
        popup = tap(random, 0);
        assertEquals(app().getString(R.string.unfavorite), title(popup, 0));
        popup.getChildAt(0).performClick();
        Idle.settle();

        assertFalse(stored(message).favorite);
        // The favorites ListView read earlier is reused here, so the test expects that same list
        // to drop to zero.
        assertEquals(0, favorites.getCount());
    }

    @Test
    public void whatsAppOpensItsStorePageOrSendsToItAndMarksTheMessageUsed() throws Exception {
        launch(false); // without SMS, WhatsApp stays entry 1: only the entries after it shift
        Message message = (Message) random.getItemAtPosition(1);
        ShadowActivity shadow = shadowOf(activity);

        // No activity resolves the WhatsApp send intent yet, so the click opens the store page
        // instead, and it still marks the message used.
        tap(random, 1).getChildAt(1).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.whatsapp", store.getDataString());
        assertTrue(stored(message).used);
        assertEquals(app().getColor(R.color.status_used), statusColor(1));

        // Registering a ResolveInfo for exactly this intent lets the package manager resolve it,
        // so the next click takes the send path.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, whatsApp);

        tap(random, 1).getChildAt(1).performClick();
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        // The send goes through startActivityForResult with request code 546, the same code the
        // SMS and chooser paths use below.
        assertEquals(546, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertEquals(message.message, sent.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withTelephonySmsAndOtherAppsSendTheMessage() throws Exception {
        launch(true);
        Message message = (Message) random.getItemAtPosition(0);
        ViewGroup popup = tap(random, 0);
        assertEquals(5, popup.getChildCount());
        assertEquals("SMS", title(popup, 2));

        popup.getChildAt(2).performClick();
        ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(546, sms.requestCode);
        // SMS is sent by MIME type with the text in the sms_body extra, not in EXTRA_TEXT.
        assertEquals("vnd.android-dir/mms-sms", sms.intent.getType());
        assertEquals(message.message, sms.intent.getStringExtra("sms_body"));
        assertTrue(stored(message).used);

        // Entry 4 is the other-options entry; its chooser wraps an ACTION_SEND intent in
        // EXTRA_INTENT.
        tap(random, 0).getChildAt(4).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(546, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent shared = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(message.message, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTelephonyTheEntriesAfterWhatsAppShiftByOne() throws Exception {
        launch(false);
        ViewGroup popup = tap(random, 0);
        assertEquals(4, popup.getChildCount());
        assertEquals(app().getString(R.string.facebook), title(popup, 2));
        assertEquals(app().getString(R.string.outras_opcoes), title(popup, 3));

        popup.getChildAt(3).performClick();
        assertEquals(Intent.ACTION_CHOOSER,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The other-options click must not add the Facebook fragment; the later click on entry 2
        // adds it once the looper has run.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FacebookShareDialogFragment"));
        tap(random, 0).getChildAt(2).performClick();
        Idle.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FacebookShareDialogFragment"));
    }

    @Test
    public void facebookDialogLogsInShowsTheNameAndPostsToTheFeed() throws Exception {
        launch(true);
        Message message = (Message) random.getItemAtPosition(0);
        // With telephony, Facebook is entry 3; opening the dialog already marks the message used.
        tap(random, 0).getChildAt(3).performClick();
        Idle.settle();
        assertTrue(stored(message).used);

        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FacebookShareDialogFragment");
        View dialog = share.getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_logged_out).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_logged_in).getVisibility());

        // After the login completes, the logged-in layout shows the user name through
        // R.string.conectado_como_ and prefills the message text.
        dialog.findViewById(R.id.authButton).performClick();
        Idle.settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_logged_in).getVisibility());
        TextView name = (TextView) dialog.findViewById(R.id.txt_facebook_name);
        assertEquals(app().getString(R.string.conectado_como_, "Test User"), name.getText().toString());
        EditText text = (EditText) dialog.findViewById(R.id.txt_facebook_msg);
        assertEquals(message.message, text.getText().toString());

        // An empty message only shows a toast: nothing is posted and the dialog stays open.
        text.setText("");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(app().getString(R.string.digite_alguma_mensagem_), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInGraph.getFeedPosts().isEmpty());

        text.setText("Hello feed");
        dialog.findViewById(R.id.btn_send).performClick();
        Idle.settle();
        // A post is expected to carry both the typed message and a link, and to dismiss the share
        // dialog.
        assertEquals(1, StandInGraph.getFeedPosts().size());
        assertEquals("Hello feed", StandInGraph.getFeedPosts().get(0).getString("message"));
        assertNotNull(StandInGraph.getFeedPosts().get(0).getString("link"));
        assertFalse(share.isAdded());

        // The dismissed dialog no longer follows the session: its login button is not pressed again.
        Session session = Session.getActiveSession();
        ((MensagensFragment) activity.getSupportFragmentManager().findFragmentByTag(MensagensFragment.TAG))
                .call(session, SessionState.CLOSED_LOGIN_FAILED, null);
        assertTrue(session.isOpened());
    }

    @Test
    @Config(qualifiers = "pt")
    public void plusMessageInFreeOpensTheLockedDialogInsteadOfThePopup() throws Exception {
        launch(false);
        // Scans for the first plus message, so the Random list must hold at least one, otherwise
        // the loop runs past the end of the list.
        int plus = 0;
        while (!((Message) random.getItemAtPosition(plus)).isPlus()) {
            plus++;
        }
        // Scrolls the plus row into view; the layout that follows is needed because row reads
        // children relative to the first visible position.
        random.setSelection(plus);
        ShareScreen.layout(activity);
        // Plus rows are grey in the free build.
        assertEquals(Color.GRAY, ((TextView) row(random, plus).findViewById(R.id.txt_msg)).getCurrentTextColor());
        random.performItemClick(row(random, plus), plus, random.getItemIdAtPosition(plus));
        Idle.settle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LockedPlusMessageDialogFragment"));
        // Neither a popup window nor the share actions appear; only the locked dialog opens.
        assertNull(shadowOf(app()).getLatestPopupWindow());
    }
}
