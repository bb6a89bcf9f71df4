/*
 * Activity that owns the game's PlatformHelper and exposes static entry points that act on the
 * most recently created instance. onCreate stores itself in sInstance before it builds and
 * initialises the helper. The static methods therefore need an onCreate to have run first, since
 * until then sInstance is null.
 */
package com.almevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

public class MyPlatform extends Activity {
	private static MyPlatform sInstance;
	public PlatformHelper platformHelper;// 游戏从这里取平台

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		platformHelper = new PlatformHelper();
		platformHelper.init(this);
	}

	// 账号已切换：交给游戏最近一次登录时给的回调
	public static void sdkSwitchAccount(String user_id, String data, String flag) {
		// When the helper holds no loginCallback, the switched account is dropped without notice.
		PlatformHelperBase.LoginCallback callback = sInstance.platformHelper.loginCallback;
		if (callback != null) {
			callback.loginSuccess(user_id, data, flag);
		}
	}

	public static void GameExit() {
		sInstance.finish();
	}

	// 截屏并分享
	public static void ShareScreenshots() {
		View view = sInstance.getWindow().getDecorView();
		// Captures the decor view at its current size; a view that has not been laid out has zero
		// width or height, and createBitmap rejects that.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String path = MediaStore.Images.Media.insertImage(sInstance.getContentResolver(), bitmap, "screenshot", null);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
		sInstance.startActivity(Intent.createChooser(intent, "Share"));
	}
}
