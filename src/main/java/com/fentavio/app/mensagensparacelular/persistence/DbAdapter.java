package com.fentavio.app.mensagensparacelular.persistence;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the data access layer of the application. All data
 * related to messages should be queried by this class.
 */
public class DbAdapter {

  /**
   * To make upgrades easier change this database version at every modification
   * to the database that require specific action to upgrade.
   */
  private static final int DATABASE_VERSION = 7;

  /**
   * Pseudo-category ids. getMessages, getCategoryClause and getCategoryOrderClause handle them
   * specially instead of filtering by category_id.
   */
  public static final int CATEGORY_FAVORITE = -1;
  public static final int CATEGORY_SEARCH = -2;
  public static final int CATEGORY_RANDOM = -3;
  /**
   * Id of mErrorCategory, which stands in for a message whose category_id matches no loaded
   * category.
   */
  private static final long CATEGORY_ERROR = -404;
  public static final String LAST_SEARCH_KEY = "LAST_SEARCH_KEY";
  /**
   * Tag to be used to identify log messages when using the Log class.
   */
  private static final String TAG = "DbAdapter";

  /**
   * Key to access the field from database making the identifier of a database
   * record.
   */
  private static final String KEY_ID = "_id";
  /**
   * Key to access the field from database making the message text of a database
   * record.
   */
  private static final String KEY_MENSAGEM = "message";
  /**
   * Key to access the field from database making the favorite flag of a
   * database record.
   */
  private static final String KEY_FAVORITE = "favorite";
  /**
   * Key to access the field from database making the used flag of a database
   * record.
   */
  private static final String KEY_USED = "used";
  /**
   * Key to access the field from database making the new flag of a database
   * record.
   */
  private static final String KEY_NEW = "new";
  /**
   * Key to access the field from database making the category identifier of a
   * database record.
   */
  private static final String KEY_CATEGORY = "category_id";
  /**
   * Key to access the field from database making the category name field.
   */
  private static final String KEY_NAME = "name";
  /**
   * Key to access the field from database making the lastUpdate field.
   */
  private static final String KEY_LAST_UPDATE = "lastUpdate";
  /**
   * Key to access the field from database making the language field.
   */
  private static final String KEY_LANGUAGE = "language";
  /**
   * Key to access the field from database making the plus field, which
   * represents if it is a plus feature or not.
   */
  private static final String KEY_PLUS = "plus";

  /**
   * Database initial creation script.
   */
  private static final String[] DATABASE_CREATE = {
      "create table categories (_id integer primary key, name text not null, "
          + KEY_LANGUAGE + " integer not null"
          + ", " + KEY_PLUS + " integer not null default '0'"
          + ");",
      "create table messages (_id integer primary key, message text not null, lastUpdate text not null, " + KEY_PLUS + " integer not null default '0'"
          + ", new integer not null default '1', used integer not null default '0', favorite integer not null default '0', category_id integer not null, "
          + "foreign key ( "
          + KEY_CATEGORY + " ) references categories" + " ( " + "_id" + " )" + ");", };

  /**
   * Date format used to insert date on the database. This format is not locale
   * specific, because this database should be consistent.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms. This fits in an int and is widened to long.
   */
  private static final long TIME_TO_MSG_BECAME_OLD =
      10 /* days */* 24 /* hour */* 60 /* min */* 60 /* sec */* 1000 /* mili */;

  private static final String DATABASE_NAME = "mpcdb";

  private static final String DATABASE_TABLE_MSGS = "messages";

  private static final String DATABASE_TABLE_CATEGORIES = "categories";

  /**
   * getRandomMessage only picks messages with fewer than 180 characters.
   */
  private static final int RANDOM_TEXT_LENGTH_LIMIT = 180;

  /**
   * Context that will be used to create a helper to access the DB.
   */
  private final Context mCtx;

  private DatabaseHelper mDbHelper;

  /**
   * Database being accessed. This field is initialized by this class, and it is
   * closed and opened for communication on DB used or freed.
   */
  private SQLiteDatabase mDb;

  /**
   * Cached by the first getCategories call that finds rows, whatever its withPlus argument. It is
   * dropped only by clearCategories.
   */
  private Category[] mCategories;

  private DateFormat mDateFormater;

