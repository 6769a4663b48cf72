/*
 * Shows a screen-sized line chart of the numbers in ArrList.val_list inside a horizontal scroll
 * view, keeping the player id and origin from the launch extras so Back can reopen PlayerItem with
 * them.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.talvovia.ftx.utils.LineView;

import java.util.ArrayList;
import java.util.List;

public class PlayerLine extends BaseAct {
    private String from = "menu";
    private String playerid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Bundle b = this.getIntent().getExtras();
        this.playerid = b.getString("playerid");
        this.from = b.getString("from");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for every key leaves even Back unconsumed, so default handling still
        // runs after PlayerItem is opened.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle b = new Bundle();
            b.putString("from", this.from);
            b.putString("playerid", this.playerid);
            mfu.intentPage(PlayerItem.class, b, act);
        }
        return false;
    }

    private void initView() {
        setContentView(R.layout.act_player_line);

        HorizontalScrollView sv_main = (HorizontalScrollView) findViewById(R.id.sv_main);
        // Stretches the chart container to at least the viewport width when its content is
        // narrower.
        sv_main.setFillViewport(true);
        RelativeLayout layout_line = (RelativeLayout) findViewById(R.id.layout_line);
        LineView lv = new LineView(this);
        int sw = mfi.getScreenWidth();
        int sh = mfi.getScreenHeight();
        List<Float> val_list = new ArrayList<Float>();
        // Each entry's "val" text is parsed with Float.valueOf, which throws NumberFormatException
        // on non-numeric text.
        for (int i = 0; i < ArrList.val_list.size(); i++) {
            val_list.add(Float.valueOf(ArrList.val_list.get(i).get("val")));
        }
        lv.setVars(sw, sh, val_list);
        layout_line.addView(lv);
    }
}
