// Stand-in for the channel SDK, which no registry serves: it signs in a fresh guest,
// answers every payment unpaid, and logs what the game reports.
package jedi.cabbagesdk.module;

import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;

import org.json.JSONException;
import org.json.JSONObject;

public class CabbageSDK {
	private static final String TAG = "CabbageSDK";
	private static final CabbageSDK sInst = new CabbageSDK();
	private CabbageSDKCallback callback;
	private int guestUserId = 100000;

	public static CabbageSDK getsInst() {
		return sInst;
	}

	public void setCabbageSDKCallback(CabbageSDKCallback callback) {
		this.callback = callback;
	}

	public void login() {
		guestUserId++;
		JSONObject data = json("channel_openid", "guest" + guestUserId, "user_id", guestUserId, "token", UUID.randomUUID().toString(), "time", (int) (System.currentTimeMillis() / 1000));
		callback.onResult("LOGIN_SUCCESS", json("game_id", "1", "data", data.toString()));
	}

	public void logout() {
		callback.onResult("LOGOUT_SUCCESS", json());
	}

	public void pay(Bundle param) {
		Log.i(TAG, "pay " + param);
		callback.onResult("PAY_FAIL", json());
	}

	public void exitApp() {
		callback.onResult("EXIT_SUCCESS", json("exit_existed", "1"));
	}

	public void submitACHV(CabbageSDKACHV achv) {
		Log.i(TAG, "submitACHV " + achv);
	}

	private static JSONObject json(Object... fields) {
		JSONObject jobj = new JSONObject();
		try {
			for (int i = 0; i < fields.length; i += 2) {
				jobj.put((String) fields[i], fields[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return jobj;
	}
}