  /**
   * Number of open() calls not yet matched by close(). The helper is closed when this drops to
   * zero.
   */
  private int mUsers = 0;

  private Category mErrorCategory = new Category(CATEGORY_ERROR, "Error", false); 

  private DbAdapter(Context context) {
    mCtx = context;
    mDateFormater =
        new SimpleDateFormat(DATE_FORMAT, Locale.US); // US is the database locale.
  }

  private static DbAdapter mInstance;

  /**
   * The first context passed is kept. Later contexts are ignored until onDestroy clears the
   * instance.
   */
  public static DbAdapter getInstance(Context ctx) {
    if (mInstance == null) {
      mInstance = new DbAdapter(ctx);
    }
    return mInstance;
  }

  /**
   * Open the adapter communication.
   * 
   * @return This adapter after the database is opened.
   * @throws SQLException
   *           If the db could not be created.
   */
  public synchronized DbAdapter open() throws SQLException {
    // A new helper is created only when the database is closed. Otherwise the open database is
    // shared and only the user count grows.
    if (isClose()) {
      mDbHelper = new DatabaseHelper(mCtx);
      mDb = mDbHelper.getWritableDatabase();
    }
    mUsers++;
    return this;
  }

  /**
   * Close the adapter communication.
   */
  public synchronized void close() {
    // Each close must match an earlier open. The database stays open while any other user remains.
    --mUsers;
    if (mUsers == 0) {
      mDbHelper.close();
    }
  }

  public boolean isClose() {
    return mDb == null || !mDb.isOpen();
  }

  private String getLangClause() {
    // Category rows store language as an integer (see convertLanguageStringToInt). The current
    // value is read from a resource.
    return "language = " + mCtx.getString(R.integer.lang_current);
  }

  private String getAndPlusClause() {
    return getAndPlusClause("");
  }

  /** The table prefix (such as "msgs.") names the plus column in a join, where both tables have one. */
  private String getAndPlusClause(String table) {
    // Plus rows are hidden unless VersionManager reports the plus version.
    return VersionManager.isPlus() ? "" : " AND " + table + KEY_PLUS + " = 0";
  }

  /**
   * Result layout: [0] search, [1] favorites, [2] random, then database categories sorted by name.
   * If no database category matches, an empty array is returned and nothing is cached. The
   * database must be open unless a cached array exists.
   */
  public Category[] getCategories(boolean withPlus) {
    if (mCategories != null) {
      return mCategories;
    }
    assertOpen();

    Category[] result = null;
    String selection =
        getLangClause()
            + (withPlus ? "" : getAndPlusClause());

    Cursor categoriesCursor = mDb.query(DATABASE_TABLE_CATEGORIES, new String[] { KEY_ID, KEY_NAME, KEY_PLUS }, selection,
        null, null, null, KEY_NAME);

    try {
      if (categoriesCursor.moveToFirst()) {
        int indexId = categoriesCursor.getColumnIndex(KEY_ID);
        int indexName = categoriesCursor.getColumnIndex(KEY_NAME);
        int indexPlus = categoriesCursor.getColumnIndex(KEY_PLUS);
        // Three extra slots hold the pseudo categories. For example, 5 rows give an array of
        // length 8.
        result = new Category[categoriesCursor.getCount() + 3];
        result[0] = new SearchCategory(mCtx.getString(R.string.pesquisa), getLastSearchOrDefault());
        result[1] = new Category(CATEGORY_FAVORITE, mCtx.getString(R.string.favorites), false);
        result[2] = new Category(CATEGORY_RANDOM, mCtx.getString(R.string.random), false);

        // Slots 0 to 2 are taken, so the cursor moves forward exactly once per database row.
        for (int i = 3; i < result.length; i++) {
          result[i] =
              new Category(categoriesCursor.getLong(indexId), categoriesCursor.getString(indexName),
                  categoriesCursor.getInt(indexPlus) > 0);
          categoriesCursor.moveToNext();
        }

        mCategories = result;
        return result;
      }

      result = new Category[0];

    } finally {
      categoriesCursor.close();
    }
    return result;
  }

  private String getLastSearchOrDefault() {
    return PreferenceManager.getDefaultSharedPreferences(mCtx).getString(
        LAST_SEARCH_KEY,
        mCtx.getString(R.string.pesquisa));
  }

