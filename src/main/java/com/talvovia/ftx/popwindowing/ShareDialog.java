/*
 * Presents a full-width share sheet anchored to the bottom of the screen. Its grid lists four
 * platform icons, and tapping one builds the matching ShareSDK ShareParams and calls share() on
 * that platform. The WechatMoments, Wechat, QQ and SinaWeibo entries take their caption and link
 * from the values stored by setType; the QZone branch uses title, content and imagePath instead.
 * ShareAdapter draws each icon with its label. Every share call reports to a new MyListener.
 */
package com.talvovia.ftx.popwindowing;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.R;
import com.talvovia.ftx.base.BaseAdapter2;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.MeetChatGridView;
import com.talvovia.ftx.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialog extends Dialog {

	private TextView tv_share;
	private MeetChatGridView gv_share;
	/**
	 * These are the defaults used by the QZone branch when the one-argument constructor is used;
	 * the four-argument constructor overwrites them.
	 */
	private String title="测试分享";
	private String content="磅礴新闻测试内容";
	private String imagePath="http://www.image-host.example/sites/default/files/u3/2693647_151734663199_2.jpg";

	/**
	 * These are set through setType, which the caller must use before a tap. type picks the
	 * caption ("1", "2" or anything else), name fills the "2" caption and url is the shared link;
	 * all three are null until setType runs.
	 */
	private String type;
	private String name;
	private String url;

	public void setType(String type, String name, String url) {

		this.type = type;
		this.name = name;
		this.url = url;
	}

	/**
	 * Assigns the QZone title, content and image before initView(); the click handler reads them
	 * at tap time.
	 */
	public ShareDialog(Context context, String title, String content, String imagePath) {
		super(context);

		this.title = title;
		this.content = content;
		this.imagePath = imagePath;
		initView();
	}

	public ShareDialog(Context context) {
		super(context);

		initView();
	}

	/**
	 * 初始化分享菜单视图
	 */
	public void initView() {
		View convertView = getLayoutInflater().inflate(R.layout.popup_share, null);
		gv_share = (MeetChatGridView) convertView.findViewById(R.id.gv_share);
		tv_share = (TextView) convertView.findViewById(R.id.tv_share_ok);
		ShareAdapter adapter = new ShareAdapter(getContext());
		// Order matters here. Grid positions 0 to 3 map to these drawables, and the onItemClick
		// switch maps the same positions to WechatMoments, Wechat, QQ and SinaWeibo, so reordering
		// this list means changing the switch to match.
		List<Integer> images = new ArrayList<>();
		images.add(R.drawable.pb_ic_logo_wx_friend);
		images.add(R.drawable.pb_ic_logo_wx);
		images.add(R.drawable.pb_ic_logo_qq);
		images.add(R.drawable.pb_ic_logo_weibo);
		adapter.setDataToAdapter(images);
		gv_share.setAdapter(adapter);
		gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				switch (position) {
					case 0://分享到微信朋友圈
						WechatMoments.ShareParams params=new WechatMoments.ShareParams();
						params.setShareType(Platform.SHARE_WEBPAGE);
						// The caption is chosen from type: "1" uses the first fixed text, "2"
						// inserts name into the second, and any other value, including null, gives
						// the third. The same three-way choice repeats in each of the next three
						// cases.
						if("1".equals(type)) {
							params.setTitle("梦幻中超-我的荣誉：等你挑战，请为我点赞");
						}else if("2".equals(type)) {
							params.setTitle("梦幻中超-" + name + "的荣誉：我来挑战，请为我点赞");
						}else {
							params.setTitle("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
						}
						params.setImageUrl("http://down.share-host.example/download/images/57x57.png");
						params.setUrl(url);
						// Each tap gets the platform from ShareSDK and attaches a new MyListener,
						// so the result of this share arrives at that listener.
						Platform wxf=ShareSDK.getPlatform(WechatMoments.NAME);
						wxf.setPlatformActionListener(new MyListener());
						wxf.share(params);
						break;
					case 3://分享到新浪微博
						SinaWeibo.ShareParams params2=new SinaWeibo.ShareParams();
						params2.setShareType(Platform.SHARE_WEBPAGE);
						// For SinaWeibo the caption goes in setText, and the link is passed both
						// as the title URL and as the URL.
						params2.setTitleUrl(url);
						if("1".equals(type)) {
							params2.setText("梦幻中超-我的荣誉：等你挑战，请为我点赞");
						}else if("2".equals(type)) {
							params2.setText("梦幻中超-" + name + "的荣誉：我来挑战，请为我点赞");
						}else {
							params2.setText("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
						}
						params2.setImageUrl("http://down.share-host.example/download/images/57x57.png");
						params2.setUrl(url);
						Platform sl=ShareSDK.getPlatform(SinaWeibo.NAME);
						sl.setPlatformActionListener(new MyListener());
						sl.share(params2);
						break;
					case 1://分享到微信好友
						Wechat.ShareParams params1=new Wechat.ShareParams();
						params1.setShareType(Platform.SHARE_WEBPAGE);
                        if("1".equals(type)) {
							params1.setText("梦幻中超-我的荣誉：等你挑战，请为我点赞");
						}else if("2".equals(type)) {
							params1.setText("梦幻中超-" + name + "的荣誉：我来挑战，请为我点赞");
						}else {
							params1.setText("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
						}
						params1.setImageUrl("http://down.share-host.example/download/images/57x57.png");
						params1.setUrl(url);
						Platform wx=ShareSDK.getPlatform(Wechat.NAME);
						wx.setPlatformActionListener(new MyListener());
						wx.share(params1);
						break;
					case 2://分享到qq
						QQ.ShareParams params3=new QQ.ShareParams();
						params3.setTitleUrl(url);
						if("1".equals(type)) {
							params3.setText("梦幻中超-我的荣誉：等你挑战，请为我点赞");
						}else if("2".equals(type)) {
							params3.setText("梦幻中超-" + name + "的荣誉：我来挑战，请为我点赞");
						}else {
							params3.setText("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧");
						}
						params3.setImageUrl("http://down.share-host.example/download/images/57x57.png");

						Platform qq=ShareSDK.getPlatform(QQ.NAME);
						qq.setPlatformActionListener(new MyListener());
						qq.share(params3);
						break;
					case 4://分享到qq空间

						LogUtils.i("-------分享到QQ空间------");
						// Uses the constructor's title, content and imagePath rather than the
						// setType values, and also sets title as the site name.
						QZone.ShareParams qzoneparams = new QZone.ShareParams();
						qzoneparams.setTitle(title);
						qzoneparams.setTitleUrl("http://www.baidu.com");
						qzoneparams.setText(content);
						qzoneparams.setImageUrl(imagePath);
						qzoneparams.setSite(title);
						qzoneparams.setSiteUrl("http://www.baidu.com");
						Platform qzone = ShareSDK.getPlatform(QZone.NAME);
						qzone.setPlatformActionListener(new MyListener());
						qzone.share(qzoneparams);
						break;
					default:
						break;
				}

			}
		});
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// requestFeature must run before setContentView, because Android throws if a window
		// feature is requested after content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(convertView);
		// Full width, content height, the share_popup_style animation and bottom gravity make the
		// dialog sit as a sheet along the bottom edge of the screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.share_popup_style);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * 分享适配器
	 */
	class ShareAdapter extends BaseAdapter2<Integer> {

		public ShareAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// View-holder reuse: a recycled row keeps its holder in the tag, so inflation, view
			// lookups and the sizing below run once per new row.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_share1, null);
				holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
				// The icon height is a quarter of the screen width minus dip2px(context, 80). For
				// example, a 1080-pixel-wide screen where dip2px returns 240 gives (1080 - 240) /
				// 4 = 210.
				LinearLayout.LayoutParams params =
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, (CommonTools.getScreenWidth(ShareDialog.this.getContext())- CommonTools.dip2px(ShareDialog.this.getContext(),80))/4);
				holder.iv_share.setLayoutParams(params);
				holder.tv_share_name =(TextView) convertView.findViewById(R.id.tv_share);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_share.setImageResource(getItem(position));
			// Labels are picked by drawable id, so each label follows its icon even if the list
			// order changes.
			switch (getItem(position)){
				case R.drawable.pb_ic_logo_wx_friend:
					holder.tv_share_name.setText("微信朋友圈");
					break;
				case R.drawable.pb_ic_logo_wx:
					holder.tv_share_name.setText("微信好友");
					break;
				case R.drawable.pb_ic_logo_qq:
					holder.tv_share_name.setText("QQ好友");
					break;
				case R.drawable.pb_ic_logo_weibo:
					holder.tv_share_name.setText("新浪微博");
					break;
				case R.drawable.pb_ic_logo_qzone:
					holder.tv_share_name.setText("QQ空间");
					break;
				default:
					break;
			}
			return convertView;
		}
	}

	class ViewHolder{
		ImageView iv_share;
		TextView tv_share_name;
	}
	
	
	
	
	/**
	 * One callback class serves every platform: onComplete and onCancel show a toast using the
	 * dialog's context, and onError writes a log entry.
	 */
	class MyListener implements  PlatformActionListener{

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

			ToastUtil.showToast(getContext(),"分享成功");

		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {

			// Logs the platform's action code followed directly by the throwable's message.
			LogUtils.d("----分享失败：" + i + throwable.getLocalizedMessage());
		}

		@Override
		public void onCancel(Platform platform, int i) {

			ToastUtil.showToast(getContext(),"取消分享");
		}
	}
	
}
