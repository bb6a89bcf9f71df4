/*
 * Connects the game to the Cabbage SDK and the JediData tracker. init stores the activity and
 * registers one SDK result callback; doLogin, doSwitchAccount, doPay and PlatformDoSdkExit then
 * post SDK calls to the UI thread. On LOGIN_SUCCESS the callback records channel_openid and
 * user_id, which submitUinfo and doPay later read, so both expect a login first. submitUinfo sends
 * a role report whose data type it picks from isCreateRole, isEntergame and currentlevel;
 * createUinfo sets the first flag and doSwitchAccount clears the second. Login and pay results
 * reach the game through the loginCallback and payCallback that doLogin and doPay store.
 */
package com.almevia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.almevia.jedidata.JediData;

import java.util.Locale;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.bean.CabbageSDKAPP;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper extends PlatformHelperBase {
	/**
	 * Filled from the LOGIN_SUCCESS data and null until then; passed unchanged to submitUinfo and
	 * doPay.
	 */
	private String channel_openid;
	/**
	 * Platform user id kept as a string; submitUinfo turns it into an int with Integer.valueOf.
	 */
	private String user_id;
	/**
	 * Level from the last submitUinfo. A higher role_level on the next call is sent as a level-up:
	 * with currentlevel 5 and role_level "6", data type 3 is sent and currentlevel becomes 6.
	 */
	public int currentlevel = 1;
	public PayCallback payCallback;
	/**
	 * Set by createUinfo and cleared after submitUinfo sends the create-role report, so each
	 * createUinfo leads to one such report.
	 */
	private boolean isCreateRole = false;
	/**
	 * False after start and after a switch of account; the first submitUinfo sends an enter-game
	 * report and sets it, and later calls go through the level check.
	 */
	private boolean isEntergame = false;
	public LoginCallback loginCallback = null;

	public String getLogoType(String p_Params) {
		return "2";
	}

	public String getTalkingDataChannel() {
		return getPlatformName(null);
	}

	public String getPlatformChannel(String p_Params) {
		return "baicai_tanwan";
	}

	public String getPlatformName(String p_Params) {
		return CabbageSDKAPP.thirdChannelFlag;
	}

	public String getMainServerUrl() {
		return "http://game-server.example";
	}

	private Activity mActivity;

	/**
	 * Must run before any method that posts to mActivity; it also registers the SDK result
	 * handler.
	 */
	public void init(Activity p_Activity) {
		mActivity = p_Activity;
		initCallbacks();
	}

	@Override
	public void onDestory(Activity activity) {
	}

	@Override
	public void createUinfo(JSONObject uinfo) {
		// Only sets a flag; the create-role report goes out on the next submitUinfo, which also
		// reads role_create_ts.
		isCreateRole = true;
	}

	@Override
	public void submitUinfo(final JSONObject uinfo) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					CabbageSDKACHV sdkBean = new CabbageSDKACHV();
					// Every value is read with getString, so a missing key throws JSONException
					// and the whole report is dropped; numbers arrive as strings and are parsed
					// below.
					String serverID = uinfo.getString("server_id");
					String serverName = uinfo.getString("server_name");
					String roleID = uinfo.getString("role_id");
					String roleLevel = uinfo.getString("role_level");
					String role_vip = uinfo.getString("role_vip");
					String roleName = uinfo.getString("role_name");
					String roleBalance = uinfo.getString("role_gold");
					String country = Locale.getDefault().getCountry();

					sdkBean.setOpenUID(channel_openid);
					sdkBean.setUser_id(Integer.valueOf(user_id));// 平台user_id
					sdkBean.setRoleId(roleID);
					sdkBean.setRoleName(roleName);
					sdkBean.setLevel(Integer.valueOf(roleLevel));
					sdkBean.setServerID(serverID);
					sdkBean.setServerName(serverName);

					sdkBean.setVip(Integer.valueOf(role_vip));// vip级别
					sdkBean.setYuanbao(Integer.valueOf(roleBalance));// 玩家当前拥有的元宝。

					// This report is sent in addition to the enter-game or level report below, so
					// the first submit after createUinfo sends two reports.
					if (isCreateRole) {// dataType = 1， 创建角色
						String roleCreateTime = uinfo.getString("role_create_ts");
						sdkBean.setRoleCTime(roleCreateTime);
						sdkBean.setDataType(1);
						CabbageSDK.getsInst().submitACHV(sdkBean);
						JediData.JediDataCreateRole(user_id, serverID, roleID, roleLevel, country);
						isCreateRole = false;
					}
					// First call after login takes the else branch (type 2) and sets isEntergame;
					// later calls send type 3 when role_level exceeds currentlevel, otherwise
					// another type 2.
					if (isEntergame) {
						if (Integer.valueOf(roleLevel) > currentlevel) {// dataType 升级,
																		// Level
																		// 应是升级后的level
							sdkBean.setDataType(3);
							CabbageSDK.getsInst().submitACHV(sdkBean);
							JediData.JediDataUpdateLevel(user_id, serverID, roleID, roleLevel, country);
						} else {// dataType 进入游戏 2

							sdkBean.setDataType(2);
							// Milliseconds divided by 1000 with truncation, so the login time is
							// in whole seconds.
							sdkBean.setLoginTime(Long.toString(System.currentTimeMillis() / 1000));
							CabbageSDK.getsInst().submitACHV(sdkBean);
							JediData.JediDataEnterGame(user_id, serverID, roleID, roleLevel, role_vip, roleName, country);
						}

					} else {
						sdkBean.setDataType(2);
						sdkBean.setLoginTime(Long.toString(System.currentTimeMillis() / 1000));
						CabbageSDK.getsInst().submitACHV(sdkBean);
						JediData.JediDataEnterGame(user_id, serverID, roleID, roleLevel, role_vip, roleName, country);
						isEntergame = true;
					}
					// Updated after every report so the next call compares against this level.
					currentlevel = Integer.valueOf(roleLevel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public String PlatformIsNeedSdkExit(String params) {
		// Constant "1"; exit is then run through PlatformDoSdkExit, whose outcome comes back as
		// EXIT_SUCCESS or EXIT_FAIL in initCallbacks.
		return "1";
	}

	@Override
	public void PlatformDoSdkExit(String params) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CabbageSDK.getsInst().exitApp();
			}
		});
	}

	public void initCallbacks() {
		// A single handler for all SDK results; the result string selects the case, and strings
		// with no case do nothing.
		CabbageSDK.getsInst().setCabbageSDKCallback(new CabbageSDKCallback() {
			@Override
			public void onResult(String result, JSONObject jobj) {
				switch (result) {
				case "LOGIN_SUCCESS": {// 登录成功
					try {
						String gameid = jobj.getString("game_id");
						String data = jobj.getString("data");
						// The data field holds JSON text, parsed again to reach channel_openid,
						// user_id and token.
						JSONObject obj = new JSONObject(data);
						channel_openid = obj.getString("channel_openid");
						user_id = obj.getString("user_id");
						String token = obj.getString("token");
						// Reports the login to the game server with token and user_id URI-encoded
						// and does not read the reply; loginCallback then gets the raw data
						// string.
						HttpRequest.sendGet("https://game-server.example/p16s/p16s_login/platform/huchi_extendUserInfo.php", "game_id=" + gameid + "&time=" + obj.getInt("time") + "&token=" + Uri.encode(token) + "&user_id=" + Uri.encode(user_id));
						if (loginCallback != null) {
							loginCallback.loginSuccess(user_id, data, CabbageSDKAPP.thirdChannelFlag);
						}
						JediData.JediDataPlatformLogin(user_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case "LOGIN_FAIL": {// 登录失败
				}
					break;
				case "PAY_SUCCESS": {// 充值成功
					// Uses the payCallback stored by the most recent doPay.
					payCallback.payFinish(1, "success");
				}
					break;
				case "PAY_FAIL": {// 游戏后台返回充值失败
				}
					break;
				case "LOGOUT_SUCCESS": {// 注销成功
					// Tells the game the account was switched, passing empty id and data.
					MyPlatform.sdkSwitchAccount("", "", CabbageSDKAPP.thirdChannelFlag);
				}
					break;
				case "LOGOUT_FAIL": {// 注销失败
				}
					break;
				case "EXIT_SUCCESS": {// 退出成功
					try {
						String exit_existed = jobj.getString("exit_existed");
						// "0" finishes the activity and ends the process, "1" hands exit to
						// MyPlatform.GameExit, and any other value does nothing.
						if (exit_existed.equals("0")) {
							mActivity.finish();
							System.exit(0);
						} else if (exit_existed.equals("1")) {
							MyPlatform.GameExit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				case "EXIT_FAIL": {// 退出失败
				}
					break;
				case "START_CAPTURER": {// 截屏
					// Posted to the UI thread, like the other activity work in this class.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyPlatform.ShareScreenshots();
						}
					});
				}
					break;
				}
			}
		});
	}

	@Override
	public void doLogin(String p_Params, final LoginCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored before login starts so LOGIN_SUCCESS reaches this caller.
				loginCallback = callback;
				CabbageSDK.getsInst().login();
			}
		});
	}

	@Override
	public void doSwitchAccount(final String p_Params, final LoginCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cleared so the new account's first submitUinfo is sent as entering the game.
				isEntergame = false;
				CabbageSDK.getsInst().logout();
				// doLogin posts its own runnable, so login runs on a later UI-thread pass after
				// logout.
				doLogin(p_Params, callback);
			}
		});
	}

	@Override
	public void doPay(final String p_Params, final PayCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					payCallback = callback;
					JSONObject gameData = new JSONObject(p_Params);
					Bundle param = new Bundle();
					String order_id = gameData.getString("order_id");
					String server_id = gameData.getString("server_id");
					param.putString("channel_openid", channel_openid);
					param.putString("goods_name", gameData.getString("product_name"));// 商品名
					param.putString("goods_id", gameData.getString("product_id"));// 商品ID
					param.putString("amount", gameData.getString("order_money"));// 商品定价
					// Server id and order id joined by an underscore, e.g. server "12" and order
					// "A9" give "12_A9".
					param.putString("game_trade_no", server_id + "_" + order_id);// 游戏交易号（平台订单号前面加上服号）
					param.putString("server_id", gameData.getString("server_id"));
					param.putString("server_name", gameData.getString("server_name"));
					param.putString("role_id", gameData.getString("role_id"));
					param.putString("role_name", gameData.getString("role_name"));
					// Unlike the string reads above, role_level goes into the bundle as an int;
					// org.json getInt also accepts a numeric string.
					param.putInt("role_level", gameData.getInt("role_level"));
					CabbageSDK.getsInst().pay(param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the JEDI_CHANNEL meta-data entry of the app; returns "default" when the entry is null
	 * or empty or the package lookup fails.
	 */
	public String getChannel(final Activity activity) {
		PackageManager pm = activity.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("JEDI_CHANNEL");
			if (channel != null && !channel.isEmpty()) {
				return channel;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "default";
	}

}
