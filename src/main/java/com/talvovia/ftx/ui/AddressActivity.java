/*
 * Screen for viewing and editing the user's delivery address. On open it fetches the stored
 * address and fills the name, address and phone fields from the first record of the response. The
 * right header button clears the fields. The submit button, once all three fields are non-empty,
 * sends them to the server and closes the screen on success. Both requests build a '*'-separated
 * post string on top of mfu.getBasePostStr() and show a wait indicator until the callback arrives.
 */
package com.talvovia.ftx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.JsonHelpers;

import java.util.List;
import java.util.Map;

public class AddressActivity extends BaseAct {

	@ViewInject(R.id.et_name)
	private EditText et_name;

	@ViewInject(R.id.et_address)
	private EditText et_address;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	/**
	 * Parsed address records from the last fetch; only the first entry is ever read.
	 */
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void initData() {
		showWait();
		// The post string is base*userid.
		String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
		HttpHelper.getInstance().getAddress(postStr, new RequestCallBack() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				cleanWait();
				toToast("服务器繁忙，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo arg0) {
				cleanWait();
				Log.i("收货地址", arg0.result+"");
				Object obj = arg0.result;
				if(obj!=null){
					String errorcode = JsonHelpers.getStateCode(obj + "", "errorcode");
					// An errorcode of "0" means an address is on file; any other value is shown as
					// no address filled in yet.
					if("0".equals(errorcode)){
						String data = JsonHelpers.getStateCode(obj + "", "data");
						list = JsonHelpers.jsonArraytoList(data, 
								new String[]{"userid","address","mobile","name"});
						// The fields are filled from the first record only.
						et_address.setText(list.get(0).get("address")+"");
						et_name.setText(list.get(0).get("name")+"");
						et_phone.setText(list.get(0).get("mobile")+"");
						
					}else{
						toToast("您尚未填写收货地址信息");
					}
				}else{
					toToast("服务器繁忙，请稍后再试");
				}
			}
		});
	}

	private void initViews() {
		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("我的信息");

		ImageView iv_rbtn = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(iv_rbtn, mfi.getScaleSize(104, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		iv_rbtn.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_img_change));
		// Clears the three fields on screen only; nothing is sent until submit.
		iv_rbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_address.setText("");
				et_name.setText("");
				et_phone.setText("");
			}
		});

		// Takes the screen width left after the scaled submit button and a 50dp margin, and splits
		// it equally between the two side images beside the button.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con,
				50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		ImageView btn_out = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_out, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_out.setImageDrawable(con.getResources().getDrawable(
				R.drawable.b_sub));
	}

	/**
	 * Bound to the submit button by xUtils injection; no request is made until all three fields
	 * contain text.
	 */
	@OnClick({ R.id.iv_sub })
	public void okOnClick(View view) {
		if(TextUtils.isEmpty(et_address.getText()+"")||TextUtils.isEmpty(et_name.getText()+"")||
				TextUtils.isEmpty(et_phone.getText()+"")){
			toToast("请确认填写完整的信息");
		}else{
			changeAddress();
		}
	}

	private void changeAddress() {
		showWait();
		// The post string is base*userid*5*phone*name*address, in that order, with the literal 5
		// as the field after userid.
		String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + "5" + 
				"*" + et_phone.getText() + "*" + et_name.getText() + "*" + et_address.getText();
		HttpHelper.getInstance().setAddress(postStr, new RequestCallBack() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				cleanWait();
				toToast("服务器繁忙，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo arg0) {
				cleanWait();
				Log.i("收货地址修改", arg0.result+"");
				Object obj = arg0.result;
				if(obj!=null){
					String errorcode = JsonHelpers.getStateCode(obj + "", "errorcode");
					if("0".equals(errorcode)){
						// Closes only after errorcode 0, so any failure keeps the form open for
						// correction.
						toToast("设置成功");
						finish();
					}else{
						// Codes 31 to 33 name the empty field; any other non-zero code leaves the
						// switch with no message shown.
						int flag = Integer.parseInt(errorcode);
						switch (flag) {
						case 31:
							toToast("设置失败，未填写手机号");
							break;
						case 32:
							toToast("设置失败，收货人为空");
							break;
						case 33:
							toToast("设置失败，详细地址为空");
							break;
						}
					}
				}else{
					toToast("服务器繁忙，请稍后再试");
				}
			}
		});
	}
}
