/*
 * Parses the text from StringInputStreamHandler as a single JSON object and passes it to
 * handleJSONObject.
 */
package com.fentavio.app.mensagensparacelular.net;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONInputStreamHandler extends StringInputStreamHandler {

	@Override
	protected Object handleString(String string) {
		Object result = null;
		try {
			JSONObject json = new JSONObject(string);
			result = handleJSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected abstract Object handleJSONObject(JSONObject json);
}
