/*
 * Runs UpdateDataService once on the free build and checks three effects. The new flag of a
 * message whose lastUpdate is more than ten days old is cleared, while every other flag is kept.
 * No HTTP connection is attempted, and the service stops itself without showing a toast. The
 * database is first created by opening the adapter, then edited through a raw SQLiteDatabase on
 * the same file so that one row looks old.
 */
package com.fentavio.app.mensagensparacelular.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fentavio.app.mensagensparacelular.Idle;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateDataServiceTest {

  private static String newFlags(SQLiteDatabase raw) {
    // Joins every id:new pair in id order into one string such as ",15:1,16:1,". A whole-table
    // before-and-after comparison then becomes a single string equality.
    return DatabaseUtils.stringForQuery(raw,
        "SELECT group_concat(_id || ':' || new) FROM (SELECT * FROM messages ORDER BY _id)", null);
  }

  @Test
  public void freeBuildAgesNewFlagsDownloadsNothingAndStopsItself() throws Exception {
    DbAdapter.onDestroy();
    Context ctx = RuntimeEnvironment.getApplication();
    DbAdapter.getInstance(ctx).open().close();
    SQLiteDatabase raw = SQLiteDatabase.openDatabase(ctx.getDatabasePath("mpcdb").getPath(), null,
        SQLiteDatabase.OPEN_READWRITE);
    String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .format(new Date(System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000));
    raw.execSQL("UPDATE messages SET lastUpdate = ? WHERE _id = 15", new Object[] { old });
    String before = newFlags(raw);
    // Rows 15 and 16 must both still be new before the run, so the later comparison proves that
    // only 15 changed.
    assertTrue(before.contains(",15:1,16:1,"));

    // Every HTTP connection asks the default ProxySelector first.
    List<URI> requested = Collections.synchronizedList(new ArrayList<>());
    ProxySelector saved = ProxySelector.getDefault();
    // Recording every URI the selector is asked about detects any connection attempt without
    // needing a server. Returning NO_PROXY lets such an attempt go on unchanged.
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        requested.add(uri);
        return Collections.singletonList(Proxy.NO_PROXY);
      }

      @Override
      public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
      }
    });
    try {
      UpdateDataService service =
          Robolectric.buildService(UpdateDataService.class).create().startCommand(0, 1).get();
      Idle.settle();
      assertTrue(shadowOf(service).isStoppedBySelf());
    } finally {
      // Restored in finally, so a failing assertion does not leave the recording selector
      // installed for later tests in the same JVM.
      ProxySelector.setDefault(saved);
    }

    // The expected text is the earlier snapshot with only row 15's flag turned to 0.
    assertEquals(before.replace(",15:1,", ",15:0,"), newFlags(raw));
    raw.close();
    assertEquals(Collections.emptyList(), requested);
    assertNull(ShadowToast.getLatestToast());
  }
}
