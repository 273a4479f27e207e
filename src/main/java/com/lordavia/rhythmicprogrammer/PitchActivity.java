/*
 * Lets the user adjust a pitch map and a BPM value passed in through the launching intent, then
 * returns them as the activity result. onCreate reads the extras "seekbarMap" and "bpm", fills a
 * horizontal list through PitchAdapter and positions a circular dial, and two tabs swap between
 * the list and the BPM panel. The buttons and reset change the BPM by moving the dial, whose
 * change listener writes both the label and the bpm field. Dial progress is always BPM minus 57.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.rhythmicprogrammer.adapter.PitchAdapter;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.util.HashMap;

public class PitchActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView pitchList;
    private ImageView backButton;

    private TextView page1Tab, page2Tab, bpmAddButton, bpmSubButton, resetButton, bpmValue;
    private CircleSeekBar seekBar;
    private RelativeLayout bpmView;
    /**
     * Last BPM reported by the dial listener, 100 until the dial reports a change; only the back
     * button in onClick sends it back as "bpm".
     */
    private int bpm = 100;
    /**
     * The same reference is handed to PitchAdapter and later put into the result intent.
     */
    private HashMap<Integer, Integer> seekBarMap;

    private void initPitchList() {
        seekBarMap = (HashMap<Integer, Integer>) getIntent().getSerializableExtra("seekbarMap");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pitchList.setLayoutManager(linearLayoutManager);
        PitchAdapter adapter = new PitchAdapter(this, seekBarMap);
        pitchList.setAdapter(adapter);
    }

    /**
     * Each return from the background opens SplashActivity with its resume action through
     * openResumeSplash.
     */
    @Override
    protected void onReturnToForeground() {
        super.onReturnToForeground();
        openResumeSplash();
    }

    /**
     * The system back key returns the map with RESULT_OK but adds no "bpm" extra, unlike the back
     * button handled in onClick.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent().putExtra("seekbarMap", seekBarMap);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = new Intent().putExtra("seekbarMap", seekBarMap).putExtra("bpm", bpm);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.bpm_add:
                // Reads the current BPM from the label and moves the dial one step up, for example
                // label 120 gives progress 64, which the listener shows as 121; the buttons never
                // step past 200.
                if (Integer.valueOf(bpmValue.getText().toString()) < 200) {
                    seekBar.setCurProcess(Integer.valueOf(bpmValue.getText().toString()) + 1 - 57);
                }
                break;
            case R.id.bpm_sub:
                // Stops at 57, which is dial progress 0, so a step down never asks for negative
                // progress; for example 58 becomes progress 0 and is shown as 57.
                if (Integer.valueOf(bpmValue.getText().toString()) > 57) {
                    seekBar.setCurProcess(Integer.valueOf(bpmValue.getText().toString()) - 1 - 57);
                }
                break;
            case R.id.page1:
                page1Tab.setSelected(true);
                page2Tab.setSelected(false);
                bpmView.setVisibility(View.GONE);
                pitchList.setVisibility(View.VISIBLE);
                break;
            case R.id.page2:
                page1Tab.setSelected(false);
                page2Tab.setSelected(true);
                bpmView.setVisibility(View.VISIBLE);
                pitchList.setVisibility(View.GONE);
                break;
            case R.id.reset:
                // Progress 43 corresponds to 100 under the minus-57 offset.
                bpmValue.setText("100");
                seekBar.setCurProcess(100 - 57);
                break;
        }
    }


    //activity创建回调方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pitch);
        //申明变量映射
        pitchList = (RecyclerView) findViewById(R.id.pitch_list);
        backButton = (ImageView) findViewById(R.id.back);
        page1Tab = (TextView) findViewById(R.id.page1);
        page2Tab = (TextView) findViewById(R.id.page2);
        seekBar = (CircleSeekBar) findViewById(R.id.btm_seekbar);
        bpmValue = (TextView) findViewById(R.id.bpm_value);
        bpmAddButton = (TextView) findViewById(R.id.bpm_add);
        bpmSubButton = (TextView) findViewById(R.id.bpm_sub);
        resetButton = (TextView) findViewById(R.id.reset);
        bpmView = (RelativeLayout) findViewById(R.id.bpm_view);
        page1Tab.setSelected(true);
        //显示列表
        initPitchList();
        //点击事件监听器
        backButton.setOnClickListener(this);
        page1Tab.setOnClickListener(this);
        page2Tab.setOnClickListener(this);
        bpmAddButton.setOnClickListener(this);
        bpmSubButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        //监听bpm拖动改变
        bpmValue.setText(getIntent().getIntExtra("bpm", 100) + "");
        seekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar circleSeekBar, int curValue) {
                // Converts dial progress back to BPM by adding 57, so progress 0 shows 57 and
                // progress 143 shows 200.
                bpmValue.setText((curValue + 57) + "");
                bpm = curValue + 57;
            }
        });
        // The label was already set from the same extra, so it shows the incoming BPM before any
        // dial callback; the progress is that value minus 57, for example 100 becomes 43.
        seekBar.setCurProcess(getIntent().getIntExtra("bpm", 100) - 57);


    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);

    }


    public void openResumeSplash() {
        Intent open = new Intent(this, SplashActivity.class);
        open.setAction(SplashActivity.ACTION_RESUME);
        startActivity(open);
    }

}
