/*
 * Checks that JSONParser pulls successive objects out of a character stream. It must match nested
 * braces, skip any text between objects, and return null at the end of input or when an object is
 * cut off or cannot be parsed.
 */
package com.fentavio.app.mensagensparacelular.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

  private static JSONParser parser(String text) {
    return new JSONParser(new InputStreamReader(
        new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
  }

  @Test
  public void readsConcatenatedObjectsWithNestedBracesSkippingTextBetween() throws Exception {
    // The nested object closes with two braces before "n":2, so a parser that stopped at the first
    // closing brace would lose n. "você" checks that the UTF-8 text comes through intact.
    JSONParser p = parser("head {\"id\":1,\"a\":{\"b\":{\"c\":\"você\"}},\"n\":2}\n, noise\n"
        + "{\"id\":2} tail");
    JSONObject first = p.nextJSONObject();
    assertEquals(1, first.getInt("id"));
    assertEquals("você", first.getJSONObject("a").getJSONObject("b").getString("c"));
    assertEquals(2, first.getInt("n"));
    assertEquals(2, p.nextJSONObject().getInt("id"));
    assertNull(p.nextJSONObject());
  }

  @Test
  public void truncatedOrUnparseableObjectGivesNull() {
    assertNull(parser("{\"id\":1,\"a\":{\"b\":1}").nextJSONObject());
    assertNull(parser("{not: json: at all}").nextJSONObject());
  }
}
