/*
 * Sends a feedback message typed by the user to the server. Tapping submit trims the text and, if
 * it is non-empty, posts it with the base fields and user id through HttpHelper.messageAdd; the
 * callback maps the returned errorcode to a toast or dialog, and on 0 clears both the field and
 * the stored text. Tapping the rl_jpyc area hides the soft keyboard.
 */
package com.talvovia.ftx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.popwindowing.AlertMyDialog;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.JsonHelpers;
import com.talvovia.ftx.utils.ToastUtil;

public class Tickling extends BaseAct implements OnClickListener {
	private Handler handler;
	private EditText et_ly;
	private ImageView btn_back, btn_sub;
	private RelativeLayout layout_voice, layout_ss, layout_zr, layout_wave;
	private ImageView iv_voice, iv_ss, iv_zr, iv_wave;
	private SharedPreferences sp;
	private boolean isVoice, isShake, isCast, isGame;
	/**
	 * Holds the trimmed text between the submit click and the request; reset to empty after a
	 * successful send.
	 */
	private String lyStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Wired after initView because the view only exists once setContentView has run.
		findViewById(R.id.rl_jpyc).setOnClickListener(this);
	}

	private void reqLiuYan() {
		if (mfu.isOnLine(act)) {
			showWait();
			// The body joins the base fields, the user id and the message text with '*'
			// separators.
			String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + lyStr;
			HttpHelper.getInstance().messageAdd(postStr, new RequestCallBack() {
				@Override
				public void onFailure(HttpException error, String observable) {
					// Both callbacks call cleanWait first, so the wait indicator shown before the
					// request is dismissed on failure and on success.
					cleanWait();
					ToastUtil.showToast(getApplicationContext(),
							"服务器繁忙，请稍后重试");
				}

				@Override
				public void onSuccess(ResponseInfo responseInfo) {
					cleanWait();
					if (responseInfo.result != null) {

						// The code is read as a string, and the comparisons use "0".equals(...)
						// form, so a null code falls through to the generic error toast.
						String errorcode = JsonHelpers.getStateCode(
								responseInfo.result + "", "errorcode");

						LogUtils.i("留言反馈：" + errorcode);
						if ("0".equals(errorcode)) {
							// Clearing both the field and lyStr stops the same text from being
							// sent again.
							et_ly.setText("");
							lyStr = "";
							toToast("留言已提交，谢谢您的反馈信息");
						} else if ("7".equals(errorcode)) {
							toToast("留言内容包含敏感词");
						} else if ("81".equals(errorcode)) {
							ToastUtil.showToast(getApplicationContext(),
									"验证码已使用过");
						} else if ("82".equals(errorcode)) {
							ToastUtil.showToast(getApplicationContext(),
									"验证码已过期");
						} else if ("88".equals(errorcode)) {
							ToastUtil.showToast(getApplicationContext(),
									"兑换成功");
							// Code 88 shows both a toast and an AlertMyDialog.
							new AlertMyDialog(Tickling.this, "兑换成功");
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"服务器繁忙，请稍后重试");
						}
					} else

					{
						ToastUtil.showToast(getApplicationContext(),
								"服务器繁忙，请稍后重试");
					}
				}
			});
		} else
			Toast.makeText(con, "请检查您的网络", Toast.LENGTH_LONG).show();
	}

	private void initView() {
		setContentView(R.layout.act_setting);
		sp = getSharedPreferences("SpFTX", MODE_PRIVATE);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView title = (TextView) findViewById(R.id.tv_tit);
		title.setText("反馈");

		et_ly = (EditText) findViewById(R.id.et_ly);
		// Splits the width left beside the submit button between the two bottom images, e.g. sw
		// 640 with the button at 228 px and 50dp at 100 px gives 156 each.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));

		btn_back.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.equals(btn_back)) {
			finish();
		}
		if (v.equals(btn_sub)) {
			// Trimming makes whitespace-only input count as empty, which triggers the prompt
			// instead of a request.
			lyStr = et_ly.getText().toString().trim();
			if (lyStr.length() > 0) {
				reqLiuYan();
			} else {
				toToast("请填写留言内容");
			}
		}

		// Runs for every click after the ifs above; only the rl_jpyc area matches, and it hides
		// the keyboard for that view's window.
		switch (v.getId()) {
		case R.id.rl_jpyc:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		default:
			break;
		}
	}
}
