/*
 * Shows a titled screen with a back button above a WebView that loads one fixed page, keeps every
 * followed link inside that view and reports load progress through the activity's title and
 * progress value.
 */
package com.talvovia.ftx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

//活动页
public class ActivityList extends BaseAct implements View.OnClickListener {
	private WebView webView;
	private ImageView btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitywebview);
		// initView needs the layout set above and the mfi, sw and sh values that BaseAct's
		// onCreate prepares, so it runs after both.
		initView();
		
		webView = (WebView) findViewById(R.id.activity_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		final Activity list=this;
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				//title标题设置
				list.setTitle("加载中... 请稍后 ");
				//进度设置
				list.setProgress(progress * 100);
	 			if (progress == 100) {
					// Every callback first resets the loading title, so the success text stays
					// only once progress reaches 100.
					list.setTitle("网站加载成功！");
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("YhWebViewActivity", description);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
	 			return true;
			}
		});
		
		// 下面是加载的网址
		webView.loadUrl("http://app.example/activity/index.php");
	}
	
	//view初始化
	private void initView() {
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		//设置标题
		((TextView) findViewById(R.id.tv_tit)).setText("活动");
		//设置back click事件
		btn_back.setOnClickListener(this);
	}
	
  	@Override
  	public void onClick(View v) {
  		if(v.equals(btn_back)) {
	  		finish();
  		}
  	}
}
