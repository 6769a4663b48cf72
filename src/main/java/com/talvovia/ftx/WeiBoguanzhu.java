/*
 * Shows the bundled wbguanzhu.html page in a WebView with JavaScript enabled. It exposes a contact
 * object to the page, and calling contact.call(text) shows that text in a long toast.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class WeiBoguanzhu extends Activity {
	private WebView webView;

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_weiboguanzhu);

		webView = (WebView) findViewById(R.id.weiboguanzhu);
		webView.getSettings().setJavaScriptEnabled(true);// 启用JavaScript
		webView.loadUrl("file:///android_asset/wbguanzhu.html");// 访问asset中的页面内容

		// Page script reaches the Contact instance under the name "contact".
		webView.addJavascriptInterface(new Contact(), "contact");
	}

	private final class Contact {
		/**
		 * Without this annotation the method is not callable from page script on newer Android
		 * versions.
		 */
		@JavascriptInterface
		public void call(String phone) {
			Toast.makeText(WeiBoguanzhu.this, phone, Toast.LENGTH_LONG).show();// 网页触发了contact.call()方法时弹出电话号码
		}
	}
}
