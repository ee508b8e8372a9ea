/*
 * Parses a wider panel frame that adds indoor and outdoor temperature and humidity bytes ahead of
 * the control block. It reuses the parent's mode-based choice between cold and hot setpoints and
 * ranges. setTypeOneData fills the sensor fields when the frame reaches offset 96, and the control
 * fields when it is not the 88-character short frame. getDataFieldTypeOne writes power, setpoint
 * and mode back into the stored frame. Setpoint, mode, range and stored-frame state all live in
 * inherited fields, so the parent's range defaults apply here too.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

/**
 * An AirOsdDevice (the LCD panel screen drives both), with sensor readings at offsets 88 to 96 and
 * the control block 24 characters further on at 112, 136, 138 to 142 and 206.
 */
public class AirOsdTzDevice extends AirOsdDevice {
    /**
     * getInnerTpt and setInnerTpt are overridden below to read and write this field, so callers
     * get the value parsed from the frame.
     */
    protected float innerTpt; // 内部温度
    protected float outsideTpt; // 外部温度
    protected float innerWet; // 内部湿度
    protected float outsideWet; // 外部湿度

    public AirOsdTzDevice(Context context) {
        super(context);
    }

    public AirOsdTzDevice(Context context,String hexData){
        super(context,hexData);
    }

    /**
     * dataFieldType0 must be set before this runs, since its length is read. Each value goes over
     * two characters, so a code of another length shifts the rest of the frame.
     */
    @Override
    protected String getDataFieldTypeOne() {
        Log4j.e("壁挂炉设备数据 = " + dataFieldType0);
        StringBuffer datastr = new StringBuffer();
        datastr.append(dataFieldType0);
        // A stored frame without the control block (up to offset 208) is sent back unchanged.
        if (dataFieldType0.length() >= 208) {
            datastr.replace(112, 114, getPowerOn() ? "01" : "00");
            datastr.replace(136, 138, TmpUtils.tptToData(getTptSetting()));
            datastr.replace(206, 208, getMode());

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
     * Same bit test as the parent's; for example, bit 3 of 8 is 1.
     */
    protected int getBitN(int num, int n) {
        return (num & (int) Math.pow(2, n)) >> n;
    }

    /**
     * After the six-character prefix is dropped, temperatures go through TmpUtils.DataToTpt while
     * humidity goes through HexHelper.HexConverDec. Any frame other than 88 characters must reach
     * offset 208 for the control reads. A frame of 96 to 207 characters throws after the sensor
     * fields are already updated.
     */
    @Override
    public void setTypeOneData(String recvstr) {
        Log4j.e("欧思丹 0x01 =  " + recvstr);
        recvstr = recvstr.substring(6);
        dataFieldType0 = recvstr;

        // Sensor bytes are read only from a frame that reaches past them; a short 88-character
        // frame ends before them and leaves the readings as they were.
        if (recvstr.length() >= 96) {
            String s_innerTpt = recvstr.substring(88, 90);
            String innerWetStr = recvstr.substring(90, 92);
            String s_outsideTpt = recvstr.substring(92, 94);
            String outsideWetStr = recvstr.substring(94, 96);

            innerTpt = TmpUtils.DataToTpt(s_innerTpt);
            innerWet = (float) HexHelper.HexConverDec(innerWetStr);
            outsideTpt = TmpUtils.DataToTpt(s_outsideTpt);
            outsideWet = (float) HexHelper.HexConverDec(outsideWetStr);
        }

        // Control fields exist only past the sensor block; a bare 88-character frame leaves them
        // as they were.
        if (recvstr.length() != 88) {
            String s_112 = recvstr.substring(112, 114);
            if (s_112.equals("01")) {
                setPowerOn(true);
            } else {
                setPowerOn(false);
            }
            // mode is stored before setTptSetting so the override saves the setting into the
            // matching cold or hot slot.
            mode = recvstr.substring(206, 208);
            tptSettingCold = TmpUtils.DataToTpt(recvstr.substring(138, 140));
            tptSettingHot = TmpUtils.DataToTpt(recvstr.substring(140, 142));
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
     * mode must not be null. Mode "01" restores the cold setpoint with range 3 to 15; anything
     * else restores the hot one with 16 to 55.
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
        // mode is null until a full frame or setMode; the setting then goes to the hot setpoint,
        // as for any mode but "01".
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

    @Override
    public float getInnerTpt() {
        return innerTpt;
    }

    @Override
    public void setInnerTpt(float innerTpt) {
        this.innerTpt = innerTpt;
    }

    public float getOutsideTpt() {
        return outsideTpt;
    }

    public void setOutsideTpt(float outsideTpt) {
        this.outsideTpt = outsideTpt;
    }

    public float getOutsideWet() {
        return outsideWet;
    }

    public void setOutsideWet(float outsideWet) {
        this.outsideWet = outsideWet;
    }

    public float getInnerWet() {
        return innerWet;
    }

    public void setInnerWet(float innerWet) {
        this.innerWet = innerWet;
    }
}
