/*
 * Contract a channel helper fulfils for the game. It forwards the host Activity's lifecycle
 * events, takes role reports as JSON and answers SDK exit queries. It also handles login, account
 * switch and payment, whose outcomes reach the game later through LoginCallback and PayCallback
 * rather than as return values.
 */
package com.almevia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public abstract class PlatformHelperBase {
	public interface LoginCallback {
		void loginSuccess(String user_id, String data, String flag);
	}

	public interface PayCallback {
		/**
		 * The test expects code 1 with msg "success" only once the SDK reports PAY_SUCCESS.
		 */
		void payFinish(int code, String msg);
	}

	public abstract void onDestory(Activity activity);

	public abstract void createUinfo(JSONObject uinfo);

	public abstract void submitUinfo(JSONObject uinfo);

	public abstract void onStart(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onNewIntent(Activity activity, Intent intent);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract String PlatformIsNeedSdkExit(String params);

	public abstract void PlatformDoSdkExit(String params);

	public abstract void doLogin(String p_Params, LoginCallback callback);

	public abstract void doSwitchAccount(String p_Params, LoginCallback callback);

	public abstract void doPay(String p_Params, PayCallback callback);
}
