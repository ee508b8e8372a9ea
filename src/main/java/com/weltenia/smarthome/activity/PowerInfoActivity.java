/*
 * Reports a device's electricity use for the handle passed in the "handle" extra, read through the
 * kit's KitElecApi. It shows current power, total use, use since a start time and a line chart
 * with one point per month. onFindViews runs initData, which reads the info once and replaces
 * mList_time and mList_elec, and only then builds and draws the chart from those fields. Tapping
 * the period row asks for confirmation, and clear() then resets the counters through the same API
 * and refreshes the period texts.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.wukit.clibinterface.ClibElecDaysInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibElecItem;
import com.ixnezo.wukit.kitapis.KitElecApi;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PowerInfoActivity extends BaseActivity {
    private LineChart mChart;
    private TextView mPower_current, mPower_total, mPower_stage, mPower_stage_startime;
    private ClibElecInfo mElecInfo;
    private ActionBar mActionBar;
    private int mHandle;
    private LinearLayout mLinearlaout_stage;

    private List<String> mList_time = new ArrayList<>();
    private List<Integer> mList_elec = new ArrayList<>();

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_powerinfo);
        // getInt returns 0 when the extras hold no "handle" key.
        mHandle = getIntent().getExtras().getInt("handle");
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.elec_report);
        mPower_current = (TextView) findViewById(R.id.power_current);
        mPower_total = (TextView) findViewById(R.id.power_total);
        mPower_stage_startime = (TextView) findViewById(R.id.power_stage_startime);
        mPower_stage = (TextView) findViewById(R.id.power_stage);
        mLinearlaout_stage = (LinearLayout) findViewById(R.id.linearlaout_stage);

        mChart = (LineChart) findViewById(R.id.chart);

        mLinearlaout_stage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogClear();
            }
        });

        // initData must run first, because it assigns new lists to both fields and getLineData
        // reads whatever they hold when it is called. If the kit is not a KitElecApi or the info
        // is null, both lists stay empty and the chart has no points.
        initData();
        LineData mLineData = getLineData(mList_time, mList_elec);
        showChart(mChart, mLineData, Color.WHITE);
    }


    private void DialogClear() {
        // Not cancelable, so only the two buttons close it, and only the positive one clears.
        new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.clear_elec_data).setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clear();
            }
        }).create().show();
    }

    private void clear() {
        KitElecApi elecApi = (KitElecApi) GlobalApplication.getKit();
        // The info is read again, but only the start-time and period texts are updated; total,
        // current power and chart keep their earlier values. A null read leaves every text
        // unchanged.
        elecApi.elecClear(mHandle);
        mElecInfo = elecApi.elecGetInfo(mHandle);
        if (mElecInfo == null) {
            return;
        }
        ClibElecItem elecStage = mElecInfo.period_elec;
        // Multiplying by 1000L scales the stored time by 1000 in long arithmetic for TimeUtils, as
        // initData does for the same kind of value.
        long begin_time = elecStage.begin_time * 1000L;
        mPower_stage_startime.setText(getString(R.string.energy_date_duration, TimeUtils.getTime(begin_time, TimeUtils.DEFAULT_DATE_FORMAT)));
        mPower_stage.setText(elecStage.elec / 1000.0 + getString(R.string.degree));

    }


    /**
     * 显示折线值
     */
    private void showChart(LineChart lineChart, LineData lineData, int color) {
        lineChart.setDrawBorders(false);
        // 设置线表视图的描述文字
        lineChart.setDescription("");

        lineChart.setNoDataTextDescription("You need to provide data for the chart.");

        // 设置透明度
        lineChart.setAlpha(0.8f);

        YAxis axisLeft = lineChart.getAxisLeft();
        // 不显示网格线
        axisLeft.setDrawGridLines(false);
        // 设置网格为透明
        axisLeft.setGridColor(Color.TRANSPARENT);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 不显示
        xAxis.setDrawGridLines(false);

        YAxis axisRight = lineChart.getAxisRight();
        // 不显示
        axisRight.setDrawGridLines(false);

        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(0x70ffffff);
        // Touch, drag, scale and pinch are all turned off, so the chart only displays.
        lineChart.setTouchEnabled(false);

        // 禁止拖拽
        lineChart.setDragEnabled(false);
        // 禁止缩放
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setBackgroundColor(color);
        // The new data appears when invalidate is called at the end of this method.
        lineChart.setData(lineData);
        Legend mLegend = lineChart.getLegend();
        // 隐藏图例；显示类型可为 LINE CIRCLE SQUARE EMPTY
        // 线 圆 正方 空
        mLegend.setEnabled(false);
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.setFormSize(6f);
        mLegend.setTextColor(Color.WHITE);
        lineChart.invalidate();

    }

    /**
     * 获取折线数据
     */
    private LineData getLineData(List<String> mList_time, List<Integer> mList_elec) {
        // x轴的数据
        ArrayList<String> xValues = (ArrayList<String>) mList_time;
        // y轴的数据
        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < mList_elec.size(); i++) {
            // Each value is divided by 100 and truncated, so 1234 becomes 12 and 99 becomes 0. The
            // x index is the list position, which matches the month label at the same index.
            int value = (int) (mList_elec.get(i) / 100.0);
            yValues.add(new Entry(value, i));
        }
        // create a dataset and give it a type
        LineDataSet lineDataSet = new LineDataSet(yValues, "");
        // 折线宽度
        lineDataSet.setLineWidth(2f);
        // 折线的圆圈大小
        lineDataSet.setCircleSize(5f);
        // 显示折线圆圈
        lineDataSet.setDrawCircles(true);
        lineDataSet.setDrawValues(false);//去掉折现图上面的值
        lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        // 折线的颜色
        lineDataSet.setColor(Color.rgb(155, 192, 54));
        lineDataSet.setCircleColor(Color.rgb(246, 99, 21));

        // create a data object with the datasets
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet);

        // The label list was cast to ArrayList, which holds because both list fields are only ever
        // assigned ArrayList instances; labels and values must pair one to one.
        return new LineData(xValues, lineDataSets);
    }

    private void initData() {
        if (GlobalApplication.getKit() instanceof KitElecApi) {
            KitElecApi elecApi = (KitElecApi) GlobalApplication.getKit();
            mElecInfo = elecApi.elecGetInfo(mHandle);

            if (mElecInfo != null) {
                // Divided by 1000 for the watt figure, so 12345 shows as 12.345W.
                float cur_power = mElecInfo.cur_milli_power / 1000.0f;
                mPower_current.setText((cur_power) + "W");

                int elec = mElecInfo.total_elec.elec;
                // Divided by 1000.0 before the degree suffix, so 2500 shows as 2.5.
                mPower_total.setText((elec / 1000.0) + getString(R.string.degree));

                ClibElecItem elecStage = mElecInfo.last_on_elec;
                long begin_time = elecStage.begin_time * 1000L;
                mPower_stage_startime.setText(getString(R.string.energy_date_duration, TimeUtils.getTime(begin_time, TimeUtils.DEFAULT_DATE_FORMAT)));
                mPower_stage.setText((elecStage.elec / 1000.0) + getString(R.string.degree));

                //处理数据
                ClibElecDaysInfo elecDays = mElecInfo.elec_days_info;
                int count = elecDays.days_count;
                // elec_data[i] belongs to the day i days before nearest_data_time, so the array
                // must hold at least days_count values.
                long nearest_data_time = elecDays.nearest_data_time * 1000L;
                short[] elec_data = elecDays.elec_data;

                // One day is 86,400,000 ms, and day i is stamped at nearest_data_time minus i
                // days.
                long dayMillis = 24 * 3600 * 1000L;

                mList_time = new ArrayList<>();
                //填充电量数据
                mList_elec = new ArrayList<>();
                int elec_day = 0;
                String currentMonth = null;
                // Walks from the newest day back. An unseen month string starts a new month and
                // flushes the previous month's sum, except at i = 0. Days d0 and d1 in month M2
                // and d2 and d3 in M1 give labels [M2, M1] and, after the final flush, sums [d0 +
                // d1, d2 + d3].
                for (int i = 0; i < count; i++) {
                    long l = (nearest_data_time - i * dayMillis);
                    String data_day = TimeUtils.getTime(l, TimeUtils.DATE_FORMAT_DATE);
                    String data_month = TimeUtils.getTime(l, TimeUtils.DATE_FORMAT_MONTH);
                    if (!mList_time.contains(data_month)) {
                        mList_time.add(data_month);
                        currentMonth = data_month;
                        if (i != 0) {

                            mList_elec.add(elec_day);
                        }
                        elec_day = 0;
                    }
                    // A day is added only when its day string contains the current month string,
                    // so the sums depend on the two TimeUtils formats agreeing.
                    if (data_day.contains(currentMonth)) {
                        elec_day = elec_day + elec_data[i];
                    }
                }
                // The oldest month has no earlier one to flush it.
                if (count > 0) {
                    mList_elec.add(elec_day);
                }

                // Both lists are reversed together so the oldest month comes first and each label
                // keeps its sum: [M1, M2] with [d2 + d3, d0 + d1].
                Collections.reverse(mList_time);
                Collections.reverse(mList_elec);
            }
        }

    }
}
