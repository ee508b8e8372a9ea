/*
 * Holds a heating and cooling panel's status frame and keeps separate cold and hot setpoints, with
 * the mode code choosing which setpoint and range apply. Mode "01" selects the cold setpoint with
 * range 3 to 15; any other mode selects the hot one with 16 to 55. setTypeOneData parses a full
 * frame and setMode switches between the stored setpoints. setTptSetting writes each new setting
 * back into the current mode's slot, which keeps the two in step. getDataFieldTypeOne patches
 * power, setpoint and mode into the last received frame for sending.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirOsdDevice extends SmartDevice {
    protected boolean waterOn;
    protected String dataFieldType0, dataFieldType1;
    protected String mode;
    protected float tptSettingCold,tptSettingHot;

    /**
     * Hot range, used as the max and min setpoint whenever mode is not "01"; the cold pair below
     * applies to mode "01". Subclasses inherit both pairs.
     */
    protected float maxHotTpt = 55;
    protected float minHotTpt = 16;

    protected float maxColdTpt = 15;
    protected float minColdTpt = 3;

    public AirOsdDevice(Context context) {
        super(context);
    }

    public AirOsdDevice(Context context,String hexData){
        super(context,hexData);
    }


    @Override
    protected String getDataFieldTypeOne() {
        // dataFieldType0 must be set before this runs, since its length is read after the append.
        Log4j.e("壁挂炉设备数据 = " + dataFieldType0);
        StringBuffer datastr = new StringBuffer();
        datastr.append(dataFieldType0);
        // A stored frame without the control block (up to offset 184), such as the 88-character
        // short frame, is sent back unchanged.
        if (dataFieldType0.length() >= 184) {
            datastr.replace(88, 90, getPowerOn() ? "01" : "00");
            datastr.replace(112, 114, TmpUtils.tptToData(getTptSetting()));
            datastr.replace(182, 184, getMode());
            Log4j.e("类型0x00 数据内容 = " + datastr.toString());
        }
        return datastr.toString();
    }

    @Override
    protected String getDataFieldTypeTwo() {
        StringBuffer datastr = new StringBuffer();
        datastr.append(dataFieldType1);
        return datastr.toString();
    }

    /**
     * Returns bit n of num as 0 or 1. For num 10 (binary 1010) and n 1, 10 & 2 is 2, and shifting
     * right by 1 gives 1.
     */
    protected int getBitN(int num, int n) {
        return (num & (int) Math.pow(2, n)) >> n;
    }

    /**
     * Any frame other than 88 characters is read as full and must reach offset 184, or substring
     * throws. mode is assigned before setTptSetting is called, so the override stores the value
     * back into the setpoint matching the new mode, not the old one.
     */
    @Override
    public void setTypeOneData(String recvstr) {
        Log4j.e("欧思丹 0x01 =  " + recvstr);
        recvstr = recvstr.substring(6);
        dataFieldType0 = recvstr;
        if (recvstr.length() != 88) {
            String s_88 = recvstr.substring(88, 90);
            if (s_88.equals("01")) {
                setPowerOn(true);
            } else {
                setPowerOn(false);
            }
            mode = recvstr.substring(182, 184);
            tptSettingCold = TmpUtils.DataToTpt(recvstr.substring(114, 116));
            tptSettingHot = TmpUtils.DataToTpt(recvstr.substring(116, 118));
            if (mode.equals("01")){
                setTptSetting(tptSettingCold);
                setMaxTptSetting(maxColdTpt);
                setMinTptSetting(minColdTpt);
            }else {
                setTptSetting(tptSettingHot);
                setMaxTptSetting(maxHotTpt);
                setMinTptSetting(minHotTpt);
            }

        }
    }

    @Override
    public void setTypeTwoData(String recvstr) {
        Log4j.e("欧思丹 0x02 =  " + recvstr);
        recvstr = recvstr.substring(6);
        dataFieldType1 = recvstr;
    }

    public String getDataFieldType0() {
        return dataFieldType0;
    }

    public void setDataFieldType0(String dataFieldType0) {
        this.dataFieldType0 = dataFieldType0;
    }

    public String getDataFieldType1() {
        return dataFieldType1;
    }

    public void setDataFieldType1(String dataFieldType1) {
        this.dataFieldType1 = dataFieldType1;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Switching mode restores that mode's stored setpoint and range. With cold 10 and hot 45,
     * setMode("02") sets the setting to 45 and the range to 16 to 55. mode must not be null, since
     * equals is called on it.
     */
    public void setMode(String mode) {
        this.mode = mode;
        if (mode.equals("01")){
            setTptSetting(tptSettingCold);
            setMaxTptSetting(maxColdTpt);
            setMinTptSetting(minColdTpt);
        }else {
            setTptSetting(tptSettingHot);
            setMaxTptSetting(maxHotTpt);
            setMinTptSetting(minHotTpt);
        }
    }

    public boolean isWaterOn() {
        return waterOn;
    }

    public void setWaterOn(boolean waterOn) {
        this.waterOn = waterOn;
    }

    @Override
    public float getTptSetting() {
        return super.getTptSetting();
    }

    @Override
    public void setTptSetting(float tptSetting) {
        super.setTptSetting(tptSetting);
        // mode is null before the first full type 0x01 frame or setMode call; the setting then
        // goes to the hot setpoint, as for any mode but "01".
        if ("01".equals(mode)){
            tptSettingCold = tptSetting;
        }else {
            tptSettingHot = tptSetting;
        }
    }

    public float getTptSettingCold() {
        return tptSettingCold;
    }

    public void setTptSettingCold(float tptSettingCold) {
        this.tptSettingCold = tptSettingCold;
    }

    public float getTptSettingHot() {
        return tptSettingHot;
    }

    public void setTptSettingHot(float tptSettingHot) {
        this.tptSettingHot = tptSettingHot;
    }
}
