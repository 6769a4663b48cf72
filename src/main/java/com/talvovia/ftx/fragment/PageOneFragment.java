/*
 * Main menu page with twelve image buttons, each opening a screen. onCreateView inflates the
 * layout, lets xUtils inject the annotated views and click handlers, sizes the buttons, and then
 * asks the server for messages so the iv_7 icon can reflect their status. teamname starts empty
 * and is set by setTeamName. It decides whether iv_1 opens team creation or team management, and
 * whether iv_3 may open Zh.
 */
package com.talvovia.ftx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.ActivityList;
import com.talvovia.ftx.BoardEvent;
import com.talvovia.ftx.EventList;
import com.talvovia.ftx.FriendsList;
import com.talvovia.ftx.HelpList;
import com.talvovia.ftx.HonorActivity;
import com.talvovia.ftx.MessageList;
import com.talvovia.ftx.PlayerList;
import com.talvovia.ftx.R;
import com.talvovia.ftx.ScheduleList;
import com.talvovia.ftx.TeamCreate;
import com.talvovia.ftx.TeamManage;
import com.talvovia.ftx.UserInfo;
import com.talvovia.ftx.Zh;
import com.talvovia.ftx.base.BaseFragment;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.JsonHelpers;
import com.talvovia.ftx.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageOneFragment extends BaseFragment {

	@ViewInject(R.id.iv_1)
	private ImageView iv_1;

	@ViewInject(R.id.iv_2)
	private ImageView iv_2;

	@ViewInject(R.id.iv_3)
	private ImageView iv_3;

	@ViewInject(R.id.iv_4)
	private ImageView iv_4;

	@ViewInject(R.id.iv_5)
	private ImageView iv_5;

	@ViewInject(R.id.iv_6)
	private ImageView iv_6;

	@ViewInject(R.id.iv_7)
	private ImageView iv_7;

	@ViewInject(R.id.iv_8)
	private ImageView iv_8;

	@ViewInject(R.id.iv_9)
	private ImageView iv_9;

	@ViewInject(R.id.iv_10)
	private ImageView iv_10;

	@ViewInject(R.id.iv_11)
	private ImageView iv_11;

	@ViewInject(R.id.iv_12)
	private ImageView iv_12;

	/**
	 * onclick1 and onclick3 call equals on this value, so it must never be set to null.
	 */
	private String teamname = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page_one, container,
				false);
		// Injection has to happen before initViews, which reads the injected iv fields.
		ViewUtils.inject(this, view);
		initViews();
		initMessage();
		return view;
	}

	private void initViews() {
		ImageView[] viewlist = { iv_1, iv_2, iv_3, iv_4, iv_5, iv_6, iv_7,
				iv_8, iv_9, iv_10, iv_11, iv_12 };
		// Each button's side is (screen height − 220dp − 50dp) / 4. For example, with a height of
		// 1920 px and dip2px results of 660 and 150, the side is 1110 / 4 = 277 px.
		int h = CommonTools.getScreentHeight(context);
		h -= CommonTools.dip2px(context, 220);
		h -= CommonTools.dip2px(context, 50);
		h /= 4;
		// One params object is shared by all twelve views, making each a square of side h.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, h);
		for (ImageView iv : viewlist) {
			iv.setLayoutParams(params);
			iv.setScaleType(ScaleType.FIT_CENTER);
		}
	}

	public void setTeamName(String teamname) {
		this.teamname = teamname;
	}

	// ***********************************************************
	// 查看后台是否有新消息，根据消息状态切换消息图标
	// ***********************************************************
	private void initMessage() {
		// The request body is the base post string, then "*", then the user id.
		String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
		HttpHelper.getInstance().getMessage(postStr, new RequestCallBack() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(context, "服务器繁忙，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo response) {
				if (response.result != null) {
					try {
						String errorcode = JsonHelpers.getStateCode(""
								+ response.result, "errorcode");
						// Only errorcode "0" reads the data array. A parse failure lands in the
						// catch and shows the same busy toast as other codes.
						if ("0".equals(errorcode)) {
							String data = JsonHelpers.getStateCode(""
									+ response.result, "data");
							JSONArray arr = new JSONArray(data);
							// The first unread entry sets iv_7's new-message icon and ends
							// the scan; with none unread the read icon shows. An empty array
							// leaves the icon unchanged.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = (JSONObject) arr.get(i);
								String nmstatus = obj.getString("status");
								if ("0".equals(nmstatus)) {
									iv_7.setImageResource(R.drawable.menu_message);
								} else {
									iv_7.setImageResource(R.drawable.ice_message_yes);
									break;
								}
							}
						} else if ("3".equals(errorcode)) {
							// 错误码3不提示
						} else {
							ToastUtil.showToast(context, "服务器繁忙，请稍后再试");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(context, "服务器繁忙，请稍后再试");
					}
				} else {
					ToastUtil.showToast(context, "服务器繁忙，请稍后再试");
				}
			}
		});
	}

	@OnClick(R.id.iv_1)
	private void onclick1(View view) {
		if (teamname.equals("")) {
			// This goes through BaseFragment's startActivity, so every screen opened from this
			// menu gets its slide transition.
			startActivity(new Intent(context, TeamCreate.class));
		} else {
			startActivity(new Intent(context, TeamManage.class));
		}
	}

	@OnClick(R.id.iv_2)
	private void onclick2(View view) {
		Bundle b = new Bundle();
		b.putString("from", "menu");
		// PlayerList is opened with from "menu" and type "10086" as extras.
		b.putString("type", "10086");
		Intent intent = new Intent(context, PlayerList.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	@OnClick(R.id.iv_3)
	private void onclick3(View view) {
		// Without a team name, only a toast is shown and Zh is not opened.
		if (teamname.equals("")) {
			ToastUtil.showToast(context, "请先创建您的球队");
			return;
		}
		startActivity(new Intent(context, Zh.class));
	}

	@OnClick(R.id.iv_4)
	private void onclick4(View view) {
		startActivity(new Intent(context, EventList.class));
	}

	@OnClick(R.id.iv_5)
	private void onclick5(View view) {
		startActivity(new Intent(context, ScheduleList.class));
	}

	@OnClick(R.id.iv_6)
	private void onclick6(View view) {
		startActivity(new Intent(context, BoardEvent.class));
	}

	@OnClick(R.id.iv_7)
	private void onclick7(View view) {
		startActivity(new Intent(context, MessageList.class));
	}

	@OnClick(R.id.iv_8)
	private void onclick8(View view) {
		startActivity(new Intent(context, ActivityList.class));
	}

	@OnClick(R.id.iv_9)
	private void onclick9(View view) {
		startActivity(new Intent(context, UserInfo.class));
	}

	@OnClick(R.id.iv_10)
	private void onclick10(View view) {
		startActivity(new Intent(context, HonorActivity.class));
	}

	// 好友列表
	@OnClick(R.id.iv_11)
	private void onclick11(View view) {
		startActivity(new Intent(context, FriendsList.class));
	}

	// 帮助
	@OnClick(R.id.iv_12)
	private void onclick12(View view) {
		Intent intent = new Intent(context, HelpList.class);
		// HelpList receives "1" as its "type" extra.
		intent.putExtra("type", "1");
		startActivity(intent);
	}

}
