package com.fentavio.app.mensagensparacelular.persistence;

import java.util.List;

/**
 * Interface representing an object used to load messages to the
 * application.
 */
public interface MessageLoader {

  /**
   * DbMessageLoader returns an empty list, never null, on failure.
   */
  List<Message> loadMessages();

}
