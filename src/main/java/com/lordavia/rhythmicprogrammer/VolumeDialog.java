/*
 * Shows a dialog with one SeekBar for setting drum volumes, in a mode chosen by the constructor.
 * Cell mode starts the slider at one cell's stored volume. When the slider is released, it sends
 * that value for the track and step through VolumeListener and repaints the single indicator view.
 * Grid mode starts at 50. On release, it sends the value for every cell of one track whose stored
 * volume is not negative, then repaints the matching views in beatViews. Each repaint picks a
 * drawable from the volume band and from whether the step falls in an even or odd group of four.
 */
package com.lordavia.rhythmicprogrammer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;

//一个自定义的Dialog，用于调整鼓点的音量
public class VolumeDialog extends Dialog {
    private SeekBar volumeSeekBar;//Dialog中音量调节条
    /**
     * Receives every volume change. It may be null, in which case only the backgrounds are
     * repainted.
     */
    VolumeListener player;//用于传递调节数据的接口

    /**
     * Indexed as [track][cell], where cell = row * columns + column. This class only reads it;
     * changes are sent to the listener instead of being written here.
     */
    private int[][] volumeGrid;
    private View indicatorView;//要调整音量的格子View
    /**
     * Only the grid-mode constructor sets this, so it stays null in cell mode.
     */
    private TextView[] beatViews;//所有鼓点的View
    private int trackIndex;
    private int stepIndex;
    private int zoomLevel;//每行列数为16 - zoomLevel * 4
    /**
     * Counts the display rows in grid mode. Each row holds 16 - 4 * zoomLevel cells of the track,
     * so the track spans rowCount times that many entries of volumeGrid[trackIndex].
     */
    private int rowCount;//行数

    public interface VolumeListener {
        void applyVolume(int volume, int trackIndex, int stepIndex);
    }

    /**
     * Cell mode with the default dialog style, acting on volumeGrid[trackIndex][stepIndex] and on
     * indicatorView.
     */
    public VolumeDialog(Context context, VolumeListener player, View indicatorView, int trackIndex, int stepIndex, int[][] volumeGrid) {
        this(context, R.style.default_dialog, player, indicatorView, trackIndex, stepIndex, volumeGrid);
    }

    /**
     * Grid mode with the default dialog style, acting on every cell of trackIndex whose volume is
     * not negative.
     */
    public VolumeDialog(Context context, VolumeListener player, int[][] volumeGrid, int trackIndex, int rowCount, int zoomLevel, TextView[] beatViews) {
        this(context, R.style.default_dialog, player, volumeGrid, trackIndex, rowCount, zoomLevel, beatViews);
    }

    public VolumeDialog(Context context, @StyleRes int themeResId, VolumeListener player, View indicatorView, int trackIndex, int stepIndex, int[][] volumeGrid) {
        super(context, themeResId);
        this.indicatorView = indicatorView;
        this.player = player;
        this.trackIndex = trackIndex;//将trackIndex、stepIndex、indicatorView和volumeGrid传进去以便重新设定音量
        this.stepIndex = stepIndex;
        this.volumeGrid = volumeGrid;
        setupCellDialog();//在Dialog中创建SeekBar，并设置Listener实现松开时改变音量
    }

    public VolumeDialog(Context context, @StyleRes int themeResId, VolumeListener player, int[][] volumeGrid, int trackIndex, int rowCount, int zoomLevel, TextView[] beatViews) {
        super(context, themeResId);
        this.volumeGrid = volumeGrid;
        this.player = player;
        this.trackIndex = trackIndex;
        this.rowCount = rowCount;
        this.zoomLevel = zoomLevel;
        this.beatViews = beatViews;
        setupGridDialog();
    }

