/*
 * Wraps a subclass's database query in an open/close pair on the given DbAdapter, returning an
 * empty list when the query throws.
 */
package com.fentavio.app.mensagensparacelular.persistence;

import java.util.ArrayList;
import java.util.List;

public abstract class DbMessageLoader implements MessageLoader {

  private DbAdapter mDbAdapter;

  public DbMessageLoader(DbAdapter dbAdapter) {
    mDbAdapter = dbAdapter;
  }

  @Override
  public List<Message> loadMessages() {

    // open() counts users, and the close in finally keeps that count balanced.
    mDbAdapter.open();
    try {
      return loadMessagesFromDb(mDbAdapter);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      mDbAdapter.close();
    }
    return new ArrayList<Message>(0);
  }

  protected abstract List<Message> loadMessagesFromDb(DbAdapter dbAdapter);

}
