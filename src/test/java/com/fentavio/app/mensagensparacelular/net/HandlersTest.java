/*
 * Exercises the stream handlers and WebUtils.loadURL through two small subclasses: Text wraps the
 * body in angle brackets and throws on "boom", and Json reads field n. The first test feeds bodies
 * straight in and expects null whenever decoding or the subclass fails. The second serves bodies
 * from a local HTTP server and checks that loadURL returns the handler's result. It also checks
 * that a 404 reaches the caller as FileNotFoundException rather than as null.
 */
package com.fentavio.app.mensagensparacelular.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

  private static class Text extends StringInputStreamHandler {
    @Override
    protected Object handleString(String string) {
      // Throwing here lets the test check that a failure inside handleString becomes a null result
      // instead of escaping.
      if (string.equals("boom")) {
        throw new IllegalStateException();
      }
      return "<" + string + ">";
    }
  }

  private static class Json extends JSONInputStreamHandler {
    @Override
    protected Object handleJSONObject(JSONObject json) {
      return json.optInt("n");
    }
  }

  private static InputStream body(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void handlersTurnBodiesIntoResultsAndFailuresIntoNull() {
    assertEquals("<>", new Text().handleInputStream(body("")));
    // Accented text and a newline must come back unchanged, so the body is read as UTF-8 with line
    // breaks kept.
    assertEquals("<não é\nJSON {>", new Text().handleInputStream(body("não é\nJSON {")));
    assertNull(new Text().handleInputStream(body("boom")));
    // An empty body is not a JSON object, so the JSON handler gives null, while the text handler
    // above still gives "<>".
    assertNull(new Json().handleInputStream(body("")));
    assertNull(new Json().handleInputStream(body("not json")));
    assertEquals(3, new Json().handleInputStream(body("{\"n\":3}")));
  }

  @Test
  public void loadUrlReturnsWhatTheHandlerMadeOfTheBody() throws Exception {
    // Port 0 asks the system for any free port; the real port is read back from getAddress below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] bytes = (path.equals("/json") ? "{\"n\":7}" : "plain").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      assertEquals(7, WebUtils.loadURL(base + "/json", new Json()));
      // /text answers "plain" with status 200, so the request succeeds and only the JSON parsing
      // fails, giving null.
      assertNull(WebUtils.loadURL(base + "/text", new Json()));
      assertEquals("<plain>", WebUtils.loadURL(base + "/text", new Text()));
      try {
        // The 404 must reach the caller as FileNotFoundException; reaching fail() means loadURL
        // returned normally instead.
        WebUtils.loadURL(base + "/missing", new Text());
        fail();
      } catch (FileNotFoundException expected) {
      }
    } finally {
      // Stopping with a delay of 0 frees the port at once, even when an assertion above failed.
      server.stop(0);
    }
  }
}