    //为单个格子创建SeekBar。并可通过VolumeListener接口调节音量。
    private void setupCellDialog() {
        //点击Dialog外部时使其消失
        setCanceledOnTouchOutside(true);
        // Both modes inflate the same layout and differ only in the listener attached to sbVolume.
        setContentView(R.layout.dialog_set_volume_layout);

        // The slider starts at the cell's stored volume, so releasing it without moving resends
        // the same value.
        Integer volume = volumeGrid[trackIndex][stepIndex];
        volumeSeekBar = findViewById(R.id.sbVolume);

        if (volume != 0) {
            volumeSeekBar.setProgress(volume);//SeekBar初始位置为该点当前的音量
        } else {
            volumeSeekBar.setProgress(0);
        }

        //拖动时将格子设为按下状态，松开后按音量大小重新设置格子的背景
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The cell looks pressed only while the thumb is held; onStopTrackingTouch clears
                // this.
                indicatorView.setPressed(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                indicatorView.setPressed(false);
                if (player != null) {
                    // The listener gets the new volume first; the code below only changes how this
                    // one view looks.
                    player.applyVolume(seekBar.getProgress(), trackIndex, stepIndex);
                }
                int progress = seekBar.getProgress();

                // Backgrounds follow volume bands: 1–30 is level 1, 31–60 is level 2, 61 and up is
                // level 3, and 0 gets the empty cell look. Steps in even groups of four (0–3,
                // 8–11, …) get the bg variants, and odd groups (4–7, 12–15, …) get the plain ones.
                // For example, step 5 at volume 45 gets drum_click_2.
                if (progress > 0 && progress <= 30)
                    if (stepIndex / 4 == 0 || stepIndex / 4 % 2 == 0)
                        indicatorView.setBackgroundResource(R.drawable.drum_click_bg1);
                    else
                        indicatorView.setBackgroundResource(R.drawable.drum_click_1);

                else if (progress > 30 && progress <= 60)
                    if (stepIndex / 4 == 0 || stepIndex / 4 % 2 == 0)
                        indicatorView.setBackgroundResource(R.drawable.drum_click_bg2);
                    else indicatorView.setBackgroundResource(R.drawable.drum_click_2);

                else if (progress >= 60)
                    if (stepIndex / 4 == 0 || stepIndex / 4 % 2 == 0)
                        indicatorView.setBackgroundResource(R.drawable.drum_click_bg3);
                    else
                        indicatorView.setBackgroundResource(R.drawable.drum_click_3);

                else
                if (stepIndex / 4 == 0 || stepIndex / 4 % 2 == 0)
                    indicatorView.setBackgroundResource(R.drawable.drum_bg1);
                else indicatorView.setBackgroundResource(R.drawable.drum_bg2);
            }
        });
    }

    //为整个轨道创建SeekBar。并通过VolumeListener接口调节该轨道所有鼓点的音量。
    private void setupRowDialog() {
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_set_volume_layout);
        volumeSeekBar = findViewById(R.id.sbVolume);

        volumeSeekBar.setProgress(0);//初始为0
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (int i = 0; i < beatViews.length - 1; i++)
                    beatViews[i].setPressed(false);

                if (player != null) {
                    for (int i = 0; i < rowCount; i++)
                        for (int j = 0; j <= 15 - zoomLevel * 4; j++)
                            player.applyVolume(seekBar.getProgress(), trackIndex, (16 - zoomLevel * 4) * i + j);   //遍历该行所有的列
                }

                //下面相当于给beatViews换个背景而已，和setupCellDialog中一样
                int tmp;
                tmp = 16 * trackIndex;

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < 16 - zoomLevel * 4; j++) {
                        int d = (16 - zoomLevel * 4) * i + j;

                        int progress = seekBar.getProgress();

                        if (progress > 0 && progress <= 30)
                            if (d / 4 == 0 || d / 4 % 2 == 0) {
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_bg1);
                            } else
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_1);
                        else if (progress > 30 && progress <= 60)
                            if (d / 4 == 0 || d / 4 % 2 == 0) {
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_bg2);
                            } else
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_2);
                        else if (progress >= 60)
                            if (d / 4 == 0 || d / 4 % 2 == 0) {
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_bg3);
                            } else
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_3);
                        else if (d / 4 == 0 || d / 4 % 2 == 0) {
                            beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_bg1);
                        } else
                            beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_bg2);
                        tmp++;
                        if (j == 15 - zoomLevel * 4) {
                            tmp += 16 * zoomLevel - 16;
                        }
                    }
                }
            }
        });
    }

    //为整个轨道创建SeekBar。并通过VolumeListener接口调节该轨道中已有鼓点的音量。
    private void setupGridDialog() {
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_set_volume_layout);
        volumeSeekBar = findViewById(R.id.sbVolume);

        // Starts at 50 whatever the stored volumes are, because one slider covers many cells.
        volumeSeekBar.setProgress(50);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read once here. The loop below may raise it from 0 to 1, and the raised value is
                // also used for the repaint.
                int p = seekBar.getProgress();

                if (player != null) {
                    // Walks rowCount rows of 16 - 4 * zoomLevel columns, where cell = columns *
                    // row + column. At zoomLevel 1, row 2 column 5 is cell 29.
                    for (int i = 0; i < rowCount; i++) {    //遍历所有行
                        for (int j = 0; j <= 15 - zoomLevel * 4; j++) {         //遍历每行所有列
                            // Negative cells are skipped both here and in the repaint loop, so
                            // they keep their volume and their background.
                            if (volumeGrid[trackIndex][(16 - zoomLevel * 4) * i + j] >= 0) {     //只调整音量不小于0的格子
                                // A slider at 0 applies volume 1 to each qualifying cell, so grid
                                // mode never sends 0. This only happens when player is non-null
                                // and some cell qualifies; otherwise p stays 0 and the repaint
                                // uses the empty look.
                                if (p == 0) p = 1;
                                player.applyVolume(p, trackIndex, (16 - zoomLevel * 4) * i + j);
                            }
                        }
                    }
                }

                //下面相当于给beatViews换个背景而已，和setupRowDialog中的一样
                int tmp;
                // tmp starts at 16 * trackIndex and counts up by one per column. At the end of
                // each row it moves by 16 * zoomLevel - 16, so the index below is
                // (12 * columns) * i + columns * trackIndex + j at every zoom level.
                tmp = 16 * trackIndex;

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < 16 - zoomLevel * 4; j++) {
                        // d is the same cell index the listener loop used, and its group of four
                        // picks the bg or plain variant.
                        int d = (16 - zoomLevel * 4) * i + j;
                        if (volumeGrid[trackIndex][d] >= 0) {
                            if (p > 0 && p <= 30)
                                if (d / 4 == 0 || d / 4 % 2 == 0) {
                                    // At zoomLevel 1 (12 columns), track 2, row 1, column 3 gives
                                    // tmp = 32 + 12 + 3 = 47. The index is then 144 + 47 - 8 - 12
                                    // = 171, which equals 12 * 12 * 1 + 12 * 2 + 3.
                                    beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_bg1);
                                } else
                                    beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_1);
                            else if (p > 30 && p <= 60)
                                if (d / 4 == 0 || d / 4 % 2 == 0) {
                                    beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_bg2);
                                } else
                                    beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_2);
                            else if (p >= 60)
                                if (d / 4 == 0 || d / 4 % 2 == 0) {
                                    beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_bg3);
                                } else
                                    beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_click_3);
                            else if (d / 4 == 0 || d / 4 % 2 == 0) {
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_bg1);
                            } else
                                beatViews[(192 - 48 * zoomLevel) * i + tmp - 4 * zoomLevel * trackIndex - 12 * i * zoomLevel].setBackgroundResource(R.drawable.drum_bg2);
                        }
                        // tmp advances for every column, including skipped negative cells, so each
                        // index stays tied to its position.
                        tmp++;
                        if (j == 15 - zoomLevel * 4) {
                            // This adjustment is -16 at zoomLevel 0 and 0 at zoomLevel 1; the
                            // other terms of the index formula cancel it out.
                            tmp += 16 * zoomLevel - 16;
                        }
                    }
                }
            }
        });
    }
}
