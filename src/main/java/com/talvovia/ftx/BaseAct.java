/*
 * Base activity for the app's screens. onCreate enables the push agent, registers the activity
 * with the application object and fills con, act, mfi, mfu, sw and sh, which the dialog helpers
 * and subclasses use to size images. Each help dialog follows one pattern: build a cancelable
 * AlertDialog, show it, inflate a layout, size its iv_iknow button and let that button dismiss the
 * dialog. Wait dialogs go into a static list so cleanWait can close them from any screen, and
 * startActivity and finish add slide animations.
 */
package com.talvovia.ftx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.utils.MinfoImg;
import com.talvovia.ftx.utils.MinfoUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseAct extends FragmentActivity {
	/** context,activity **/
	protected Context con;
	protected Activity act;
	protected MinfoImg mfi;
	protected MinfoUtils mfu;
	protected int sw, sh;
	/**
	 * Static, so one list is shared by all activities; showWait adds to it and cleanWait empties
	 * it.
	 */
	protected static List<AlertDialog> dlgList = new ArrayList<AlertDialog>();
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// 添加到Activity管理
		((BaseApplication)getApplication()).addActivity(this);
		// Passing this twice makes con and act the same object; subclasses can call initVars again
		// with other values.
		initVars(this, this);
	}
	
	protected void initVars(Context con, Activity act) {
		this.con = con;
		this.act = act;
		mfi = new MinfoImg(con);
		mfu = new MinfoUtils(con);
		// sw and sh feed the getScaleSize calls, which pair each design size with a 640 by 1136
		// reference.
		sw = mfi.getScreenWidth();
		sh = mfi.getScreenHeight();
	}
	
	//helpAlert
	protected void alertTeamHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		// The content view is set only after show(), because showing runs the AlertDialog's own
		// content setup, which would replace a view set earlier.
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_team_help, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		// The 400 by 75 button on the 640 by 1136 reference is sized the same way in every help
		// dialog and in alertTime.
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// alert is final so this listener can reach it; the button closes the dialog, and
				// so does back, because the dialog is cancelable.
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//Zhang帮助弹出框1
	protected void alertHonorZhang1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		// The steps match alertTeamHelp, and only the inflated layout differs, as in the five
		// alertHonorZhang methods that follow and in alertHonorLiangZhang4.
		View v = LayoutInflater.from(this).inflate(R.layout.alert_honor_zhang1, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//Zhang帮助弹出框2
	protected void alertHonorZhang2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_honor_zhang2, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//Zhang帮助弹出框3
	protected void alertHonorZhang3() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_honor_zhang3, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}

	//Zhang帮助弹出框4
	protected void alertHonorZhang4() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_honor_zhang4, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//Zhang帮助弹出框5
	protected void alertHonorZhang5() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_honor_zhang5, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//Zhang帮助弹出框6
	protected void alertHonorZhang6() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_honor_zhang6, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//LiangZhang帮助弹出框4
	protected void alertHonorLiangZhang4() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_honor_liangzhang4, null);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//时间提醒
	protected void alertTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
			
		alert.show();
		
		View v = LayoutInflater.from(this).inflate(R.layout.alert_time, null);
		
		TextView tv_stime = (TextView) v.findViewById(R.id.tv_stime);
		TextView tv_etime = (TextView) v.findViewById(R.id.tv_etime);
		// Logs all three round times, though the dialog shows only stime and etime; until ArrList
		// is filled, both views show empty text.
		LogUtils.e("时间：" + ArrList.stime + ":" + ArrList.etime + ":" + ArrList.ntime);
		tv_stime.setText(ArrList.stime);
		tv_etime.setText(ArrList.etime);
		
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
			
		alert.setContentView(v);
	}
	
	//toast
	protected void toToast(String str) {
		// Uses con, so initVars must have run first.
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}
	
	protected void cleanWait() {
		// Dismisses every wait dialog tracked by any activity, then clears the list so each is
		// dismissed once and no longer referenced.
		for (int i = 0; i < dlgList.size(); i++) {
			dlgList.get(i).dismiss();
		}
		dlgList.clear();
	}
	
	protected void showWait() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog ad = builder.create();
		// Cancelable, so back can close the wait dialog, but it stays in dlgList until the next
		// cleanWait.
		ad.setCancelable(true);
		
		ad.show();
		View v = LayoutInflater.from(this).inflate(R.layout.alert_wait, null);
		ImageView iv_wait = (ImageView) v.findViewById(R.id.iv_wait);
		// A 133 by 133 image on the 640 by 1136 reference, animated by anim_loading.
		mfi.addImg(iv_wait, mfi.getScaleSize(133, 640, sw), mfi.getScaleSize(133, 1136, sh));
		Animation aa = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
		iv_wait.startAnimation(aa);
		
		dlgList.add(ad);
		ad.setContentView(v);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The transition has to follow startActivity directly to apply to this launch.
		overridePendingTransition(R.anim.in_left, R.anim.out_right);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		// The reverse pair plays when a screen closes, which covers ActivityList's back button.
		overridePendingTransition(R.anim.in_right, R.anim.out_left);
	}
}