  /**
   * Joins categories to filter by language. The textsize alias can be used in WHERE. Returns null
   * when no message qualifies.
   */
  public Message getRandomMessage() {
    assertOpen();

    Cursor messagesCursor =
        mDb.rawQuery("SELECT *, length(" + KEY_MENSAGEM + ") as textsize FROM " + DATABASE_TABLE_MSGS + " msgs" +
            " INNER JOIN " + DATABASE_TABLE_CATEGORIES

            + " cats"
            + " ON msgs." + KEY_CATEGORY + "=cats." + KEY_ID
            + " WHERE " + getLangClause() + getAndPlusClause("msgs.")
            + " AND textsize < " + RANDOM_TEXT_LENGTH_LIMIT
            + " ORDER BY RANDOM() "
            + "LIMIT 1", null);

    return cursorToMessage(messagesCursor);
  }

  public List<Message> getMessages(Category category) {
    assertOpen();

    Cursor messagesCursor = null;

    // Up to 20 messages of the current language, drawn from all categories in random order. No
    // plus filter is added in this branch.
    if (category.id == CATEGORY_RANDOM) {

      messagesCursor =
          mDb.rawQuery("SELECT msgs." + KEY_ID + ", msgs." + KEY_MENSAGEM
              + ", msgs." + KEY_NEW
              + ", msgs." + KEY_USED
              + ", msgs." + KEY_FAVORITE
              + ", msgs." + KEY_CATEGORY
              + ", msgs." + KEY_PLUS
              + " FROM " + DATABASE_TABLE_MSGS + " msgs" +
              " INNER JOIN " + DATABASE_TABLE_CATEGORIES

              + " cats"
              + " ON msgs." + KEY_CATEGORY + "=cats." + KEY_ID
              + " WHERE " + getLangClause()
              + " ORDER BY "
              + getCategoryOrderClause(category)
              + " LIMIT 20", null);

    } else {
      // Favorites, search or a single category, newest id first.
      messagesCursor = mDb.query(DATABASE_TABLE_MSGS, new String[] {
          KEY_ID,
          KEY_MENSAGEM,
          KEY_NEW,
          KEY_USED,
          KEY_FAVORITE,
          KEY_CATEGORY,
          KEY_PLUS },
          getCategoryClause(category) + getAndPlusClause(), null, null, null, getCategoryOrderClause(category));
    }

    return cursorToMessages(messagesCursor);
  }

  /**
   * Verify the date when "new" messages were last modified, and change the "new"
   * flag to false, if 10 days have passed since the last modification.
   */
  public void checkNewMessagesAreOld() {
    // lastUpdate is stored as text, so the cutoff is compared as a string. It is built with the
    // same DATE_FORMAT and US locale used when storing.
    assertOpen();

    ContentValues args = new ContentValues(1);
    args.put(KEY_NEW, 0);
    String date = mDateFormater.format(new Date(new Date().getTime() - TIME_TO_MSG_BECAME_OLD));
    int numberChanged = mDb.update(DATABASE_TABLE_MSGS, args, KEY_NEW + " = 1" + " AND " + KEY_LAST_UPDATE + " < \"" + date + "\"", null);
    Log.i(TAG, numberChanged + " \"new\" messages became old.");
  }

  /**
   * Passes no preferences, so no stored per-message status is applied to these inserts.
   */
  public int saveCategoryWithMessagesFromJSONObject(JSONObject object) {
    assertOpen();
    return saveCategoryWithMessagesFromJSONObject(object, mDb, null);
  }

  /**
   * Always closes the cursor. Returns an empty list, not null, when there are no rows.
   */
  private List<Message> cursorToMessages(Cursor messagesCursor) {
    List<Message> result = null;

    try {

      if (messagesCursor.moveToFirst()) {

        int indexId = messagesCursor.getColumnIndex(KEY_ID);
        int indexMsg = messagesCursor.getColumnIndex(KEY_MENSAGEM);
        int indexNew = messagesCursor.getColumnIndex(KEY_NEW);
        int indexUsed = messagesCursor.getColumnIndex(KEY_USED);
        int indexFavorite = messagesCursor.getColumnIndex(KEY_FAVORITE);
        int indexCategory = messagesCursor.getColumnIndex(KEY_CATEGORY);
        int indexPlus = messagesCursor.getColumnIndex(KEY_PLUS);

        result = new ArrayList<Message>(messagesCursor.getCount());

        for (int i = 0; i < messagesCursor.getCount(); i++) {
          Message msg =
              new Message(messagesCursor.getLong(indexId),
                  messagesCursor.getString(indexMsg),
                  messagesCursor.getInt(indexNew) == 1,
                  messagesCursor.getInt(indexUsed) == 1,
                  messagesCursor.getInt(indexFavorite) == 1,
                  messagesCursor.getInt(indexPlus) == 1,
                  getCategoryFromId(messagesCursor.getLong(indexCategory)));

          result.add(msg);

          messagesCursor.moveToNext();
        }

      } else {
        result = new ArrayList<Message>(0);
      }

    } finally {
      messagesCursor.close();
    }

    return result;
  }

