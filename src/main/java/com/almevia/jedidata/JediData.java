/*
 * Reports game analytics events to one fixed HTTPS endpoint as fire-and-forget GET requests. Each
 * public method names an event and passes alternating field names and values to send. send builds
 * the query string and hands it to HttpRequest.sendGet, which runs it on its own thread.
 */
package com.almevia.jedidata;

import android.net.Uri;

import com.almevia.HttpRequest;

public class JediData {
	private static final String DATA_URL = "https://game-server.example/jedidata/report.php";

	public static void JediDataPlatformLogin(String user_id) {
		send("platform_login", "user_id", user_id);
	}

	public static void JediDataCreateRole(String user_id, String server_id, String role_id, String role_level, String country) {
		send("create_role", "user_id", user_id, "server_id", server_id, "role_id", role_id, "role_level", role_level, "country", country);
	}

	public static void JediDataUpdateLevel(String user_id, String server_id, String role_id, String role_level, String country) {
		send("update_level", "user_id", user_id, "server_id", server_id, "role_id", role_id, "role_level", role_level, "country", country);
	}

	public static void JediDataEnterGame(String user_id, String server_id, String role_id, String role_level, String role_vip, String role_name, String country) {
		send("enter_game", "user_id", user_id, "server_id", server_id, "role_id", role_id, "role_level", role_level, "role_vip", role_vip, "role_name", role_name, "country", country);
	}

	// 事件名和字段拼成一条 GET
	private static void send(String event, String... fields) {
		StringBuilder param = new StringBuilder("event=" + event);
		for (int i = 0; i < fields.length; i += 2) {
			// Only values are percent-encoded, names are not. fields must come in name/value
			// pairs, because an odd count reads past the array's end. For example, create_role
			// with user_id "a b" gives event=create_role&user_id=a%20b.
			param.append('&').append(fields[i]).append('=').append(Uri.encode(fields[i + 1]));
		}
		HttpRequest.sendGet(DATA_URL, param.toString());
	}
}
