package com.fentavio.app.mensagensparacelular.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {

	/**
	 * True when there is an active network that is connected or connecting.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * GETs the url and returns what the handler made of the body. The connection is closed in
	 * every case.
	 */
	public static Object loadURL(String url, InputStreamHandler handler) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream inputStream = connection.getInputStream();
			try {
				return handler.handleInputStream(inputStream);
			} finally {
				inputStream.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
