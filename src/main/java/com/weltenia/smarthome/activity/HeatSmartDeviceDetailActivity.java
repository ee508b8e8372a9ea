/*
 * Drives a device detail screen for a HeatDevice or PlugDevice on top of
 * SmartDeviceDetailActivity. The screen has a radio group of four preset modes, a temperature
 * title, a program-curve chart, the last few operation-log lines, and entries for sharing, quick
 * settings, energy reports and advanced settings. onFindViews binds the views. onInitViews then
 * casts the device, loads the log and shows the current mode, and only after that registers the
 * mode listener. onResume fetches program data and redraws the chart on the main thread. Mode
 * picks go through onCheckedChanged, which sends a two-character mode code and that mode's preset
 * temperature to the device; onTmpChanged and onModeChanged switch the display to manual mode or
 * mirror a mode the device reports.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.DataElcEntity;
import com.weltenia.smarthome.entity.OperatingData;
import com.weltenia.smarthome.family.ShareFamily.ShareActivity;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.ChartDateUtil;
import com.weltenia.smarthome.utils.DateUtil;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.LogPostUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.utils.Utils;
import com.weltenia.smarthome.widget.CircleChartView;
import com.weltenia.smarthome.widget.SlideDetailsLayout;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener of mModeGroup in onInitViews, so the group's check calls and the
 * buttons' setChecked(true) calls elsewhere in this class also run onCheckedChanged once
 * registration has happened.
 */
public class HeatSmartDeviceDetailActivity extends SmartDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {

    protected RadioGroup mModeGroup;
    protected RadioButton mJienengModeButton;
    protected RadioButton mFitableModeButton;
    protected RadioButton mOutsideModeButton;
    protected RadioButton mProgramModeButton;

    protected View mQuickSettingsView;
    protected CheckBox mChildLockButton;
    protected CheckBox mDeviceLockButton;

    protected View mEnergyView;
    protected View mEnergyHistoryView;
    private LinearLayout mShareDevice;
    /**
     * At most one of these two typed references is set in onInitViews, chosen by the device's
     * runtime type; isHeatDevice records which one, and every preset and mode lookup goes through
     * that choice.
     */
    private HeatDevice mHeatSmartDevice;
    private PlugDevice mPlugSmartDevice;
    private Boolean isHeatDevice;

    //有程序模式的模板相关
    private TextView mTitle_template;
    private TextView mNext_template;
    private CircleChartView mChart;
    private TextView mContent_mode;
    private LinearLayout mChartContent;
    /**
     * Latest program string copied from the device by reloadProgramView. It stays null until a
     * fetch succeeds, and null is what makes program mode show no_set_curve and open the setup
     * dialog.
     */
    private String mProgramData;
    private LinearLayout mLinearlayout;
    private LinearLayout mAdvanced_set;

