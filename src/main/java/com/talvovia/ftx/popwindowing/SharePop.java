/*
 * Shows a bottom-anchored share sheet with WeChat Moments, WeChat friend, QQ and Sina Weibo icons,
 * and posts a link through ShareSDK. The constructor inflates the layout and lets xUtils fill the
 * icon fields and bind the click methods. showPop records the share type and link that the click
 * handlers later read. Each click handler builds platform-specific ShareSDK parameters and
 * attaches a MyListener, which reports the outcome in a toast and closes the popup. Dismissal
 * restores the host Activity window to full opacity.
 */
package com.talvovia.ftx.popwindowing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.ToastUtil;

import java.util.HashMap;

/**
 * 类描述:PopWindow分享对话框
 */
public class SharePop extends PopupWindow implements PopupWindow.OnDismissListener {
	private Context context;
	/**
	 * Compared with equals against the constant, so a null type safely falls through to the lineup
	 * text.
	 */
	private String type;//1我的荣誉;2球员荣誉;其他为球队阵容的分享
	private String url;
	/**
	 * Only used for type "2"; call setPlayerName before the share click, or the title carries an
	 * empty name.
	 */
	private String name="";
	@ViewInject(R.id.iv_wx)
	private ImageView iv_wx;
	@ViewInject(R.id.iv_wxf)
	private ImageView iv_wxf;
	@ViewInject(R.id.iv_qq)//qq
	private ImageView iv_qq;
	@ViewInject(R.id.iv_wb)//新浪微博
	private ImageView iv_vb;

	public SharePop(Context context) {
		this.context = context;
		ShareSDK.initSDK(context);
		View contentview = LayoutInflater.from(context).inflate(
				R.layout.item_share, null);
		// Fills the @ViewInject fields and binds the @OnClick methods, so the icon fields are null
		// until this line runs and the sizing below depends on it.
		ViewUtils.inject(this, contentview);
		// Makes each icon a square a quarter of the screen width minus the 100 dip margin; e.g. a
		// width of 1080 and a dip2px result of 300 give 780/4 = 195 per side.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((CommonTools.getScreenWidth(context)-CommonTools.dip2px(context,100))/4,(CommonTools.getScreenWidth(context)-CommonTools.dip2px(context,100))/4);
		iv_wx.setLayoutParams(params);
		iv_wxf.setLayoutParams(params);
		iv_qq.setLayoutParams(params);
		iv_vb.setLayoutParams(params);
		setContentView(contentview);
		inits();
	}
	/**
	 * Stores type and url before showing, because every share handler reads them when clicked.
	 */
	public void showPop(View v,String type,String url){
		this.type=type;
		this.url=url;
		setOnDismissListener(this);
		setAnimationStyle(R.style.share_popup_style);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		showAtLocation(v, Gravity.BOTTOM, 0, 0);
		showAsDropDown(v);
	}

	private void inits() {
		setFocusable(true);
		setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0X00FFFFFF);
		// Gives the popup a fully transparent, non-null background, so the layout's own drawing
		// shows and outside touches can close it.
		setBackgroundDrawable(dw);
		this.update();
	}

	@Override
	public void onDismiss() {
		// Casts context to Activity, so the constructor must receive an Activity for dismissal to
		// work.
		WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
		params.alpha = 1f;
		((Activity) context).getWindow().setAttributes(params);
	}

	public void setPlayerName(String name){
		this.name=name;
	}

	@OnClick(R.id.iv_wx)//分享到微信朋友圈
	public void wxShare(View view){
		// Moments puts the message in the title, while the other handlers put it in the text.
		WechatMoments.ShareParams param= new WechatMoments.ShareParams();
		param.setShareType(Platform.SHARE_WEBPAGE);
		if("1".equals(type)){
			param.setTitle("梦幻中超-我的荣誉：等你挑战，请为我点赞");
		}
		else if("2".equals(type)){
			param.setTitle("梦幻中超-"+name+"的荣誉：我来挑战，请为我点赞");
		}
		else{
			param.setTitle("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
		}
		param.setImageUrl("http://down.share.example/download/images/57x57.png");
		param.setUrl(url);
		// A new listener per share means each outcome dismisses the popup independently of earlier
		// shares.
		Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
		wx.setPlatformActionListener(new MyListener());
		wx.share(param);
	}
	@OnClick(R.id.iv_wxf)//分享到微信好友
	public void wsShare(View view){
		Wechat.ShareParams param= new Wechat.ShareParams();
		param.setShareType(Platform.SHARE_WEBPAGE);
		if("1".equals(type)){
			param.setText("梦幻中超-我的荣誉：等你挑战，请为我点赞");
		}
		else if("2".equals(type)){
			param.setText("梦幻中超-"+name+"的荣誉：我来挑战，请为我点赞");
		}
		else{
			param.setText("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
		}
		param.setImageUrl("http://down.share.example/download/images/57x57.png");
		param.setUrl(url);
		Platform wx = ShareSDK.getPlatform(Wechat.NAME);
		wx.setPlatformActionListener(new MyListener());
		wx.share(param);
	}
	@OnClick(R.id.iv_wb)//分享到新浪微博
	public void wbShare(View view){
		SinaWeibo.ShareParams param= new SinaWeibo.ShareParams();
		param.setShareType(Platform.SHARE_WEBPAGE);
		// Weibo gets the link both as the title link and as the page URL.
		param.setTitleUrl(url);
		if("1".equals(type)){
			param.setText("梦幻中超-我的荣誉：等你挑战，请为我点赞");
		}
		else if("2".equals(type)){
			param.setText("梦幻中超-"+name+"的荣誉：我来挑战，请为我点赞");
		}
		else{
			param.setText("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
		}
		param.setImageUrl("http://down.share.example/download/images/57x57.png");
		param.setUrl(url);
		Platform sl = ShareSDK.getPlatform(SinaWeibo.NAME);
		sl.setPlatformActionListener(new MyListener());
		sl.share(param);
	}
	@OnClick(R.id.iv_qq)//分享到qq
	public void qqShare(View view){
		// QQ sets no share type and no page URL; the link travels only as the title link.
		QQ.ShareParams param= new QQ.ShareParams();
		param.setTitleUrl(url);
		if("1".equals(type)){
			param.setText("梦幻中超-我的荣誉：等你挑战，请为我点赞");
		}
		else if("2".equals(type)){
			param.setText("梦幻中超-"+name+"的荣誉：我来挑战，请为我点赞");
		}
		else{
			param.setText("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
		}
		param.setImageUrl("http://down.share.example/download/images/57x57.png");
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new MyListener());
		qq.share(param);
	}
	@OnClick(R.id.ll_1)//取消
	public void dismiss(View view){
		this.dismiss();
	}
	/**
	 * Inner class so it can reach context and the popup's dismiss; success, error and cancel all
	 * end by closing the sheet.
	 */
	class MyListener implements PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			ToastUtil.showToast(context, "分享成功");
			Log.i("分享成功：","代码："+i);
			dismiss();
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			ToastUtil.showToast(context,"分享失败");
			Log.i("分享失败：","错误代码："+i+"==错误信息："+throwable.getMessage());
			dismiss();
		}

		@Override
		public void onCancel(Platform platform, int i) {
			ToastUtil.showToast(context, "取消分享");
			Log.i("分享取消：","代码："+i);
			dismiss();
		}
	}

}
