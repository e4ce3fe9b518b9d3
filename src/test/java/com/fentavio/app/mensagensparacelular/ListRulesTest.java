/*
 * Tests the list adapters directly, without MainActivity. It checks the priority order of message
 * status colours and how MPCActionBarAdapter labels, marks and locks dropdown entries. It also
 * checks how MensagensPagerAdapter reuses destroyed pages. Each test works on a freshly opened
 * DbAdapter and its category array. The Plus flag is switched by reflection and reset after every
 * test.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavio.app.mensagensparacelular.adapters.MPCActionBarAdapter;
import com.fentavio.app.mensagensparacelular.adapters.MensagensPagerAdapter;
import com.fentavio.app.mensagensparacelular.adapters.SimpleMessagesListAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Category;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Rules of the list adapters: status colours, the action-bar dropdown, page recycling. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DbAdapter db;
    /**
     * From getCategories(true). Index 0 is search, 1 favorites, 2 random, then the categories, and
     * the last one is a Plus category, as the dropdown test asserts.
     */
    private Category[] categories;

    @Before
    public void setUp() {
        // DbAdapter.onDestroy() runs before getInstance(...).open(). open() returns the adapter,
        // so the calls chain.
        DbAdapter.onDestroy();
        db = DbAdapter.getInstance(app).open();
        categories = db.getCategories(true);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        // versionIsPlus is static, so it is set back to free after every test.
        setPlus(false);
    }

    /**
     * Writes the private static field versionIsPlus of VersionManager. The target is null because
     * the field is static.
     */
    private static void setPlus(boolean plus) throws Exception {
        Field field = VersionManager.class.getDeclaredField("versionIsPlus");
        field.setAccessible(true);
        field.setBoolean(null, plus);
    }

    /**
     * Clears the highest flag at each step, so the colour falls from favorite to used to new to
     * none.
     */
    @Test
    public void statusColourIsFavoriteThenUsedThenNewThenNone() {
        Message message = db.getMessages(categories[3]).get(0);
        message.favorite = true;
        message.used = true;
        message.isNew = true;
        assertEquals(R.color.status_favorite, SimpleMessagesListAdapter.getStatusColorResId(message));
        message.favorite = false;
        assertEquals(R.color.status_used, SimpleMessagesListAdapter.getStatusColorResId(message));
        message.used = false;
        assertEquals(R.color.status_new, SimpleMessagesListAdapter.getStatusColorResId(message));
        message.isNew = false;
        assertEquals(R.color.status_none, SimpleMessagesListAdapter.getStatusColorResId(message));
    }

    /**
     * The resource id a drawable was created from, or 0 when there is no drawable.
     */
    private static int icon(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Index 0 of getCompoundDrawables() is the left icon and index 2 the right lock icon. A null
     * typeface counts as NORMAL.
     */
    private static void assertRow(TextView text, String label, int leftIcon, int lock, int style) {
        assertEquals(label, text.getText().toString());
        assertEquals(leftIcon, icon(text.getCompoundDrawables()[0]));
        assertEquals(lock, icon(text.getCompoundDrawables()[2]));
        assertEquals(style, text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle());
    }

    @Test
    @Config(qualifiers = "pt")
    public void dropdownMarksFixedEntriesAndLocksPlusCategoriesInFree() throws Exception {
        MPCActionBarAdapter adapter = new MPCActionBarAdapter(app, R.layout.sherlock_spinner_item, categories);
        FrameLayout parent = new FrameLayout(app);
        int plus = categories.length - 1;
        assertTrue(categories[plus].isPlus);

        TextView view = (TextView) adapter.getView(0, null, parent);
        assertRow(view, "\"" + categories[0] + "\"", R.drawable.ic_search, 0, Typeface.ITALIC);
        // getView returns the convertView it was given and rebinds it. Each call must overwrite
        // the previous text, icons and style.
        assertSame(view, adapter.getView(3, view, parent));
        assertRow(view, categories[3].name, 0, 0, Typeface.NORMAL);
        adapter.getView(1, view, parent);
        assertRow(view, categories[1].name, R.drawable.ic_favorite, 0, Typeface.ITALIC);
        adapter.getView(plus, view, parent);
        assertRow(view, categories[plus].name, 0, R.drawable.ic_closed, Typeface.NORMAL);
        // getDropDownView marks the random entry the same way.
        TextView random = (TextView) adapter.getDropDownView(2, null, parent);
        assertRow(random, categories[2].name, R.drawable.ic_random, 0, Typeface.ITALIC);

        setPlus(true);
        adapter.getView(plus, view, parent);
        assertRow(view, categories[plus].name, 0, 0, Typeface.NORMAL);
    }

    /**
     * The first ListView in the page must be non-empty, and each of its items must belong to the
     * category.
     */
    private static void assertShows(View page, Category category) {
        ListView list = Idle.find(page, ListView.class);
        assertTrue(list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(category.id, ((Message) list.getItemAtPosition(i)).getCategoryId());
        }
    }

    @Test
    public void categoryPageIsRecycledForAnotherCategoryButNeverForAFixedPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MensagensPagerAdapter adapter = new MensagensPagerAdapter(activity, db, categories);
        FrameLayout container = new FrameLayout(activity);

        // instantiateItem returns the page view itself. settle waits for its messages to load off
        // the main thread.
        View first = (View) adapter.instantiateItem(container, 3);
        Idle.settle();
        assertShows(first, categories[3]);
        // After category page 3 is destroyed, the fixed page 1 gets a new view. Category page 4
        // gets the destroyed view back, reloaded with category 4's messages.
        adapter.destroyItem(container, 3, first);
        View favorites = (View) adapter.instantiateItem(container, 1);
        assertNotSame(first, favorites);
        assertSame(first, adapter.instantiateItem(container, 4));
        Idle.settle();
        assertShows(first, categories[4]);

        // A destroyed fixed page is not handed to another position, here 2, but is returned again
        // for its own position 1.
        adapter.destroyItem(container, 1, favorites);
        assertNotSame(favorites, adapter.instantiateItem(container, 2));
        assertSame(favorites, adapter.instantiateItem(container, 1));
    }
}
