/*
 * Fires a one-off GET of url plus "?" plus param on a new thread, reads the whole UTF-8 reply as
 * lines joined with no separator, and logs either the body or the IOException. The caller gets
 * nothing back and returns before the request runs.
 */
package com.almevia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class HttpRequest {
	private static final String TAG = "HttpRequest";

	// 在子线程里发 GET 请求（主线程不能联网），结果只写日志
	public static void sendGet(final String url, final String param) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url + "?" + param).openStream(), "UTF-8"));
					StringBuilder result = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						result.append(line);
					}
					in.close();
					Log.i(TAG, url + " -> " + result);
				} catch (IOException e) {
					Log.e(TAG, url + " failed", e);
				}
			}
		}).start();
	}
}