  /**
   * Reads only the first row and returns null when the cursor is empty. Always closes the cursor.
   */
  private Message cursorToMessage(Cursor messagesCursor) {
    Message result = null;

    try {

      if (messagesCursor.moveToFirst()) {

        int indexId = messagesCursor.getColumnIndex(KEY_ID);
        int indexMsg = messagesCursor.getColumnIndex(KEY_MENSAGEM);
        int indexNew = messagesCursor.getColumnIndex(KEY_NEW);
        int indexUsed = messagesCursor.getColumnIndex(KEY_USED);
        int indexFavorite = messagesCursor.getColumnIndex(KEY_FAVORITE);
        int indexCategory = messagesCursor.getColumnIndex(KEY_CATEGORY);
        int indexPlus = messagesCursor.getColumnIndex(KEY_PLUS);

        result =
            new Message(
                messagesCursor.getLong(indexId),
                messagesCursor.getString(indexMsg),
                messagesCursor.getInt(indexNew) == 1,
                messagesCursor.getInt(indexUsed) == 1,
                messagesCursor.getInt(indexFavorite) == 1,
                messagesCursor.getInt(indexPlus) == 1,
                getCategoryFromId(messagesCursor.getLong(indexCategory))
                );

      }

    } finally {
      messagesCursor.close();
    }

    return result;
  }

  /**
   * Uses the cached categories if present, so withPlus = true takes effect only when the cache is
   * empty.
   */
  private Category getCategoryFromId(long id) {
    Category[] cats = getCategories(true);
    for (Category category : cats) {
      if (category.id == id) {
        return category;
      }
    }

    return mErrorCategory;
  }

  /**
   * Also resets lastUpdate to now, which restarts the 10-day window of checkNewMessagesAreOld. The
   * database must already be open.
   */
  public void saveMessage(Message message) {
    ContentValues args = new ContentValues(3);
    args.put(KEY_NEW, message.isNew ? 1 : 0);
    args.put(KEY_USED, message.used ? 1 : 0);
    args.put(KEY_FAVORITE, message.favorite ? 1 : 0);
    args.put(KEY_LAST_UPDATE, mDateFormater.format(new Date()));
    mDb.update(DATABASE_TABLE_MSGS, args, KEY_ID + " = " + message.id, null);
  }

  private String getCategoryClause(Category category) {
    String categoryClause = null;
    if (category.id == CATEGORY_FAVORITE) {
      categoryClause = KEY_FAVORITE + " = 1";
    } else if (category.id == CATEGORY_SEARCH) {
      // The search text comes from the user, so it is escaped as a SQL literal.
      categoryClause = KEY_MENSAGEM + " LIKE " + DatabaseUtils.sqlEscapeString("%" + category.toString() + "%");
    } else {
      // CATEGORY_RANDOM never reaches this method, because getMessages queries it separately.
      categoryClause = KEY_CATEGORY + " = " + category.id;
    }
    return categoryClause;
  }

  private String getCategoryOrderClause(Category category) {
    String orderClause = null;
    if (category.id == CATEGORY_RANDOM) {
      orderClause = "RANDOM()";
    } else {
      orderClause = KEY_ID + " DESC";
    }
    return orderClause;
  }

