/*
 * Reads a stream holding several JSON objects one after another and returns them one per call.
 * Each call skips to the next '{' and collects text up to its matching '}' by counting nested
 * braces. It returns null at end of stream or when the text fails to parse.
 */
package com.fentavio.app.mensagensparacelular.persistence;

import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
  private InputStreamReader mInputStream;

  public JSONParser(InputStreamReader inputStream) {
    mInputStream = inputStream;
  }

  public JSONObject nextJSONObject() {
    JSONObject result = null;
    // The skip loop consumes the opening brace, so it is written here in advance.
    StringBuilder jsonText = new StringBuilder("{");
    int read;
    int innerObjects = 0;
    try {
      do {
        read = mInputStream.read();
      } while (read != '{' && read != -1);

      if (read == -1) {
        return result;
      }

      // Read until the matching closing brace of the top-level object.
      while (true) {
        read = mInputStream.read();

        // Since && binds tighter, this means a closing brace at depth zero, or end of stream; an
        // object cut off by end of stream yields null.
        if (read == '}' && innerObjects <= 0 || read == -1) {
          if (read == -1) {
            return result;
          }

          jsonText.append('}');
          break;
        }

        jsonText.append(Character.toChars(read));

        if (read == '{') {
          innerObjects++;
        } else if (read == '}') {
          innerObjects--;
        }
      }

      try {
        result = new JSONObject(jsonText.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return result;
  }
}
