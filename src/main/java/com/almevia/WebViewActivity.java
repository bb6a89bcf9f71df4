/*
 * Shows the page named by the launching intent's "url" extra in a WebView with JavaScript on, and
 * exposes this activity to page scripts as "js" so the page can call onClose. Links open inside
 * the same view. When the page asks for a file, a chooser is started with FILECHOOSER_RESULTCODE
 * and the page's callback is kept in mUploadMessage or mUploadMessages; onActivityResult passes
 * the pick to that callback and clears it.
 */
package com.almevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import channel.ty.sdk.R;

public class WebViewActivity extends Activity {

	/**
	 * Single-Uri callback from the openFileChooser overloads, answered below API 21.
	 */
	private ValueCallback<Uri> mUploadMessage = null;
	/**
	 * Uri-array callback from onShowFileChooser, answered on API 21 and up.
	 */
	private ValueCallback<Uri[]> mUploadMessages = null;
	/**
	 * Request code for every chooser started here; results with other codes are ignored.
	 */
	private int FILECHOOSER_RESULTCODE = 12432452;

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != FILECHOOSER_RESULTCODE) {
			return;
		} else if (Build.VERSION.SDK_INT < 21) {
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled or empty result sends null so the page's pending request still ends.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else {
			if (null == mUploadMessages) {
				return;
			}
			// parseResult turns the result intent into a Uri array, or null on cancel.
			mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			mUploadMessages = null;
		}
	}

	@JavascriptInterface
	public void onClose() {
		// Called from page script as js.onClose() and closes the activity.
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();
		// Expects a "url" string extra in the launching intent.
		String url = b.getString("url");
		setContentView(R.layout.tanwan_login);
		WebView webView = findViewById(com.llxq.mobile.xjjd.R.id.my_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.addJavascriptInterface(this, "js");
		webView.setWebViewClient(new WebViewClient() {
			// 重写shouldOverrideUrlLoading方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用当前WebView处理跳转
				view.loadUrl(url);
				// true表示此事件在此处被处理，不需要再广播
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Callback used to send back a list of file paths back to the
				// WebView.

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Replaces any earlier array callback; accepts any MIME type, while
				// openFileChooser asks only for images.
				mUploadMessages = filePathCallback;
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");

				WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				openFileChooser(uploadMsg, "");
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// A pending single-Uri request blocks a new one until onActivityResult clears it.
				if (null != mUploadMessage) {
					return;
				}
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

		});
		webView.loadUrl(url);

	}

}
