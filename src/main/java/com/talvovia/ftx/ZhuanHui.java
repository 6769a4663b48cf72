/*
 * Shows the players in the shared list ArrList.cplayers as rows, ordered by position code. A tap
 * on a row opens PlayerItemZhActivity for that player, unless the player is already in
 * ArrList.mcplayers or ArrList.mrplayers. onCreate builds the screen through initView, which fills
 * the list once. The activity then registers with EventBus so that any OpenIdEvent closes it, and
 * it unregisters in onDestroy. The back image also closes it.
 */
package com.talvovia.ftx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovia.ftx.event.Event.OpenIdEvent;
import com.talvovia.ftx.ui.PlayerItemZhActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhuanHui extends BaseAct implements OnClickListener {

	private ImageView btn_back;
	
	/**
	 * Container that addPlayersToLine clears and refills with one inflated item_players row per
	 * player.
	 */
	private LinearLayout layout_zr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Registering makes EventBus deliver each posted OpenIdEvent to onEvent until onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			finish();
		}
	}
	
	/**
	 * Only the arrival of the event matters here; none of its fields are read.
	 */
	public void onEvent(OpenIdEvent event) {
		finish();
	}
	
	/**
	 * 按位置（门将、后卫、前卫、前锋）排序，显示球员列表
	 */
	private void addPlayersToLine() {
		// Clearing first keeps rows from being added twice if this method runs again.
		layout_zr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		List<Map<String, String>> mjList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> hwList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> qwList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> qfList = new ArrayList<Map<String, String>>();
		
		for (int i = 0; i < ArrList.cplayers.size(); i++) {
			Log.i("球员：", ArrList.cplayers.get(i).toString());
			Map<String, String> map = ArrList.cplayers.get(i);
			// Code 4 goes to the first bucket, 3 to the second and 2 to the third; any other
			// value, including 1, goes to the last bucket.
			int pos = Integer.valueOf(map.get("pos"));
			if(pos==4){
				mjList.add(map);
			}else if(pos==3){
				hwList.add(map);
			}else if(pos==2){
				qwList.add(map);
			}else{
				qfList.add(map);
			}
		}
		// The buckets are joined in the order 4, 3, 2, then the rest, and each keeps its order
		// from cplayers; for example, codes 1, 4, 2, 4 come out as 4, 4, 2, 1.
		List<Map<String, String>> tpList = new ArrayList<Map<String,String>>();
		tpList.addAll(mjList);
		tpList.addAll(hwList);
		tpList.addAll(qwList);
		tpList.addAll(qfList);
		for (int i = 0; i < tpList.size(); i++) {
			Map<String,String> map = tpList.get(i);
			View v = inflater.inflate(R.layout.item_players, null);
			TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_cname = (TextView) v.findViewById(R.id.tv_clubname);
			TextView tv_val = (TextView) v.findViewById(R.id.tv_val);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_status = (ImageView) v.findViewById(R.id.iv_status);
			LinearLayout layout_itemp = (LinearLayout) v.findViewById(R.id.layout_pitem);
			
			String pname = map.get("name");
			String cname = map.get("clubname");
			String status = map.get("status");
			// These parses throw if a value is missing or not numeric. "val" is shown through
			// Float's text form, so "12" displays as "12.0".
			Float val = Float.valueOf(map.get("val"));
			int point = Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			// Declared final so that the row's click listener can capture it.
			final String playerid = map.get("playerid");
			
			// Statuses "1" to "4" each size the icon to 15dp square and choose a drawable; any
			// other value leaves iv_status as it was inflated.
			if(status.equals("1")){
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
			}else if(status.equals("2")){//伤停
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
			}else if(status.equals("3")){//突发
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
			}else if(status.equals("4")){
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
			}
			
			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val+"");
			tv_point.setText(point+"");
			// Codes 1, 2 and 3 get their own label and colour, and every other code, including 4,
			// is labelled 门将. This matches the sorting above, which puts 4 first.
			if(pos==1){
				tv_pos.setText("前锋");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
			}else if(pos==2){
				tv_pos.setText("前卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
			}else if(pos==3){
				tv_pos.setText("后卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
			}else{
				tv_pos.setText("门将");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
			}
			
			// The listener is set on the inner layout_pitem, not on the whole inflated row.
			layout_itemp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shifouyixuanze(playerid);
				}
			});
			layout_zr.addView(v);
		}
	}
	
	/** 
	 * 方法:
	 *  点击球员时：
	 *  （1）该队员已被选中时提示
	 *  （2）否则进入球员详情
	 */
	private void shifouyixuanze(String playerid){
		// Null slots in both lists are skipped. A match in either list shows the toast and
		// returns, so the details screen opens only for a player found in neither list.
		for (int i = 0; i < ArrList.mcplayers.size(); i++) {
			if(ArrList.mcplayers.get(i)==null){
				continue;
			}
			if (ArrList.mcplayers.get(i).get("playerid").equals(playerid)) {
				toToast("您已选择该球员");
				return;
			}
		}
		for (int i = 0; i < ArrList.mrplayers.size(); i++) {
			if(ArrList.mrplayers.get(i)==null){
				continue;
			}
			if (ArrList.mrplayers.get(i).get("playerid").equals(playerid)) {
				toToast("您已选择该球员");
				return;
			}
		}
		Bundle b = new Bundle();
		// The details activity receives the source tag "tteam" and the player id as extras.
		b.putString("from", "tteam");
		b.putString("playerid", playerid);
		Intent intent = new Intent(this, PlayerItemZhActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * 初始化页面并显示球员列表
	 */
	private void initView() {
		setContentView(R.layout.act_team_zh);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		// The back button's width and height come from getScaleSize with the pairs 101/640 and
		// 61/1136, together with sw and sh.
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("我的球员");
		
		this.layout_zr = (LinearLayout) findViewById(R.id.layout_zr);
		this.addPlayersToLine();
		btn_back.setOnClickListener(this);
	}

}
