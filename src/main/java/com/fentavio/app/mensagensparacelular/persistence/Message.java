package com.fentavio.app.mensagensparacelular.persistence;

/**
 * This class represents one phrase, its category and all properties around it,
 * like if it is new, favorite, used, etc.
 */
public class Message {
  /**
   * The unique identifier of this message. This is the unique id to be used as
   * to refer to this message in the database.
   */
  public final long id;
  
  public final String message;
  
  /**
   * These flags are mutable. DbAdapter.saveMessage writes them back.
   */
  public boolean isNew;

  public boolean used;
  
  public boolean favorite;
  
  private boolean isPlus;
  
  private Category category;

  Message(long id, String message, boolean isNew, boolean used, boolean favorite, boolean isPlus, Category category) {
    this.id = id;
    this.message = message;
    this.isNew = isNew;
    this.used = used;
    this.favorite = favorite;
    this.category = category;
    this.isPlus = isPlus;
  }
  
  @Override
  public String toString() {
    return message;
  }

  /**
   * Pages load their own objects for the same message, so the favorites page finds by id the one
   * that another page unfavorites.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof Message && ((Message) o).id == id;
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }
  
  /**
   * The category is never null when the message comes from DbAdapter, because unmatched ids map to
   * an error category.
   */
  public long getCategoryId() {
    return category.id;
  }
  
  public String getCategoryName() {
    return category.name;
  }

  /**
   * A message is plus if it or its category is marked plus.
   */
  public boolean isPlus() {
    return isPlus || category.isPlus;
  }
}
