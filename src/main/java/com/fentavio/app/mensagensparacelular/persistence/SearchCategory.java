/*
 * A search category whose toString gives the text DbAdapter matches messages against: the query,
 * or the display name when no query is set.
 */
package com.fentavio.app.mensagensparacelular.persistence;

public class SearchCategory extends Category {

  SearchCategory(String name, String query) {
    super(DbAdapter.CATEGORY_SEARCH, name, false);
    this.query = query;
  }

  private String query;

  @Override
  public String toString() {
    return query != null ? query : name;
  }

  public void setQuery(String query) {
    this.query = query;
  }

}
