/*
 * Reads the whole stream as one UTF-8 string and passes it to handleString. Any exception is
 * printed, and the method returns null.
 */
package com.fentavio.app.mensagensparacelular.net;

import java.io.InputStream;
import java.util.Scanner;

public abstract class StringInputStreamHandler implements InputStreamHandler {

	@Override
	public Object handleInputStream(InputStream inputStream) {
		Object result = null;
		Scanner s;
		try {
			// The \A delimiter matches only at the start of input, so next() returns the entire
			// stream. An empty stream has no token and becomes "".
			s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
			String string = s.hasNext() ? s.next() : "";
			result = handleString(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected abstract Object handleString(String string);

}
