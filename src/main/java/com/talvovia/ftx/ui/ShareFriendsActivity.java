/*
 * Shows an event's name and id and shares a web link to it through ShareSDK on four platforms,
 * each click handler building its own ShareParams. onCreate reads the event id, name and an
 * optional type from the intent, then builds the shared URL and a two-line text once for every
 * handler to reuse. MyListener reports the share result with a toast and a log line. The back
 * button and the back key share one rule: type "1" opens EventItem with the event data, and any
 * other type simply finishes.
 */
package com.talvovia.ftx.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.EventItem;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.HttpHelper;

import java.util.HashMap;

public class ShareFriendsActivity extends BaseAct {

	@ViewInject(R.id.tv_id)
	private TextView tv_id;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	private String eventid = "";
	private String eventname = "";
	private String url = "";
	private String textName = "";
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friends);
		ViewUtils.inject(this);
		// The SDK is initialised before any share click can call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		// Without extras the type stays "0", which makes back just finish.
		type = getIntent().getExtras() != null ? getIntent().getExtras()
				.getString("type") : "0";
		eventid = getIntent().getExtras().getString("eventid");
		eventname = getIntent().getExtras().getString("eventname");
		// The minfo value joins a fixed prefix, the user id, the event id and the event name with
		// '*'; the name is URL-encoded.
		url = "http://app.footballgame.example/one/ShareEvent.php?minfo=7000000002*"
				+ mfu.getUserid() + "*" + eventid + "*" + Uri.encode(eventname);
		// Two lines, the event name and then the event id; Moments uses it as the title, the other
		// platforms as body text.
		textName = "赛事名称：" + eventname + "\n赛事编号：" + eventid;
		initViews();
	}

	private void initViews() {
		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(
				R.drawable.b_back));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the name under the key "name" rather than "eventname", and copies "jl"
				// unchanged from the incoming extras.
				if ("1".equals(type)) {
					Bundle b = new Bundle();
					b.putString("eventid", eventid);
					b.putString("name", eventname);
					b.putString("jl", getIntent().getExtras().getString("jl"));
					mfu.intentPage(EventItem.class, b, act);
				} else {
					finish();
				}
			}
		});
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("分享个人联赛");
		tv_name.setText(getIntent().getExtras().getString("eventname"));
		tv_id.setText(getIntent().getExtras().getString("eventid"));
	}

	private void getShareUrl() {
		showWait();
		String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*"
				+ eventid + "*" + eventname;
		Log.i("分享postStr", postStr);
		HttpHelper.getInstance().getShareUrl(postStr, new RequestCallBack() {

			@Override
			public void onFailure(HttpException error, String msg) {
				cleanWait();
				toToast("系统繁忙，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				cleanWait();
				Log.i("分享url", "" + responseInfo.result);
			}

		});
	}

	@OnClick(R.id.ll_friends)
	public void wxShare(View view) {

		// Moments gets textName as its title and no separate text, unlike the three handlers
		// below, which share a fixed title.
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(textName);
		sp.setImageUrl("http://down.footballgame.example/download/images/57x57.png");
		sp.setUrl(url);
		Platform wxm = ShareSDK.getPlatform(WechatMoments.NAME);
		wxm.setPlatformActionListener(new MyListener());
		wxm.share(sp);
	}

	/**
	 * Unlike the QQ and Weibo handlers, the link here is given only through setUrl.
	 */
	@OnClick(R.id.ll_wx)
	private void shareWX(View view) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("梦幻中超-个人创建赛事");
		sp.setText(textName);
		sp.setImageUrl("http://down.footballgame.example/download/images/57x57.png");
		sp.setUrl(url);
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
		weixin.setPlatformActionListener(new MyListener());
		weixin.share(sp);
	}

	@OnClick(R.id.ll_qq)
	private void shareQQ(View view) {
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("梦幻中超-个人创建赛事");
		// QQ gets the link as the title URL and has no setUrl call.
		sp.setTitleUrl(url);
		sp.setText(textName);
		sp.setImageUrl("http://down.footballgame.example/download/images/57x57.png");
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new MyListener());
		qq.share(sp);
	}

	@OnClick(R.id.ll_wb)
	private void shareWB(View view) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("梦幻中超-个人创建赛事");
		// Weibo gets the link both as title URL and as page URL.
		sp.setTitleUrl(url);
		sp.setText(textName);
		sp.setImageUrl("http://down.footballgame.example/download/images/57x57.png");
		sp.setUrl(url);
		Platform sl = ShareSDK.getPlatform(SinaWeibo.NAME);
		sl.setPlatformActionListener(new MyListener());
		sl.share(sp);

	}

	/**
	 * One new instance goes to each platform per share; its callbacks log the action code next to
	 * the toast.
	 */
	class MyListener implements PlatformActionListener {
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			toToast("分享成功");
			Log.i("分享成功：", "代码：" + action);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			toToast("分享失败");
			Log.i("分享失败：", "错误代码：" + action + "==错误信息：" + throwable.getMessage());
		}

		@Override
		public void onCancel(Platform platform, int action) {
			toToast("取消分享");
			Log.i("分享取消：", "代码：" + action);
		}
	}

	/**
	 * Does the same as the back button; it returns false for every key, back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("1".equals(type)) {
				Bundle b = new Bundle();
				b.putString("eventid", eventid);
				b.putString("name", eventname);
				b.putString("jl", getIntent().getExtras().getString("jl"));
				mfu.intentPage(EventItem.class, b, act);
			} else {
				finish();
			}
		}
		return false;
	}
}
