/*
 * Settings screen with four on/off switches stored in the private SharedPreferences file SpFTX,
 * plus the app version and a row that opens WeiBoguanzhu. initView reads the keys voice, shake,
 * cast and game, each defaulting to true, draws every switch icon from its value and registers the
 * click listeners. onClick flips the tapped switch, swaps its icon and commits just that key at
 * once. The in-memory flags and the stored keys are kept in step only through these two methods.
 */
package com.talvovia.ftx;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Settings extends BaseAct implements View.OnClickListener {
    private Handler handler;
    private SharedPreferences sp;
    private ImageView btn_back, btn_sub, iv_voice, iv_wave, iv_zr,
            iv_ss;
    private RelativeLayout rl_gzwb, layout_voice, layout_wave, layout_zr,
            layout_ss;
    /**
     * Mirror the stored keys voice, shake, cast and game, in that order; they are read once in
     * initView and then changed only by onClick.
     */
    private boolean isVoice, isShake, isCast, isGame;
    private EditText et_ly;
    private String lyStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.act_settings);
        // Other screens that open SpFTX by the same name see the values written here.
        sp = getSharedPreferences("SpFTX", MODE_PRIVATE);
        // A missing key reads as true, so on first run all four switches show as on.
        isVoice = sp.getBoolean("voice", true);
        isShake = sp.getBoolean("shake", true);
        isCast = sp.getBoolean("cast", true);
        isGame = sp.getBoolean("game", true);

        btn_back = (ImageView) findViewById(R.id.iv_back);
        mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),mfi.getScaleSize(61, 1136, sh));
        btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
        TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
        tv_tit.setText("设置");
        rl_gzwb = (RelativeLayout) findViewById(R.id.rl_gzwb);
        layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
        layout_wave = (RelativeLayout) findViewById(R.id.layout_wave);
        layout_zr = (RelativeLayout) findViewById(R.id.layout_zr);
        layout_ss = (RelativeLayout) findViewById(R.id.layout_ss);

        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_wave = (ImageView) findViewById(R.id.iv_wave);
        iv_zr = (ImageView) findViewById(R.id.iv_zr);
        iv_ss = (ImageView) findViewById(R.id.iv_ss);
        // The four icons share one size, given against the 640 by 1136 reference with sw and sh.
        mfi.addImg(iv_voice, mfi.getScaleSize(77, 640, sw),mfi.getScaleSize(40, 1136, sh));
        mfi.addImg(iv_wave, mfi.getScaleSize(77, 640, sw),mfi.getScaleSize(40, 1136, sh));
        mfi.addImg(iv_zr, mfi.getScaleSize(77, 640, sw),mfi.getScaleSize(40, 1136, sh));
        mfi.addImg(iv_ss, mfi.getScaleSize(77, 640, sw),mfi.getScaleSize(40, 1136, sh));
        // Each icon is chosen from its stored value, so the screen opens showing what was last
        // committed.
        if (isVoice) {
            iv_voice.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_on));
        } else {
            iv_voice.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_off));
        }
        if (isShake) {
            iv_wave.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_on));
        } else {
            iv_wave.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_off));
        }
        if (isCast) {
            iv_zr.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_on));
        } else {
            iv_zr.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_off));
        }
        if (isGame) {
            iv_ss.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_on));
        } else {
            iv_ss.setImageDrawable(con.getResources().getDrawable(
                    R.drawable.btn_off));
        }

        btn_back.setOnClickListener(this);
        rl_gzwb.setOnClickListener(this);
        layout_voice.setOnClickListener(this);
        layout_wave.setOnClickListener(this);
        layout_zr.setOnClickListener(this);
        layout_ss.setOnClickListener(this);

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // Looks up this app's own package; if that fails, the label keeps its layout text and the
        // screen still opens.
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // 获取当前应用包的信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            int vCode = packInfo.versionCode;
            tv_version.setText("版本：" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs; each toggle branch flips its flag, swaps the icon, then
        // stores the new value.
        if (v.equals(btn_back)) {
            finish();
        }
        if (v.equals(rl_gzwb)) {
            // Opens WeiBoguanzhu with no extras.
            mfu.intentPage(WeiBoguanzhu.class, null, act);
        }
        
        // E.g. with voice on, a tap sets isVoice false, shows btn_off and stores false under
        // voice; a second tap reverses all three.
        if (v.equals(layout_voice)) {
            if (isVoice) {
                isVoice = false;
                iv_voice.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_off));
            } else {
                isVoice = true;
                iv_voice.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_on));
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("voice", isVoice);
            // commit writes synchronously, so the new value is stored even if the screen is left
            // right after the tap.
            editor.commit();
        }
        if (v.equals(layout_wave)) {
            // Same pattern as voice, stored under shake.
            if (isShake) {
                isShake = false;
                iv_wave.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_off));
            } else {
                isShake = true;
                iv_wave.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_on));
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("shake", isShake);
            editor.commit();
        }
        if (v.equals(layout_zr)) {
            // Same pattern, stored under cast.
            if (isCast) {
                isCast = false;
                iv_zr.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_off));
            } else {
                isCast = true;
                iv_zr.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_on));
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("cast", isCast);
            editor.commit();
        }
        if (v.equals(layout_ss)) {
            // Same pattern, stored under game.
            if (isGame) {
                isGame = false;
                iv_ss.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_off));
            } else {
                isGame = true;
                iv_ss.setImageDrawable(con.getResources().getDrawable(
                        R.drawable.btn_on));
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("game", isGame);
            editor.commit();
        }

    }
    
}
