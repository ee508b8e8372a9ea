/*
 * Keeps an air-handling unit's last status frame and limits frame. It reads indoor temperature,
 * power, setpoint, mode, fan speed and lock from the status frame, and the setpoint range from the
 * limits frame. It builds an outgoing frame by patching the current values into the stored status
 * frame. setTypeOneData, or setDataFieldType0, must run before getDataFieldTypeOne, because the
 * rebuild edits the saved text instead of building a new frame.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirMediaDevice extends SmartDevice {

    protected boolean waterOn;

    protected String dataFieldType0, dataFieldType1;
    protected String mode;
    protected float tptSettingCold,tptSettingHot;

    private String windSpeed;

    public AirMediaDevice(Context context) {
        super(context);
    }

    public AirMediaDevice(Context context,String hexData){
        super(context,hexData);
    }

    /**
     * The write offsets 296, 298, 300, 302 and 312 are twice the indexes 148, 149, 150, 151 and
     * 156 read in setTypeOneData. StringBuffer.replace shifts the rest of the text when a value is
     * not two characters long, so mode and wind speed must stay two-character codes. The stored
     * frame must reach offset 312 for the last replace.
     */
    @Override
    protected String getDataFieldTypeOne() {
        StringBuffer datastr = new StringBuffer();
        datastr.append(dataFieldType0);
        datastr.replace(296, 298, getPowerOn() ? "01" : "00");
        datastr.replace(298, 300, TmpUtils.tptToData(getTptSetting()));
        datastr.replace(300, 302, getMode());
        datastr.replace(302, 304, getWindSpeed());
        datastr.replace(312, 314, getLock() ? "01" : "00");
        return datastr.toString();
    }

    @Override
    protected String getDataFieldTypeTwo() {
        StringBuffer datastr = new StringBuffer();
        datastr.append(dataFieldType1);
        return datastr.toString();
    }

    /**
     * Drops the first six characters and keeps the rest as the template for getDataFieldTypeOne.
     * Power is on only for "01", while lock is off only for "00". An unexpected byte therefore
     * reads as power off but lock on.
     */
    @Override
    public void setTypeOneData(String recvstr) {

        Log4j.e("美的 0x01 =  " + recvstr);
        recvstr = recvstr.substring(6);
        dataFieldType0 = recvstr;
        setInnerTpt(TmpUtils.DataToTpt(getString(recvstr, 17)));
        String s_148 = getString(recvstr, 148);
        if (s_148.equals("01")) {
            setPowerOn(true);
        } else {
            setPowerOn(false);
        }
        setTptSetting(TmpUtils.DataToTpt(getString(recvstr, 149)));
        setMode(getString(recvstr, 150));
        setWindSpeed(getString(recvstr, 151));
        String s_156 = getString(recvstr, 156);
        if (s_156.equals("00")) {
            setLock(false);
        } else {
            setLock(true);
        }
    }

    /**
     * Keeps the frame for getDataFieldTypeTwo, which returns it unchanged. After the six-character
     * prefix is dropped, the maximum setpoint comes from characters 2 to 4 and the minimum from 4
     * to 6.
     */
    @Override
    public void setTypeTwoData(String recvstr) {
        Log4j.e("美的 0x02 =  " + recvstr);
        recvstr = recvstr.substring(6);
        dataFieldType1 = recvstr;
        setMaxTptSetting(TmpUtils.DataToTpt(recvstr.substring(2, 4)));
        setMinTptSetting(TmpUtils.DataToTpt(recvstr.substring(4, 6)));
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

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isWaterOn() {
        return waterOn;
    }

    public void setWaterOn(boolean waterOn) {
        this.waterOn = waterOn;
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

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }
}