  /**
   * Database helper to create and upgrade database information.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

    private Context mContext;

    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      int length = DATABASE_CREATE.length;
      for (int i = 0; i < length; i++) {
        db.execSQL(DATABASE_CREATE[i]);
      }

      insertOldMsgsFromAsset(db, "messages.json");
      insertMsgsFromAsset(db, "messages2.json");
      insertMsgsAndCategoriesFromAsset(db, "messages3.json");
      insertMsgsAndCategoriesFromAsset(db, "messages4.json");
      insertMsgsFromAsset(db, "messages5.json");
      insertMsgsAndCategoriesFromAsset(db, "messages6.json");
      insertMsgsFromAsset(db, "messages7.json");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Each case falls through so that every later upgrade step also runs.
      switch (oldVersion) {
        case 1:
          // SQLite needs a default to add a NOT NULL column to existing rows. Existing messages
          // get the upgrade time.
          String dateFormat =
              new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
          db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSGS + " ADD COLUMN lastUpdate text not null default '" + dateFormat + "';");
        case 2:
          insertMsgsAndCategoriesFromAsset(db, "messages3.json");
        case 3:
          insertMsgsAndCategoriesFromAsset(db, "messages4.json");
        case 4:
          insertMsgsFromAsset(db, "messages5.json");
        case 5:
          // Messages of category 47 are deleted before the category, so no message is left
          // pointing at the removed row.
          db.delete(DATABASE_TABLE_MSGS, KEY_CATEGORY + " = 47", null);
          db.delete(DATABASE_TABLE_CATEGORIES, KEY_ID + " = 47", null);
          insertMsgsAndCategoriesFromAsset(db, "messages6.json");
        case 6:
          insertMsgsFromAsset(db, "messages7.json");
          break;
      }
    }

    /**
     * Passes the default preferences, so each message's saved status becomes its favorite or used
     * flag.
     */
    private void insertOldMsgsFromAsset(SQLiteDatabase db, String filename) {
      try {
        InputStream inStream = mContext.getAssets().open(filename);
        try {
          JSONParser parser =
              new JSONParser(new InputStreamReader(inStream, Charset.forName("UTF-8")));

          SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

          JSONObject obj = parser.nextJSONObject();
          while (obj != null) {
            saveCategoryWithMessagesFromJSONObject(obj, db, sPrefs);
            obj = parser.nextJSONObject();
          }
        } finally {
          inStream.close();
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Adds messages to categories by id without writing category rows. A JSON error skips only
     * that object. A missing asset is logged and leaves the database without those rows.
     */
    private void insertMsgsFromAsset(SQLiteDatabase db, String filename) {
      try {
        InputStream inStream = mContext.getAssets().open(filename);
        try {
          JSONParser parser =
              new JSONParser(new InputStreamReader(inStream, Charset.forName("UTF-8")));

          JSONObject obj = parser.nextJSONObject();
          while (obj != null) {
            try{
              saveMessagesFromJSONArray(obj.getInt("id"),
                  obj.getJSONArray("messages"),
                  db,
                  null);
            }catch (JSONException e) {
              e.printStackTrace();
            }
            obj = parser.nextJSONObject();
          }
        } finally {
          inStream.close();
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    private void insertMsgsAndCategoriesFromAsset(SQLiteDatabase db, String filename) {
      try {
        InputStream inStream = mContext.getAssets().open(filename);
        try {
          JSONParser parser =
              new JSONParser(new InputStreamReader(inStream, Charset.forName("UTF-8")));

          JSONObject obj = parser.nextJSONObject();
          while (obj != null) {
            saveCategoryWithMessagesFromJSONObject(obj, db, null);
            obj = parser.nextJSONObject();
          }
        } finally {
          inStream.close();
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void assertOpen() {
    if (isClose()) {
      throw new IllegalStateException("DbAdapter should be open.");
    }
  }

  /**
   * Save one category with its messages into the db, based on a json object.
   * 
   * @param jsonObject
   *          The JSONObject containing the category id and the array of
   *          messages.
   * @param database
   *          The db to save the information.
   * @return The number of messages processed.
   */
  @TargetApi(Build.VERSION_CODES.FROYO)
  private static int saveCategoryWithMessagesFromJSONObject(JSONObject jsonObject, SQLiteDatabase database, SharedPreferences sPrefs) {
    int numInserted = 0;
    try {
      ContentValues cvsUp = new ContentValues(4);

      int catId = jsonObject.getInt("id");

      cvsUp.put(KEY_ID, catId);
      cvsUp.put(KEY_NAME, jsonObject.getString("name"));
      cvsUp.put(KEY_LANGUAGE, convertLanguageStringToInt(jsonObject.getString("language")));

      if (jsonObject.has(KEY_PLUS)) {
        cvsUp.put(KEY_PLUS, jsonObject.getBoolean(KEY_PLUS) ? 1 : 0);
      }

      // insertWithOnConflict exists from FROYO on. replace gives the same insert-or-replace on
      // older versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        database.insertWithOnConflict(DATABASE_TABLE_CATEGORIES, null, cvsUp, SQLiteDatabase.CONFLICT_REPLACE);
      } else {
        database.replace(DATABASE_TABLE_CATEGORIES, null, cvsUp);
      }

      numInserted =
          saveMessagesFromJSONArray(catId, jsonObject.getJSONArray("messages"), database, sPrefs);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return numInserted;
  }

  private static int saveMessagesFromJSONArray(
      int categoryId,
      JSONArray messages,
      SQLiteDatabase db,
      SharedPreferences sPrefs) {

    DatabaseUtils.InsertHelper msgsInserter = new DatabaseUtils.InsertHelper(db, DATABASE_TABLE_MSGS);
    try {

      int idIndex = msgsInserter.getColumnIndex(KEY_ID);
      int messageIndex = msgsInserter.getColumnIndex(KEY_MENSAGEM);
      int plusIndex = msgsInserter.getColumnIndex(KEY_PLUS);
      int newIndex = msgsInserter.getColumnIndex(KEY_NEW);
      int favIndex = msgsInserter.getColumnIndex(KEY_FAVORITE);
      int usedIndex = msgsInserter.getColumnIndex(KEY_USED);
      int categoryIndex = msgsInserter.getColumnIndex(KEY_CATEGORY);
      int lastUpdateIndex = msgsInserter.getColumnIndex(KEY_LAST_UPDATE);
      // One timestamp is shared by the whole batch.
      String formattedDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());

      int length = messages.length();
      for (int i = 0; i < length; i++) {
        try {
          // 3 leaves both flags unset. The preference index counts from the end of the array. For
          // example, with length 10, i = 0 reads "Status_<categoryId>_9".
          int oldStatus = 3;
          if (sPrefs != null) {
            oldStatus = sPrefs.getInt("Status_" + categoryId + "_" + (length - i - 1), 3);
          }

          JSONObject messageMsg = messages.getJSONObject(i);

          // Columns not bound for this row take the table defaults.
          msgsInserter.prepareForInsert();

          msgsInserter.bind(categoryIndex, categoryId);
          msgsInserter.bind(idIndex, messageMsg.getInt("id"));
          msgsInserter.bind(messageIndex, messageMsg.getString("message"));

          if (messageMsg.has(KEY_PLUS)) {
            msgsInserter.bind(plusIndex, messageMsg.getBoolean(KEY_PLUS) ? 1 : 0);
          }

          // When the key is absent, the message counts as new.
          boolean isNewBool = !messageMsg.has(KEY_NEW) || messageMsg.getBoolean(KEY_NEW);
          msgsInserter.bind(newIndex, isNewBool ? 1 : 0);

          // Status 1 marks the message as favorite and status 2 as used. Any other value keeps
          // both defaults at 0.
          if (oldStatus == 1) {
            msgsInserter.bind(favIndex, 1);
          } else if (oldStatus == 2) {
            msgsInserter.bind(usedIndex, 1);
          }
          msgsInserter.bind(lastUpdateIndex, formattedDate);
          msgsInserter.execute();

        } catch (Exception e) {
          // A failing message, for example one whose id already exists, is skipped and the rest
          // continue.
          e.printStackTrace();
        }
      }
      // Counts every array entry, including entries that failed to insert.
      return messages.length();
    } finally {
      msgsInserter.close();
    }
  }

  private static int convertLanguageStringToInt(String languageString) {
    // "en" maps to 0. Any other string, including an unknown code, maps to 1.
    return languageString.equals("en") ? 0 : 1;
  }

  /**
   * Only drops the reference; the database is not closed here. The next getInstance builds a new
   * adapter with an empty cache.
   */
  public static void onDestroy() {
    mInstance = null; 
  }

  /**
   * The next getCategories queries again, with the current language, plus state and last search.
   */
  public void clearCategories() {
    mCategories = null;
  }
}
