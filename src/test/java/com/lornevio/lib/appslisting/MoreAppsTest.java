/*
 * Robolectric tests for the apps listing library. They cover the listing screen with its offline
 * default list and its server list completed from detail pages, the more-apps button's new-apps
 * icon and slide, counting new apps against the list kept in preferences, the language query and
 * redirects, and reading a detail page. setUp clears AppsListing's static instance and count by
 * reflection and saves GooglePlayLoader's GP_URL. serve() starts a local HttpServer, routes plain
 * http through it as a proxy and points GP_URL at it, recording each request in requests so tests
 * can wait on them. tearDown undoes all of this even when a test fails.
 */
package com.lornevio.lib.appslisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentavio.app.mensagensparacelular.Idle;
import com.fentavio.app.mensagensparacelular.activity.AppsListingActivity;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Job 14 (More apps) and the listing server, Google Play page and new-apps rules. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * A detail page holding each class the loader reads. The loader test expects the following
     * from it: "w300" becomes the icon size, the title loses its tags ("Two App"), "&amp;" is
     * decoded, a width of 80% gives a rating of 4.0, and "1.234" inside the extra span gives 1234.
     */
    static final String PAGE = "<html><div class=\"details-info\"><img class=\"cover-image\""
            + " src=\"http://img.example/two=w300\"><div class=\"document-title\"><div>Two <b>App</b></div>"
            + "<a class=\"document-subtitle category\" href=\"/c\">Tools &amp; Utils</a>"
            + "<div class=\"current-rating\" style=\"width: 80%;\"></div>"
            + "<span class=\"stars-count\"> (<span>p</span>1.234)</span>"
            + "<div class=\"show-more-content text-body\">Fast and <b>free</b> tool</div></html>";

    /**
     * One application context, shared by the preferences, the listing requests and the loader.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** Path and query of every request, in order; pages maps them to replies (others get 404). */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed like requests, by path + "?" + query; a concurrent map because the server thread reads
     * it while the test writes.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    /**
     * Stays null until serve() runs, so tearDown stops a server only when one was started.
     */
    private HttpServer server;
    private Field gpUrl;
    /**
     * The GP_URL value from before the test, put back in tearDown after serve() overwrites it.
     */
    private Object savedGpUrl;
    /** Everything requested here is released after the test, even when it fails. */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Each listener given to request(), cancelled in tearDown so no static request outlives the
     * test.
     */
    private final List<AppsListing.OnAppsReadyListener> listeners = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DbAdapter.onDestroy();
        // Main screens launched by earlier tests keep their requests on the static instance.
        Field instance = AppsListing.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The static count is reset along with the instance, so each test starts from zero.
        Field count = AppsListing.class.getDeclaredField("count");
        count.setAccessible(true);
        count.setInt(null, 0);
        // GP_URL is a static field, so its value is kept here before any test replaces it.
        gpUrl = GooglePlayLoader.class.getDeclaredField("GP_URL");
        gpUrl.setAccessible(true);
        savedGpUrl = gpUrl.get(null);
    }

    @After
    public void tearDown() throws Exception {
        // A throw while destroying or cancelling still reaches the finally block, so the next test
        // never inherits this test's proxy, port or URL.
        try {
            for (ActivityController<?> controller : activities) {
                // The first test destroys its offline activity itself, so this skips controllers
                // that are already destroyed.
                if (!controller.get().isDestroyed()) {
                    controller.destroy();
                }
            }
            for (AppsListing.OnAppsReadyListener listener : listeners) {
                AppsListing.cancelRequest(listener);
            }
        } finally {
            if (server != null) {
                server.stop(0);
            }
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            gpUrl.set(null, savedGpUrl);
        }
    }

    /** Serves pages on 127.0.0.1 and sends plain http (the listing address) through it as a proxy. */
    private String serve() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            // A request without a query gets the key "/path?null", which matches no page and so
            // gets a 404.
            String key = uri.getPath() + "?" + uri.getQuery();
            requests.add(key);
            String body = pages.get(key);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is needed for both 404s and
            // empty pages.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Plain http URLs, such as the listing address, now go through this server, which still
        // sees their original path and query.
        proxyTo(server.getAddress().getPort());
        // The two %s take the package and the language, so com.ex.two in English requests
        // "/details?id=com.ex.two&hl=en", which is the key used in pages.
        gpUrl.set(null, address + "/details?id=%s&hl=%s");
        return address;
    }

    /**
     * HttpURLConnection reads these system properties for http URLs.
     */
    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * The port is bound and then released on return, so nothing listens on it and any request
     * proxied there fails as if offline.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Each name is followed by ';', so two apps give "One;Two App;" and an empty list gives "".
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(((App) list.getItemAtPosition(i)).getName()).append(';');
        }
        return sb.toString();
    }

    /**
     * For example, app("b.b", "B") gives {"package":"b.b","name":"B","isReady":true}.
     */
    private static String app(String pkg, String name) {
        return "{\"package\":\"" + pkg + "\",\"name\":\"" + name + "\",\"isReady\":true}";
    }

    private void request(AppsListing.OnAppsReadyListener listener) {
        listeners.add(listener);
        AppsListing.requestInstance(context, listener);
    }

    /**
     * setup() runs create, start and resume; the controller is recorded first so tearDown can
     * destroy it.
     */
    private <T extends android.app.Activity> ActivityController<T> start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        activities.add(controller);
        return controller.setup();
    }

    /** Idle.settle() until done (a task just handed to the pool can look idle), at most ~10 s. */
    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round settles the queues and then sleeps 50 ms. The loop stops at the first true
        // check or after 100 rounds, and the final settle runs in both cases so work posted by the
        // last task still lands.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Idle.settle();
            Thread.sleep(50);
        }
        Idle.settle();
    }

    /**
     * The listing is ready once the progress bar is invisible and at least `replies` requests have
     * reached the server; its list is the root's first child.
     */
    private ListView openListing(ActivityController<AppsListingActivity> controller, int replies) throws Exception {
        AppsListingActivity activity = controller.get();
        View progress = activity.findViewById(R.id.progressBar1);
        settleUntil(() -> progress.getVisibility() == View.INVISIBLE && requests.size() >= replies);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.apps_listing_root);
        return (ListView) root.getChildAt(0);
    }

    @Test
    public void appsListingActivityListsDefaultThenServerAppsAndOpensLinks() throws Exception {
        // Cleared first, so only this test's hits are searched.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0").getSentHits();
        hits.clear();
        // Offline: the listing request fails, so the screen falls back to its two built-in apps.
        proxyTo(closedPort());
        ActivityController<AppsListingActivity> offline = start(AppsListingActivity.class);
        ListView list = openListing(offline, 0);
        assertEquals(2, list.getCount());
        assertTrue(names(list).endsWith(";Frases de Aniversário;"));
        offline.destroy();

        serve();
        // Only One comes ready. Two and three give just a package, so the loader fetches their
        // pages. Three has no page (404) and drops out, which leaves "One;Two App;".
        pages.put("/listing.json?hl=en", "{\"apps\":[{\"package\":\"com.ex.one\",\"name\":\"One\","
                + "\"link\":\"http://one.example/\",\"isReady\":true},"
                + "{\"package\":\"com.ex.two\"},{\"package\":\"com.ex.three\"}]}");
        pages.put("/details?id=com.ex.two&hl=en", PAGE);
        ActivityController<AppsListingActivity> online = start(AppsListingActivity.class);
        // Three requests are expected: the listing, then the detail pages of two and three.
        list = openListing(online, 3);
        assertEquals("One;Two App;", names(list));
        assertTrue(requests.contains("/details?id=com.ex.three&hl=en"));

        // Position 1 is Two App, so the view intent carries its market address.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(online.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.ex.two", view.getDataString());
        // The library's analytics reach the stand-in: the list view, the server list, the click.
        assertTrue(hits.toString().contains("&cd=AppsListingListView"));
        assertTrue(hits.toString().contains("&el=Web JSON List"));
        assertTrue(hits.toString().contains("&ea=com.ex.two"));
    }

    /**
     * Down time and event time are both now; y is fixed at 10 and there is no meta state.
     */
    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void moreAppsButtonShowsNewIconSlidesAndOpensListing() throws Exception {
        proxyTo(closedPort());
        // Two new apps are stored beforehand, and the listing is offline, so the icon depends only
        // on this count.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("com.lornevio.lib.appslisting.KEY_NEW_APPS_COUNT", 2).commit();
        MainActivity activity = start(MainActivity.class).get();
        MoreAppsLeftSideImageButton button = (MoreAppsLeftSideImageButton) activity.findViewById(
                com.fentavio.app.mensagensparacelular.R.id.btn_more);
        settleUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId()
                == com.fentavio.app.mensagensparacelular.R.drawable.bt_more_apps_new);
        // Advancing the main looper 3 s shows that the new icon stays and the button rests at left
        // margin 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(com.fentavio.app.mensagensparacelular.R.drawable.bt_more_apps_new,
                shadowOf(button.getDrawable()).getCreatedFromResId());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        assertEquals(0, params.leftMargin);

        // Dragged to the left it hides; a click then slides it back instead of opening anything.
        touch(button, MotionEvent.ACTION_DOWN, 40);
        touch(button, MotionEvent.ACTION_MOVE, 0);
        touch(button, MotionEvent.ACTION_UP, 0);
        assertEquals(-(int) (button.getWidth() * 0.7f), params.leftMargin);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, params.leftMargin);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the button is back in place, a click opens the listing, restores the normal icon
        // and sets the stored count to 0.
        button.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsListingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(com.fentavio.app.mensagensparacelular.R.drawable.bt_more_apps,
                shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("com.lornevio.lib.appslisting.KEY_NEW_APPS_COUNT", -1));
    }

    @Test
    public void newAppsAreCountedAgainstTheOldListAndReported() throws Exception {
        serve();
        // The stored English list holds a.a, b.b and an entry with no package. The server sends
        // b.b, c.c and d.d, so c.c and d.d are new, giving a count of 2.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                "com.lornevio.lib.appslisting.disk_apps_en",
                "{\"apps\":[" + app("a.a", "A") + "," + app("b.b", "B") + ",{\"name\":\"Z\"}]}").commit();
        pages.put("/listing.json?hl=en", "{\"apps\":[" + app("b.b", "B") + "," + app("c.c", "C") + ","
                + app("d.d", "D") + "]}");
        List<Integer> reported = new ArrayList<>();
        List<AppsListing> ready = new ArrayList<>();
        // The new-apps listener is added inside the ready callback and still receives the count,
        // [2].
        AppsListing.OnAppsReadyListener listener = listing -> {
            ready.add(listing);
            listing.addOnNewAppsListener((l, count) -> reported.add(count));
        };
        request(listener);
        settleUntil(() -> !requests.isEmpty());
        assertEquals(1, ready.size());
        assertEquals("[2]", reported.toString());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("com.lornevio.lib.appslisting.KEY_NEW_APPS_COUNT", 0));

        // A request once ready is answered at once, with the list from the server.
        AppsListing.OnAppsReadyListener second = ready::add;
        // No settle follows, so this checks that the second listener was called synchronously.
        request(second);
        assertEquals(2, ready.size());
        assertEquals(3, ready.get(1).getListAdapter().getCount());

        // Released through close() alone, the instance is dropped and a new request loads again.
        ready.get(0).close();
        // Closing twice is part of the check; afterwards the next request finds no instance and
        // loads from the server again.
        ready.get(0).close();
        request(ready::add);
        settleUntil(() -> ready.size() == 3);
        assertEquals(3, ready.get(2).getListAdapter().getCount());
    }

    @Test
    public void listingRequestCarriesLanguageAndFollowsRedirect() throws Exception {
        String address = serve();
        // The listing reply is a redirect line. The follow-up request gets hl=en appended after
        // v=2, which gives the second key.
        pages.put("/listing.json?hl=en", "redirect: " + address + "/other?v=2");
        pages.put("/other?v=2&hl=en", "{\"apps\":[" + app("c.c", "C") + "]}");
        List<AppsListing> ready = new ArrayList<>();
        AppsListing.OnAppsReadyListener listener = ready::add;
        request(listener);
        settleUntil(() -> requests.size() >= 2);
        assertEquals("[/listing.json?hl=en, /other?v=2&hl=en]", requests.toString());
        assertEquals("C", ((App) ready.get(0).getListAdapter().getItem(0)).getName());
        assertEquals(1, ready.get(0).getListAdapter().getCount());
    }

    @Test
    public void googlePlayLoaderReadsTheDetailPage() throws Exception {
        serve();
        pages.put("/details?id=com.ex.two&hl=en", PAGE);
        // Only the package is set; loadInformation runs on the test thread, since the asserts
        // follow with no settle.
        SimpleApp app = new SimpleApp(null, null, null, null, "com.ex.two", null, 0, 0, false);
        new GooglePlayLoader(context).loadInformation(app);
        assertTrue(app.isReady());
        int icon = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
        assertEquals("http://img.example/two=w" + icon, app.getIconURL());
        assertEquals("Two App", app.getName());
        assertEquals("Tools & Utils", app.getCategory());
        assertEquals(4.0f, app.getRating(), 0.001f);
        assertEquals(1234, app.getRatingCount());
        assertEquals("Fast and free tool", app.getDescription());

        // A description over the maximum (120) is cut at a word, with "...".
        String words = "word ".repeat(30);
        pages.put("/details?id=com.ex.three&hl=en", PAGE.replace("Fast and", words));
        app = new SimpleApp(null, null, null, null, "com.ex.three", null, 0, 0, false);
        new GooglePlayLoader(context).loadInformation(app);
        assertEquals(words.substring(0, 114) + "...", app.getDescription());
    }
}
