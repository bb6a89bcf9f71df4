/*
 * Checks WebViewActivity under Robolectric. The page from the url extra must load with JavaScript
 * on, and followed links must stay in the same WebView. A file chooser request must round-trip
 * through startActivityForResult, and the JavaScript bridge's onClose must finish the activity.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	@Test
	public void showsPagePicksFileAndCloses() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://game-server.example/login");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
		WebView webView = activity.findViewById(com.llxq.mobile.xjjd.R.id.my_webview);
		ShadowWebView page = shadowOf(webView);
		assertEquals("http://game-server.example/login", page.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		// true means the client handled the link itself; the last loaded URL shows it reloaded the
		// same WebView.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://game-server.example/next"));
		assertEquals("http://game-server.example/next", page.getLastLoadedUrl());

		// Robolectric has no WebView engine: the test's own one parses the chooser's result as the device's would.
		Object statics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class}, (proxy, method, args) -> new Uri[] {((Intent) args[1]).getData()});
		// FileChooserParams.parseResult goes through WebViewFactory's provider to
		// getStatics().parseFileChooserResult. Here every provider method returns the statics
		// proxy, and each of its methods returns the result intent's data as a one-element array.
		ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
		// A one-slot holder, because the lambda below can only write into an effectively final
		// variable.
		Uri[][] picked = new Uri[1][];
		page.getWebChromeClient().onShowFileChooser(webView, uris -> picked[0] = uris, null);
		ShadowActivity shadow = shadowOf(activity);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Feeds RESULT_OK with a content URI back to the activity, which must pass it to the
		// callback it kept from onShowFileChooser.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
		assertEquals(Uri.parse("content://files/1"), picked[0][0]);

		((WebViewActivity) page.getJavascriptInterface("js")).onClose();
		// The object registered as the "js" interface is the activity itself, so its onClose must
		// finish it.
		assertTrue(activity.isFinishing());
	}
}
