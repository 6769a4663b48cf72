/*
 * Shows a centred, dimming popup that counts down, to the second, to either the end of the current
 * transfer window or the start of the next one. The constructor first picks the target time with
 * jiSuan, then inflates the view and chooses the heading from that choice. showPop displays the
 * popup and starts a one-second Timer whose task posts to a Handler, which recomputes days, hours,
 * minutes and seconds and writes them to the four TextViews. Dismissal cancels the timer and task
 * and restores the window alpha.
 */
package com.talvovia.ftx.popwindowing;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.CommonTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 转会期时间弹窗
 */
public class TimePop extends PopupWindow implements PopupWindow.OnDismissListener {
	private Activity context;
	private TextView time_d;//天
	private TextView time_h;//时
	private TextView time_m;//分
	private TextView time_s;//秒
	private String ntime;//下次转会期时间
	private String etime;//转会结束时间
	/**
	 * Initialisers run before the constructor body, so this starts null; jiSuan assigns the real
	 * target.
	 */
	private String time=etime;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's background thread, so it only signals the handler instead of touching
	 * views.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Bound to the Looper of the thread that builds the popup, which is where the TextView updates
	 * must happen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				WindowManager.LayoutParams wl = context.getWindow().getAttributes();
				// Re-applies the dimming on every tick while the popup is open.
				wl.alpha = 0.5f;
				context.getWindow().setAttributes(wl);
				Date d1 = df.parse(time);
				// Formatting and reparsing now drops milliseconds, so the difference is whole
				// seconds.
				Date d2 = df.parse(df.format(new Date()));
				long d = 0;
				// Uses the absolute gap, so after the target passes the numbers count up rather
				// than going negative.
				if (d1.getTime() < d2.getTime()) {
					d = d2.getTime() - d1.getTime();
				} else {
					d = d1.getTime() - d2.getTime();
				}

				// Splits the gap into units; e.g. 90061000 ms gives 1 day, 25-24 = 1 hour,
				// 1501-1440-60 = 1 minute, 90061-86400-3600-60 = 1 second.
				long day = d / (1000 * 60 * 60 * 24);
				long hour = (d / (60 * 60 * 1000) - day * 24);
				long min = ((d / (60 * 1000)) - day * 24 * 60 - hour * 60);
				long s = (d / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min
						* 60);
				time_d.setText(day + "");
				time_h.setText(hour + "");
				time_m.setText(min + "");
				time_s.setText(s + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	public TimePop(Activity context,String etime,String ntime) {
		this.context = context;
		this.etime=etime;
		this.ntime=ntime;
		inits();
		// Must precede the heading choice and title_time text below, which both read time.
		jiSuan();
		View contentview = context.getLayoutInflater().inflate(R.layout.alert_time1, null);

		TextView title_time = (TextView) contentview.findViewById(R.id.title_time);
		TextView tv_title = (TextView) contentview.findViewById(R.id.tv_title);
		LogUtils.i("time:"+time+" ntime:"+ntime);
		// If etime and ntime are the same string, this shows the next-window heading.
		if(time.equals(ntime))
		{
			tv_title.setText("距下一轮转会期开始时间");
		}else
		{
			tv_title.setText("距本轮转会期结束时间");
		}
		time_d = (TextView) contentview.findViewById(R.id.time_d);
		time_h = (TextView) contentview.findViewById(R.id.time_h);
		time_m = (TextView) contentview.findViewById(R.id.time_m);
		time_s = (TextView) contentview.findViewById(R.id.time_s);
		TextView tv_ok=(TextView) contentview.findViewById(R.id.tv_ok);
		title_time.setText(time);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(contentview);
	}

	public void showPop(View v) {
		setOnDismissListener(this);
		setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(CommonTools.getScreenWidth(context)-CommonTools.dip2px(context, 50));
		showAtLocation(v, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
		params.alpha = 0.5f;
		context.getWindow().setAttributes(params);
		showAsDropDown(v);
		// The first tick fires at once, so the digits fill immediately, then every 1000 ms.
		timer.schedule(task, 0, 1000);
	}
	//判断显示哪个时间
	private void jiSuan(){
		// Chooses etime while it is still later than now (window open), otherwise ntime; a parse
		// failure leaves time unset.
		try {
			String date=df.format(new Date());//当前时间
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(df.parse(etime));//转会结束时间
			c2.setTime(df.parse(date));
			LogUtils.i("时间====****"+etime+date+ntime);
			int r=c1.compareTo(c2);
			if(r>0){
				time=etime;
			}else{
				time=ntime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void inits() {
		setFocusable(true);
		setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为透明

		ColorDrawable dw = new ColorDrawable(0X00FFFFFF);
		setBackgroundDrawable(dw);
		this.update();
	}

	@Override
	public void onDismiss() {
		// Fields are nulled after cancelling so the checks make a second dismissal harmless.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
		params.alpha = 1f;
		context.getWindow().setAttributes(params);
	}

}
