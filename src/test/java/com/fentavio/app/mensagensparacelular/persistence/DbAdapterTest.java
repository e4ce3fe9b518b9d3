/*
 * Tests DbAdapter against the database built from the shipped assets. It covers category order and
 * the plus filter, search, favorites, random selection, ageing of new flags, saving a category
 * from JSON, and upgrading a version 5 file. setUp calls DbAdapter.onDestroy before each test.
 * tearDown turns the plus build off again, because setPlus writes a static field on VersionManager
 * that would otherwise carry into the next test.
 */
package com.fentavio.app.mensagensparacelular.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fentavio.app.mensagensparacelular.VersionManager;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

  private Context ctx;

  @Before
  public void setUp() {
    DbAdapter.onDestroy();
    ctx = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() throws Exception {
    setPlus(false);
  }

  /**
   * Reflection writes the private static versionIsPlus field directly; the receiver is null
   * because the field is static.
   */
  static void setPlus(boolean plus) throws Exception {
    Field f = VersionManager.class.getDeclaredField("versionIsPlus");
    f.setAccessible(true);
    f.setBoolean(null, plus);
  }

  private DbAdapter open() {
    return DbAdapter.getInstance(ctx).open();
  }

  private static List<String> names(Category[] cats) {
    List<String> res = new ArrayList<>();
    for (Category c : cats) {
      res.add(c.toString());
    }
    return res;
  }

  private static List<String> texts(List<Message> msgs) {
    List<String> res = new ArrayList<>();
    for (Message m : msgs) {
      res.add(m.message);
    }
    return res;
  }

  @Test
  public void categoriesStartWithPseudoCategoriesThenCurrentLanguageByNameAndHidePlusRows()
      throws Exception {
    DbAdapter db = open();
    db.saveCategoryWithMessagesFromJSONObject(new JSONObject(
        "{id:90,name:'Animals',language:'en',plus:true,messages:[]}"));

    // With false, the plus category Animals saved above is left out. What remains is three
    // pseudo-categories, then Friendship (id 4) and Love (id 2), ordered by name, not by id.
    Category[] free = db.getCategories(false);
    assertEquals(Arrays.asList("Search", "Favorites", "Random", "Friendship", "Love"), names(free));
    assertTrue(free[0] instanceof SearchCategory);
    assertEquals(DbAdapter.CATEGORY_FAVORITE, free[1].id);
    assertEquals(DbAdapter.CATEGORY_RANDOM, free[2].id);
    assertEquals(4, free[3].id);
    assertEquals(2, free[4].id);

    db.clearCategories();
    // With true, Animals appears and sorts first by name among the loaded categories; its isPlus
    // is set while Friendship's is not.
    Category[] all = db.getCategories(true);
    assertEquals(Arrays.asList("Search", "Favorites", "Random", "Animals", "Friendship", "Love"),
        names(all));
    assertTrue(all[3].isPlus);
    assertFalse(all[4].isPlus);
  }

  @Test
  public void searchMatchesQuotedTextHidesPlusAndGivesUnloadedCategoriesTheErrorCategory()
      throws Exception {
    DbAdapter db = open();
    db.saveCategoryWithMessagesFromJSONObject(new JSONObject(
        "{id:2,name:'Love',language:'en',messages:[{id:900,message:\"Don't forget I love you.\"}]}"));
    SearchCategory search = (SearchCategory) db.getCategories(false)[0];

    search.setQuery("don't");
    List<Message> found = db.getMessages(search);
    assertEquals(Arrays.asList("Don't forget I love you."), texts(found));
    assertEquals(900, found.get(0).id);
    // Each found message carries its category name, here Love, saved just above with id 2.
    assertEquals("Love", found.get(0).getCategoryName());

    // Search has no language filter: a Portuguese message's category is not loaded in English.
    search.setQuery("saudade");
    found = db.getMessages(search);
    assertEquals(1, found.size());
    assertEquals("Error", found.get(0).getCategoryName());

    // "Bom dia" messages are all plus.
    search.setQuery("Bom dia");
    // All five "Bom dia" messages are plus, so the free build finds none, and the same query
    // returns all five once setPlus(true) runs.
    assertTrue(db.getMessages(search).isEmpty());
    setPlus(true);
    assertEquals(5, db.getMessages(search).size());
  }

  @Test
  public void savedFavoriteIsListedByTheFavoritesCategory() {
    DbAdapter db = open();
    // In the order checked by the first test, cats[1] is Favorites and cats[3] is Friendship.
    Category[] cats = db.getCategories(false);
    assertTrue(db.getMessages(cats[1]).isEmpty());

    Message msg = db.getMessages(cats[3]).get(0);
    msg.favorite = true;
    // Saving with favorite set adds the message to the Favorites list, and saving it again unset
    // removes it. The same saved Message object is reused for both saves.
    db.saveMessage(msg);
    List<Message> favorites = db.getMessages(cats[1]);
    assertEquals(Arrays.asList(msg.message), texts(favorites));
    assertTrue(favorites.get(0).favorite);

    msg.favorite = false;
    db.saveMessage(msg);
    assertTrue(db.getMessages(cats[1]).isEmpty());
  }

  @Test
  public void randomTakesAtMost20OfTheCurrentLanguageAndRandomMessageSkipsPlusAndLongTexts()
      throws Exception {
    DbAdapter db = open();
    StringBuilder msgs = new StringBuilder();
    // Thirty plus messages named "Plus i" and, below, ten 200-character messages go into a new
    // English category. A random pick that ignored either filter would soon hit one of them.
    for (int i = 0; i < 30; i++) {
      msgs.append("{id:").append(1000 + i).append(",message:'Plus ").append(i).append("',plus:true},");
    }
    char[] longText = new char[200];
    Arrays.fill(longText, 'x');
    for (int i = 0; i < 10; i++) {
      msgs.append("{id:").append(2000 + i).append(",message:'").append(longText).append("'},");
    }
    db.saveCategoryWithMessagesFromJSONObject(new JSONObject(
        "{id:90,name:'Extra',language:'en',messages:[" + msgs + "{id:3000,message:'Plus',plus:true}]}"));
    Category[] cats = db.getCategories(false);

    List<Message> random = db.getMessages(cats[2]);
    // Far more than 20 messages exist, so exactly 20 shows a cap rather than a count of eligible
    // messages.
    assertEquals(20, random.size());
    for (Message m : random) {
      // Only English categories are loaded; any other language would get "Error".
      assertNotEquals("Error", m.getCategoryName());
    }

    for (int i = 0; i < 20; i++) {
      Message m = db.getRandomMessage();
      assertNotEquals("Error", m.getCategoryName());
      // Each pick must be neither plus (text starting "Plus") nor 180 characters or longer; the
      // 200-character x texts are over that limit.
      assertFalse(m.message, m.message.startsWith("Plus") || m.message.length() >= 180);
    }
  }

  @Test
  public void checkNewMessagesAreOldAgesOnlyNewFlagsOlderThan10Days() {
    DbAdapter db = open();
    db.close();
    SQLiteDatabase raw = SQLiteDatabase.openDatabase(ctx.getDatabasePath("mpcdb").getPath(), null,
        SQLiteDatabase.OPEN_READWRITE);
    // Writing lastUpdate through a separate raw connection while the adapter is closed makes row
    // 15 old without any adapter method. The adapter is reopened afterwards to see the change.
    String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .format(new Date(System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000));
    raw.execSQL("UPDATE messages SET lastUpdate = ? WHERE _id = 15", new Object[] { old });
    raw.close();

    db.open();
    db.checkNewMessagesAreOld();
    // Friendship, newest id first: 20, 17, 16, 15.
    List<Message> friendship = db.getMessages(db.getCategories(false)[3]);
    // In newest-first order, index 3 is row 15, now aged, and index 2 is row 16, which stays new.
    assertEquals(15, friendship.get(3).id);
    assertFalse(friendship.get(3).isNew);
    assertTrue(friendship.get(2).isNew);
  }

  @Test
  public void savingCategoryJsonReplacesTheCategoryCountsEveryEntryAndSkipsDuplicateIds()
      throws Exception {
    DbAdapter db = open();
    int count = db.saveCategoryWithMessagesFromJSONObject(new JSONObject(
        "{id:2,name:'Romance',language:'en',messages:[{id:15,message:'Taken id'},"
            + "{id:900,message:'A'},{id:900,message:'B'},{id:901,message:'C'}]}"));
    // The count is every entry in the array, 4, including the duplicate id 900 and id 15, which
    // already belongs to Friendship.
    assertEquals(4, count);

    Category[] cats = db.getCategories(false);
    // Id 2 is Love's id, so that category row is renamed Romance while its earlier messages
    // remain, giving 6 in all. Newest first, C (901) and A (900) lead. A is kept over B for id
    // 900, and id 15 stays in Friendship, which still has 4.
    assertEquals(Arrays.asList("Search", "Favorites", "Random", "Friendship", "Romance"),
        names(cats));
    List<String> romance = texts(db.getMessages(cats[4]));
    assertEquals(Arrays.asList("C", "A"), romance.subList(0, 2));
    assertEquals(6, romance.size());
    assertEquals(4, db.getMessages(cats[3]).size());
  }

  @Test
  public void upgradeFromVersion5DropsCategory47AndAddsLaterAssets() {
    File file = ctx.getDatabasePath("mpcdb");
    file.getParentFile().mkdirs();
    SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(file, null);
    // Builds a version 5 file by hand, with that era's tables and a category 47 holding message
    // 470. Opening the adapter then takes the upgrade path instead of creating a new database.
    raw.execSQL("create table categories (_id integer primary key, name text not null, "
        + "language integer not null, plus integer not null default '0');");
    raw.execSQL("create table messages (_id integer primary key, message text not null, "
        + "lastUpdate text not null, plus integer not null default '0', "
        + "new integer not null default '1', used integer not null default '0', "
        + "favorite integer not null default '0', category_id integer not null, "
        + "foreign key ( category_id ) references categories ( _id ));");
    raw.execSQL("INSERT INTO categories (_id, name, language) VALUES (2, 'Love', 0), (47, 'Old', 0)");
    raw.execSQL("INSERT INTO messages (_id, message, lastUpdate, category_id) VALUES "
        + "(5, 'Kept', '2014-01-01 10:00:00', 2), (470, 'Gone', '2014-01-01 10:00:00', 47)");
    raw.setVersion(5);
    raw.close();

    DbAdapter db = open();
    Category[] cats = db.getCategories(true);
    assertEquals(Arrays.asList("Search", "Favorites", "Random", "Love"), names(cats));
    assertEquals(Arrays.asList("Kept"), texts(db.getMessages(cats[3])));

    raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    try {
      // The upgrade ends at version 7, and category 47 and message 470 are removed from the file
      // itself, not just hidden from queries.
      assertEquals(7, raw.getVersion());
      assertEquals(0, DatabaseUtils.longForQuery(raw,
          "SELECT count(*) FROM messages WHERE category_id = 47 OR _id = 470", null));
      assertEquals(0, DatabaseUtils.queryNumEntries(raw, "categories", "_id = 47"));
      // messages6.json (21-24 and category 5) and messages7.json (25-27); earlier steps skipped.
      assertEquals(1, DatabaseUtils.queryNumEntries(raw, "categories", "_id = 5"));
      assertEquals(7, DatabaseUtils.queryNumEntries(raw, "messages", "_id BETWEEN 21 AND 27"));
      assertEquals(0, DatabaseUtils.queryNumEntries(raw, "messages", "_id BETWEEN 11 AND 20"));
    } finally {
      raw.close();
    }
  }
}
