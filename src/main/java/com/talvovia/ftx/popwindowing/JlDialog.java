/*
 * Opens a full-screen dialog holding a back image and a WebView that loads the prize-list page for
 * an event. The page address carries the base post string, event id, rid and user id joined by "*"
 * in the minfo query parameter. Links tapped in the page keep loading in the same WebView, and
 * tapping the back image or cancelling closes the dialog.
 */
package com.talvovia.ftx.popwindowing;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.MinfoImg;
import com.talvovia.ftx.utils.MinfoUtils;

public class JlDialog {
    public void showDialog(Context context,final MinfoImg mfi,MinfoUtils mfu, int sw, int sh , String eventid,String rid) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alert = builder.create();  
        alert.setCancelable(true);
        alert.getWindow().setWindowAnimations(R.style.share_popup_style);
        alert.show();
        
        // Size is applied after show() so the window takes the screen width and height from
        // CommonTools instead of the size it gets when shown.
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.width = CommonTools.getScreenWidth(context);
        params.height =  CommonTools.getScreentHeight(context);  
        alert.getWindow().setAttributes(params);
        View v=LayoutInflater.from(context).inflate(R.layout.alert_jl,null);
        
        TextView tv_tit=(TextView) v.findViewById(R.id.tv_tit);
        tv_tit.setText("奖励");
        
        ImageView btn_back = (ImageView) v.findViewById(R.id.iv_back);
        // The back image's size comes from mfi.getScaleSize, using the passed sw and sh.
        mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61,1136, sh));
        btn_back.setImageDrawable(context.getResources().getDrawable(R.drawable.b_back));
        btn_back.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }});
        
        WebView webView = (WebView) v.findViewById(R.id.activity_webview);
      //设置webview可以与js交互
        webView.getSettings().setJavaScriptEnabled(true);
        // The page is fetched from the network on every load, with JavaScript and DOM storage
        // enabled for the page's scripts.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // For example, a base string b, eventid 7, rid 3 and user id 9 give minfo=b*7*3*9.
        String url="http://app.share-host.example/one/PrizeList.php?minfo="+mfu.getBasePostStr() + "*" + eventid+ "*" +rid+"*"+mfu.getUserid();
        webView.loadUrl(url);
        
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        
        LogUtils.d("奖励地址===" + "http://app.share-host.example/one/PrizeList.php?minfo="+mfu.getBasePostStr() + "*" + eventid+ "*" +rid+"*"+mfu.getUserid());
        
        // The content is replaced after show() so the inflated layout takes the place of the
        // default alert content.
        alert.setContentView(v);
    }
}
