/*
 * Drives the home-screen widget through Robolectric's AppWidgetManager shadow. With telephony on,
 * a new widget shows a random message prefixed by six spaces and its category, and tapping it
 * opens an SMS intent. The test then rewrites the database so that only one long English message
 * remains, turns telephony off, and runs the refresh button's WidgetUpdaterService by hand. The
 * widget must then use its small text view and share through a chooser.
 */
package com.fentavio.app.mensagensparacelular.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 12: the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DbAdapter.onDestroy();
    }

    private Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        // Returns the activity intent the click started, or null if it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void widgetShowsARandomMessageSendsItAndRefreshes() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MensagensAppWidgetProvider.class, R.layout.appwidget);
        View widget = widgets.getViewFor(id);
        String shown = ((TextView) widget.findViewById(R.id.text_appwidget)).getText().toString();
        // The expected form is six spaces, the category, " - " and the message; at this point only
        // Love and Friendship hold English messages.
        assertTrue(shown, shown.matches(" {6}(Love|Friendship) - .+"));
        assertEquals(View.GONE, widget.findViewById(R.id.text_appwidget_small).getVisibility());
        Intent sms = click(widget, R.id.text_appwidget);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS body is the message alone, without the padded category prefix.
        assertTrue(shown.endsWith(" - " + sms.getStringExtra("sms_body")));

        // The only English message left is long: the refresh shows it small and shares it by chooser.
        String text = "This message is long enough to go to the small text view of the widget, because"
                + " with its category it passes one hundred and thirty-five characters.";
        DbAdapter db = DbAdapter.getInstance(app).open();
        // Turning Love (2) and Friendship (4) into Portuguese categories with no messages, and
        // adding English category 99, leaves message 999 as the only English candidate. All three
        // categories are saved with the name "Long".
        for (String category : new String[] {"2,\"language\":\"pt\",\"messages\":[]",
                "4,\"language\":\"pt\",\"messages\":[]",
                "99,\"language\":\"en\",\"messages\":[{\"id\":999,\"message\":" + JSONObject.quote(text) + "}]"}) {
            // Each fragment completes the object after "id":, for example
            // {"name":"Long","id":2,"language":"pt","messages":[]}.
            db.saveCategoryWithMessagesFromJSONObject(new JSONObject("{\"name\":\"Long\",\"id\":" + category + "}"));
        }
        db.clearCategories();
        db.close();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);

        shadowOf(app).clearStartedServices();
        widget.findViewById(R.id.bt_refresh).performClick();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdaterService.class.getName(), refresh.getComponent().getClassName());
        // The started service is only recorded, not run, so its intent is handed to onHandleIntent
        // directly.
        Robolectric.buildService(WidgetUpdaterService.class).create().get().onHandleIntent(refresh);

        // The view is fetched again after the update, so the checks below read the refreshed
        // widget.
        widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.text_appwidget).getVisibility());
        TextView small = (TextView) widget.findViewById(R.id.text_appwidget_small);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals("      Long - " + text, small.getText().toString());
        Intent chooser = click(widget, R.id.text_appwidget_small);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
