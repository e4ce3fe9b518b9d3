/*
 * Turns a fetched input stream into one result object.
 */
package com.fentavio.app.mensagensparacelular.net;

import java.io.InputStream;

public interface InputStreamHandler {

	Object handleInputStream(InputStream inputStream);
}
