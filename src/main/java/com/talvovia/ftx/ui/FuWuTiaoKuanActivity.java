/*
 * Shows a single help entry. onCreate sets up the back button and title, shows the wait indicator
 * and asks HttpHelper for the help list. callBack later fills the name and text views from that
 * list. Only the entry at index 5 is used, so the reply must hold at least six entries.
 */
package com.talvovia.ftx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.JsonHelpers;

import java.util.List;
import java.util.Map;

public class FuWuTiaoKuanActivity extends BaseAct implements View.OnClickListener{
	@ViewInject(R.id.tv_name)
	private TextView tv_name;//标题
	@ViewInject(R.id.tv_text)
	private TextView tv_text;//帮助信息
	
	private ImageView btn_back;
	
	private List<Map<String, Object>>list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_item);
		ViewUtils.inject(this);
		initViews();
		showWait();
		HttpHelper.getInstance().getHelpDatiles(mfu.getBasePostStr(),callBack);
	}
	
	private void initViews(){
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		((TextView) findViewById(R.id.tv_tit)).setText("帮助");
		
		btn_back.setOnClickListener(this);
	}
	
	private RequestCallBack callBack = new RequestCallBack() {

		@Override
		public void onFailure(HttpException error, String msg) {
			cleanWait();
			toToast("服务器繁忙，请稍后重试");
		}

		@Override
		public void onSuccess(ResponseInfo responseInfo) {
			cleanWait();
			// Appending "" turns a null result into the text "null", so only an empty body reaches
			// the else branch.
			String str = responseInfo.result + "";
			if (!TextUtils.isEmpty(str)) {
				String errorcode = JsonHelpers.getStateCode(str, "errorcode");
				// An errorcode other than "0" or "1" leaves the views empty and shows no message.
				if ("0".equals(errorcode)) {
					String data = JsonHelpers.getStateCode(str, "data");
					// Each array element becomes a map holding only the rulename and intro keys.
					list = JsonHelpers.jsonArraytoList(data, new String[] {  "rulename" ,"intro"});
					Log.i("帮助信息5====",list.get(5)+"");
					// get(5) is the sixth entry, and a missing key shows as "null" because of the
					// concatenation.
					String name = list.get(5).get("rulename")+"";
					String text = list.get(5).get("intro")+"";
					tv_name.setText(name);
					tv_text.setText(text);
				} else if ("1".equals(errorcode)) {
					toToast("暂无帮助说明，敬请期待");
				}

			} 
			else {
				toToast("服务器繁忙，请稍后重试");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