    /**
     * Minimum length reloadProgramView requires before it reads the program string; shorter or
     * null data leaves the chart and labels as they were.
     */
    static final int DATALENGTH = 172;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_smartdevice_detail_heat);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        // Without a device nothing below is bound; onInitViews makes the same check and also
        // returns early.
        if (mDevice == null) {
            return;
        }
        mModeGroup = findViewById(R.id.modes_group);
        mJienengModeButton = findViewById(R.id.jieneng);
        mFitableModeButton = findViewById(R.id.fitable);
        mOutsideModeButton = findViewById(R.id.outside);
        mProgramModeButton = findViewById(R.id.program);

        mChildLockButton = findViewById(R.id.child_lock);
        mDeviceLockButton = findViewById(R.id.device_on);

        mQuickSettingsView = findViewById(R.id.quick_item);
        mQuickSettingsView.setOnClickListener(this);
        // For the qhd channel build, the quick settings entry and the mode group are hidden and
        // the children lock view is disabled.
        if(getString(R.string.app_channel).equals("qhd")) {
            mQuickSettingsView.setVisibility(View.GONE);
            mChildrenLockView.setEnabled(false);
            mModeGroup.setVisibility(View.GONE);
        }

        mEnergyView = findViewById(R.id.active_power_item);
        mEnergyView.setOnClickListener(this);
        mEnergyHistoryView = findViewById(R.id.history_power_item);
        mEnergyHistoryView.setOnClickListener(this);

        mShareDevice = findViewById(R.id.share_item);

        // Only a permissions value equal to "1" shows the share entry; every other value hides it.
        if (mDevice.getDeviceEntity().getPermissions().equals("1")){
            mShareDevice.setVisibility(View.VISIBLE);
        }else{
            mShareDevice.setVisibility(View.GONE);
        }

        mShareDevice.setOnClickListener(this);
        mContent_mode = findViewById(R.id.content_mode);

        mLinearlayout = findViewById(R.id.linearlayout_text);

        mTitle_template =  findViewById(R.id.title_template);
        TextView room_template =  findViewById(R.id.room_template); //室内温度

        DecimalFormat df = new DecimalFormat("#.#");
        // Shows the set temperature with at most one decimal, e.g. 21.5 stays "21.5" and 21.0
        // becomes "21"; changeTpt later rounds to whole degrees instead.
        mTitle_template.setText(df.format(mDevice.getTptSetting()));
        room_template.setText(getString(R.string.inner_temp,String.valueOf(mDevice.getInnerTpt())));

        String showLock = getString(R.string.children_lock_flag);
        // Boolean.valueOf yields true only for "true" ignoring case, so any other flag text hides
        // the lock row.
        if(!Boolean.valueOf(showLock))
            findViewById(R.id.lockView).setVisibility(View.GONE);

        String showEnergy = getString(R.string.energy_flag);
        // The same parse decides whether both energy entries stay; onInitViews may hide them again
        // for water heaters.
        if(!Boolean.valueOf(showEnergy)) {
            findViewById(R.id.active_power_item).setVisibility(View.GONE);
            findViewById(R.id.history_power_item).setVisibility(View.GONE);
        }

        mNext_template =  findViewById(R.id.next_template);
        mChart =  findViewById(R.id.chart);
        mChartContent =  findViewById(R.id.chartContent);
        ImageView history_heads_up = (ImageView) findViewById(R.id.image);

        final SlideDetailsLayout sl = (SlideDetailsLayout) findViewById(R.id.slidedetails);

        history_heads_up.setOnClickListener(new View.OnClickListener() { //历史信息顶部箭头
            @Override
            public void onClick(View v) {
                sl.smoothOpen(true);
            }
        });

        mAdvanced_set = findViewById(R.id.advanced_set);
        // Advanced settings pass the device mac and slave id to PlugSettingActivity; onInitViews
        // hides this entry whenever the device is a HeatDevice.
        mAdvanced_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("mac", mDevice.getDeviceEntity().getMac());
                b.putString("slaveMac", mDevice.getDeviceEntity().getSlaveid());
                launch(HeatSmartDeviceDetailActivity.this, PlugSettingActivity.class, b);
            }
        });
    }


    /**
     * Refetches program data on each resume, including after returning from the web page opened by
     * show(), so the chart reflects the device's current program.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //获取最新的程序模式数据后在主线程刷新
        mDevice.getDeviceProgramData(new com.weltenia.api.util.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The thread that runs this callback is not fixed by this code, so the redraw is
                // posted to the main looper, where view changes must happen.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reloadProgramView();
                    }
                });
            }

            // A failed fetch leaves mProgramData, the chart and the texts from the previous load
            // untouched.
            @Override
            public void onFail(Object result) {

            }
        });
    }


    /**
     * Copies the device's program string into mProgramData and redraws from it. The first two
     * characters select the parser: "08" and "01" use the ChartDateUtil host methods, and "04"
     * uses getDate and getNextDate with this context. Any other prefix updates only mProgramData.
     */
    protected void reloadProgramView() {
        mProgramData = mDevice.getProgramData();
        Log4j.i(">>>>>>>>>>>>>>>>>>>"+mProgramData);
        if (mProgramData != null && mProgramData.length() >= DATALENGTH) {
            String s = mProgramData.substring(0, 2);
            String hostCode = "08";
            String assistantCode = "01";
            String recessCode = "04";
            if (hostCode.equals(s) || assistantCode.equals(s)) {
                List<DataElcEntity> values = ChartDateUtil.getHostDate(mProgramData);
                String nextDate = ChartDateUtil.getNextHostDate(mProgramData);
                // The next entry comes back as two parts joined by "-", and next_temp receives
                // them in reversed order, split[1] before split[0].
                String[] split = nextDate.split("-");
                // mNext_template is refreshed whatever mode is selected, while mContent_mode below
                // is rewritten only while the program button is checked, so other modes keep their
                // own description.
                mNext_template.setText(getString(R.string.next_temp, split[1], split[0]));
                RadioButton programButton = (RadioButton) findViewById(R.id.program);
                if (programButton.isChecked()) {
                    // Order matters: an empty curve wins first, then " - " (treated as past the
                    // last set time) shows last_curve, and only otherwise is the next entry shown.
                    if (values.size() == 0) {
                        mContent_mode.setText(getString(R.string.no_set_curve));
                    } else if (nextDate.equals(" - ")) {
                        mContent_mode.setText(getString(R.string.last_curve));
                    } else {
                        mContent_mode.setText(getString(R.string.next_temp, split[1], split[0]));
                    }
                }
                // The chart gets the parsed points even when program mode is off; mChartContent
                // visibility alone decides whether they are seen.
                mChart.setEntityList(values);
            } else if (recessCode.equals(s)) {
                // Same steps as the branch above, but with the context-aware parsers for the "04"
                // format.
                List<DataElcEntity> values = ChartDateUtil.getDate(this, mProgramData);
                String nextDate = ChartDateUtil.getNextDate(this, mProgramData);
                String[] split = nextDate.split("-");
                mNext_template.setText(getString(R.string.next_temp, split[1], split[0]));
                RadioButton programButton = (RadioButton) findViewById(R.id.program);
                if (programButton.isChecked()) {
                    if (values.size() == 0) {
                        mContent_mode.setText(getString(R.string.no_set_curve));
                    } else if (nextDate.equals(" - ")) {
                        mContent_mode.setText(getString(R.string.last_curve));
                    } else {
                        mContent_mode.setText(getString(R.string.next_temp, split[1], split[0]));
                    }
                }
                mChart.setEntityList(values);
            }
        }

    }
    /**
     * Requests the device's operation log with count 3 and start 1, and appends one line per
     * returned record to mLinearlayout. Views are added without clearing old ones, and onInitViews
     * is the only caller here. Failures and errors are ignored, leaving the area empty.
     */
    private void getData() {
        String equipmentId = mDevice.getDeviceEntity().getEquipmentid();

        String user_id = GlobalApplication.getInstance().getLoginUser().getUserid();
        Rest rest = new Rest("log/equipment/action");
        rest.addParam("userId", user_id);
        rest.addParam("count", 3);
        rest.addParam("start", 1);
        rest.addParam("equipmentId", equipmentId);

        rest.get(new com.weltenia.smarthome.network.Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // A missing "data" object or "dataList" array throws JSONException out of
                // onSuccess before any line is added.
                JSONObject dataInfo = rawJsonObj.getJSONObject("data");
                // JSON数组
                JSONArray dataListJSON = dataInfo.getJSONArray("dataList");

                List<OperatingData> dataList = JsonUtil.jsonArrayStringToList(dataListJSON.toString(), OperatingData.class);

                // Each following line is 0.2 more transparent: for the three requested records the
                // alphas are 1.0, 0.8 and 0.6, and a sixth line would reach zero.
                Float alpha = 1.0f;

                // One LayoutParams instance is shared by every line; this method never changes it
                // after creation.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                for (OperatingData data : dataList) {
                    StringBuilder retSb = new StringBuilder();
                    String nick_name = data.getNickName();
                    String createTime = data.getCreateTime();
                    String action = data.getAction();
                    String data_act = data.getData();
                    // A line reads as creation hour, nickname, mode name and mode detail, each
                    // followed by two spaces except the last; Utils.getModeData gets 1 as its
                    // third argument here.
                    retSb.append(DateUtil.stampToHour(createTime) + "  ");
                    retSb.append(nick_name + "  ");
                    retSb.append(Utils.getMode(action) + "  ");

                    retSb.append(Utils.getModeData(action, data_act, 1));
                    TextView textView = new TextView(HeatSmartDeviceDetailActivity.this);
                    textView.setAlpha(alpha);
                    textView.setLayoutParams(layoutParams);

                    // Padding is in pixels: 60 on the left indents the text, with 5 above and 2
                    // below.
                    textView.setPadding(60, 5, 0, 2);
                    textView.setText(retSb);
                    alpha = alpha - 0.2f;
                    mLinearlayout.addView(textView);
                }


            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * super.onClick runs first for every view, then this switch adds the share, quick settings and
     * energy history actions. Other ids, including active_power_item, reach default and do nothing
     * more here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle b = new Bundle();
        switch (v.getId()){
            case R.id.share_item: //家人分享
                // ShareActivity is started with a plain Intent whose extras carry the equipment
                // id, mac, slave id and equipment name, not through launch with a Bundle.
                Intent intent = new Intent(this,ShareActivity.class);
                intent.putExtra("equipmentid", mDevice.getDeviceEntity().getEquipmentid());
                intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
                intent.putExtra("slaveid", mDevice.getDeviceEntity().getSlaveid());
                intent.putExtra("equipName",mDevice.getDeviceEntity().getEquipmentname());
                startActivity(intent);
                break;

            case R.id.quick_item:
                b.putString("mac", mDevice.getDeviceEntity().getMac());
                b.putString("slaveMac", mDevice.getDeviceEntity().getSlaveid());
                launch(this, QuickSettingsActivity.class, b);
                // The drawer is closed after starting quick settings, so the side menu is shut
                // when the user comes back.
                mDrawerLayout.closeDrawer(Gravity.END);
                break;
            case R.id.history_power_item:
                b.putString("userid",GlobalApplication.getInstance().getLoginUser().getUserid());

                b.putString("equipid", mDevice.getDeviceEntity().getEquipmentid());
                // The report is keyed by the login user and equipment id, with an empty groupid
                // and the type "switchtime".
                b.putString("groupid", "");
                b.putString("type","switchtime");
                launch(this, EnergyReportActivity.class,b);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onInitViews() {
        // Uses views bound in onFindViews, such as mEnergyView, mAdvanced_set and mModeGroup, so
        // that method must have run first.
        super.onInitViews();
        if (mDevice == null) {
            return;
        }
        getData(); //操作历史接口
        String mode = "";
        // The runtime type decides which typed reference and which isHeatDevice value are set;
        // onCheckedChanged and onModeChanged read the presets and mode through them.
        if (mDevice instanceof HeatDevice) {
            isHeatDevice = true;
            mHeatSmartDevice = (HeatDevice) mDevice;
            mode = mHeatSmartDevice.getMode();
            //隐藏热水器的能耗查询
            if (mHeatSmartDevice.getHeatType() == HeatDevice.HeatType.WATER) {
                mEnergyView.setVisibility(View.GONE);
                mEnergyHistoryView.setVisibility(View.GONE);
            }
        } else if (mDevice instanceof PlugDevice) {
            isHeatDevice = false;
            mPlugSmartDevice = (PlugDevice) mDevice;
            mode = mPlugSmartDevice.getMode();
        }
        if (isHeatDevice) {
            //加热设备没有高级设置
            mAdvanced_set.setVisibility(View.GONE);
        }
        //普通的初始化模式的显示
        int modeNum = (int) HexHelper.HexConverDec(mode);
        // Mode numbers map as follows: 0 to fitable with comfort_desc, 1 to jieneng, 2 to manual
        // with no button checked, 3 to outside and 4 to program. Any other value leaves the group
        // and text unchanged.
        switch (modeNum) {
            case 0:
                mModeGroup.check(R.id.fitable);
                mContent_mode.setText(getString(R.string.comfort_desc));
                mChartContent.setVisibility(View.GONE);
                break;
            case 1:
                mModeGroup.check(R.id.jieneng);
                mContent_mode.setText(getString(R.string.energy_desc));
                mChartContent.setVisibility(View.GONE);
                break;
            case 2:
                mChartContent.setVisibility(View.GONE);
                mContent_mode.setText(getString(R.string.hand_mode));
                break;
            case 3:
                mModeGroup.check(R.id.outside);
                mContent_mode.setText(getString(R.string.gout_desc));
                mChartContent.setVisibility(View.GONE);
                break;
            case 4:
                mModeGroup.check(R.id.program);
                mChartContent.setVisibility(View.VISIBLE);
                // While no program data is loaded, no_set_curve is shown; reloadProgramView
                // overwrites it when data arrives and the program button is checked.
                if (mProgramData == null) {
                    mContent_mode.setText(getString(R.string.no_set_curve));
                }
                break;
        }

        // Registered last so the check calls above only update the display. From here on every
        // check, including those from onModeChanged and onTmpChanged, runs onCheckedChanged.
        mModeGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Rounds to whole degrees before formatting, e.g. 21.6 shows "22" and 21.4 shows "21", unlike
     * the one-decimal text set in onFindViews.
     */
    protected void changeTpt() {
        DecimalFormat df = new DecimalFormat("#.#");
        mTitle_template.setText(df.format(Math.round(mDevice.getTptSetting())));
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // check(-1) first reports the button it unchecks: that is no choice of the user.
        if (checkedId != -1 && !((RadioButton) findViewById(checkedId)).isChecked()) return;
        // Each case sets the mode's preset temperature on the device before sending its code:
        // jieneng "01", fitable "00", outside "03" and program "04". The analytics post repeats
        // that number as its last argument.
        switch (checkedId) {
            case R.id.jieneng:
                // isHeatDevice must already be set by onInitViews; the ternary picks the matching
                // preset from the heat or plug reference.
                mDevice.setTptSetting(isHeatDevice ? mHeatSmartDevice.getSaveEnergyModeTpt() : mPlugSmartDevice.getSaveEnergyModeTpt());

                mDevice.changeMode("01");
                changeTpt();
                mContent_mode.setText(getString(R.string.energy_desc));
                //打点统计
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "1");
                mChartContent.setVisibility(View.GONE);
                break;
            case R.id.fitable:
                mDevice.setTptSetting(isHeatDevice ? mHeatSmartDevice.getComfortableModeTpt() : mPlugSmartDevice.getComfortableModeTpt());
                mDevice.changeMode("00");
                changeTpt();
                //打点统计
                mContent_mode.setText(getString(R.string.comfort_desc));
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "0");
                mChartContent.setVisibility(View.GONE);
                break;
            case R.id.outside:
                mDevice.setTptSetting(isHeatDevice ? mHeatSmartDevice.getOutsideModeTpt() : mPlugSmartDevice.getOutsideModeTpt());
                mDevice.changeMode("03");
                changeTpt();
                mContent_mode.setText(getString(R.string.gout_desc));
                //打点统计
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "3");
                mChartContent.setVisibility(View.GONE);
                break;
            case R.id.program:
                mDevice.setTptSetting(isHeatDevice ? mHeatSmartDevice.getProgramModeTpt() : mPlugSmartDevice.getProgramModeTpt());
                mDevice.changeMode("04");
                changeTpt();
                //打点统计
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "4");
                mChartContent.setVisibility(View.VISIBLE);
                // With no program data yet, the user is offered curve setup through show();
                // otherwise the description is chosen by the same prefix rules as in
                // reloadProgramView.
                if (mProgramData == null) {
                    mContent_mode.setText(getString(R.string.no_set_curve));
                    //设置模板编程弹框
                    show();
                } else if (mProgramData != null) {
                    String s = mProgramData.substring(0, 2);
                    String hostCode = "08";
                    String assistantCode = "01";
                    String recessCode = "04";
                    if (hostCode.equals(s) || assistantCode.equals(s)) {
                        String nextDate = ChartDateUtil.getNextHostDate(mProgramData);
                        List<DataElcEntity> values = ChartDateUtil.getHostDate(mProgramData);
                        String[] split = nextDate.split("-");
                        if (values.size() == 0) { //判断是否在设置时间
                            mContent_mode.setText(getString(R.string.no_set_curve));
                        } else if (nextDate.equals(" - ")) { //判断是不是超过设置时间
                            mContent_mode.setText(getString(R.string.last_curve));
                        } else {
                            mContent_mode.setText(getString(R.string.next_temp, split[1], split[0]));
                        }
                    } else if (recessCode.equals(s)) {
                        List<DataElcEntity> values = ChartDateUtil.getDate(this, mProgramData);
                        String nextDate = ChartDateUtil.getNextDate(this, mProgramData);
                        String[] split = nextDate.split("-");
                        if (values.size() == 0) { //判断是否在设置时间
                            mContent_mode.setText(getString(R.string.no_set_curve));
                        } else if (nextDate.equals(" - ")) { //判断是不是超过设置时间
                            mContent_mode.setText(getString(R.string.last_curve));
                        } else {
                            mContent_mode.setText(getString(R.string.next_temp, split[1], split[0]));
                        }
                    }
                }
                break;
        }
        // These final steps run for any checkedId, including -1 and ids without a case. They
        // refresh the control view and degree text, send the mode-change analytics event and call
        // notifySmartDeviceDataChanged.
        controlView.initData(mDevice);
        // The large degree text shows the rounded setting, e.g. 21.5 becomes "22".
        mDegreeTv.setText("" + Math.round(mDevice.getTptSetting()));
        HashMap<String, String> modeMap = new HashMap<>();
        modeMap.put("device", mDevice.getDeviceEntity().getPrdtype());
        UmengUtil.Event(this, UmengUtil.UmengEventId.EventChangeMode, modeMap);
        notifySmartDeviceDataChanged();
    }

    /**
     * Asks whether to set up a program curve; the negative button only dismisses. The positive one
     * builds a page address from the equipment id, the device's min and max temperature settings
     * and the app_language string. It opens that page in WebViewActivity with the program title
     * and vertScreen false, then records an EventProgram analytics event.
     */
    private void show() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您还未设置今日的预设曲线，现在是否需要设置？")
                .setNegativeButton("下次再说",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("马上设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String local = getString(R.string.app_language);
                        String baseUrl = "http://api.vendor.example/chart.jsp?id=";
                        String url = baseUrl + mDevice.getDeviceEntity().getEquipmentid() + "&min=" + mDevice.getMinTptSetting() + "&max=" + mDevice.getMaxTptSetting() + "&language=" + local;
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", getString(R.string.program));
                        bundle.putBoolean("vertScreen", false);
                        launch(HeatSmartDeviceDetailActivity.this, WebViewActivity.class, bundle);
                        //打点统计编程模式
                        HashMap<String, String> programMap = new HashMap<>();
                        programMap.put("device", mDevice.getDeviceEntity().getPrdtype());
                        UmengUtil.Event(HeatSmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventProgram, programMap);

                    }
                }).create();
        alertDialog.show();
    }

    /**
     * A manual temperature change drops any preset. If a button is checked, the device is switched
     * to mode "02" and the group is cleared. The group listener then receives -1, which matches no
     * case but still runs the trailing refresh in onCheckedChanged.
     */
    @Override
    protected void onTmpChanged(float tmp) {
        super.onTmpChanged(tmp);
        DecimalFormat df = new DecimalFormat("#.#");
        //手动改变模式的时候相应模式取消
        if (mModeGroup.getCheckedRadioButtonId() != -1) {
            mDevice.changeMode("02");
            mModeGroup.check(-1);
            mContent_mode.setText(getString(R.string.hand_mode));
        }
        // The chart is hidden whatever mode was active, and the title shows the rounded new
        // temperature, e.g. 22.4 as "22".
        if (mChartContent.getVisibility() != View.GONE) {
            mChartContent.setVisibility(View.GONE);
        }
        mTitle_template.setText(df.format(Math.round(tmp)));
    }

    /**
     * Mirrors a mode reported by the device. Checking a button here goes through the group
     * listener, so onCheckedChanged runs and sends that mode and its preset back to the device.
     * The isChecked guards skip this when the button already shows the mode.
     */
    @Override
    protected void onModeChanged(SmartDevice device) {
        String mode = "";
        if (isHeatDevice) {
            mode = mHeatSmartDevice.getMode();
        } else {
            mode = mPlugSmartDevice.getMode();
        }
        int modeNum = (int) HexHelper.HexConverDec(mode);
        Log4j.i("SmartDevice----->" + modeNum);
        switch (modeNum) {
            case 0:
                if (!mFitableModeButton.isChecked()) {
                    mFitableModeButton.setChecked(true);
                }
                mChartContent.setVisibility(View.GONE);
                mContent_mode.setText(getString(R.string.comfort_desc));

                break;
            case 1:
                if (!mJienengModeButton.isChecked()) {
                    mJienengModeButton.setChecked(true);
                }
                mChartContent.setVisibility(View.GONE);
                mContent_mode.setText(getString(R.string.energy_desc));

                break;
            case 2:

                // Manual mode clears the group and shows the device's set temperature with one
                // decimal, e.g. 21.5 as "21.5"; clearing reaches onCheckedChanged with -1, as in
                // onTmpChanged.
                mContent_mode.setText(getString(R.string.hand_mode));
                mChartContent.setVisibility(View.GONE);
                //手动改变模式的时候相应模式取消
                DecimalFormat df = new DecimalFormat("#.#");
                mTitle_template.setText(df.format(device.getTptSetting()));
                if (mModeGroup.getCheckedRadioButtonId() != -1) {
                    mModeGroup.check(-1);
                }

                break;
            case 3:
                if (!mOutsideModeButton.isChecked()) {
                    mOutsideModeButton.setChecked(true);
                }
                mChartContent.setVisibility(View.GONE);
                mContent_mode.setText(getString(R.string.gout_desc));

                break;
            case 4:
                if (!mProgramModeButton.isChecked()) {
                    mProgramModeButton.setChecked(true);
                }
                mChartContent.setVisibility(View.VISIBLE);
                // Only the null case sets text here; with data present, the description left by
                // reloadProgramView or onCheckedChanged stays.
                if (mProgramData == null) {
                    mContent_mode.setText(getString(R.string.no_set_curve));
                }

                break;
        }
    }

}
