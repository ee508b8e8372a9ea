/*
 * Models a panel air-conditioning unit on top of SmartDevice, converting its two hex data blocks
 * to fields and back. setTypeOneData reads a temperature, status, alarm and reserved bytes, and on
 * a full frame also power, set temperature, mode, wind speed and wind switch. getDataFieldTypeOne
 * writes these out in the same order, then appends room temperature, status, alarm and signal
 * strength. setTypeTwoData and getDataFieldTypeTwo form a matching pair for the calibration value,
 * the four cooling and heating temperature limits and a reserved block. Both constructors set the
 * inherited mData2Permission flag to true after the superclass constructor returns.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.TmpUtils;

public class AirKingDevice extends SmartDevice {

    private float getInTmp; //进水温度
    private String adjustTpt; //面板环境校正温度
    private float maxTptCold; //制冷温度上限
    private float minTptCold;//制冷温度下限
    private float maxTptHot; //制热温度上限
    private float minTptHot; //制热温度下限
    private String windSpeed; //风速
    private String windSwitch; //出风开关
    private String deviceStatus; //工作状态
    private String alarm; //告警状态
    private String exception; //凝结水位
    private String reverse0;  //保留
    private String reserve1;  //凝结水泵
    private String mode; //模式

    public AirKingDevice(Context ctx) {
        super(ctx);
        mData2Permission = true;
    }

    public AirKingDevice(Context ctx, String hexData) {
        super(ctx, hexData);
        mData2Permission = true;
    }

    /**
     * When each field has its parsed width, the first twelve appends total 48 characters
     * (2+2+2+12+4+8+2+2+2+2+2+8), the size setTypeOneData reads for a full frame. The four appends
     * after them add 8 more. Device status and alarm are therefore written twice, once in each
     * part.
     */
    @Override
    protected String getDataFieldTypeOne() {

        StringBuffer stringBuffer = new StringBuffer();
        // Order must mirror setTypeOneData; the trailing room temperature, status, alarm and
        // signal bytes have no matching parse step. Control fields that no full frame has set yet
        // (only status frames came) go out as zeros.
        stringBuffer
                //回风温度
                .append(TmpUtils.tptToData(getGetInTmp()))
                //工作状态
                .append(getDeviceStatus())
                //告警状态
                .append(getAlarm())
                //保留
                .append(getReverse0())
                //异常状态
                .append(getException() == null ? "0000" : getException())
                //保留
                .append(getReserve1() == null ? "00000000" : getReserve1())
                //开关机状态
                .append(getPowerOn() ? "01" : "00")
                //设置温度
                .append(TmpUtils.tptToData(getTptSetting()))
                //工作模式
                .append(getMode())
                //风速
                .append(getWindSpeed() == null ? "00" : getWindSpeed())
                //出风开关
                .append(getWindSwitch() == null ? "00" : getWindSwitch())
                //保留
                .append(getReverse2() == null ? "00000000" : getReverse2())

                //当前室温
                .append(TmpUtils.tptToData(getInnerTpt()))
                //状态
                .append(getDeviceStatus())
                //告警状态
                .append(alarm)
                //提供主从机信号状态
                .append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
        return stringBuffer.toString();
    }

    @Override
    public void setTypeOneData(String data) {

        // Skips a six-character header. getInTmp and innerTpt both come from the first byte, so
        // they hold the same value after parsing. A remainder of exactly 18 characters is a
        // status-only frame, and returning there leaves the exception, power, set temperature,
        // mode and wind fields as they were. A full frame needs at least 48 characters after the
        // header.
        String subData = data.substring(6);

        setGetInTmp(TmpUtils.DataToTpt(subData.substring(0, 2)));
        setInnerTpt(TmpUtils.DataToTpt(subData.substring(0, 2)));
        setDeviceStatus(subData.substring(2, 4));
        setAlarm(subData.substring(4, 6));
        setReverse0(subData.substring(6, 18));
        if (subData.length() == 18) {
            return;
        }
        setException(subData.substring(18, 22));
        setReserve1(subData.substring(22, 30));
        String powerStatus = subData.substring(30, 32);
        if (powerStatus.equals("01")) {
            setPowerOn(true);
        } else {
            setPowerOn(false);
        }
        String tptSetting = subData.substring(32, 34);
        setTptSetting(TmpUtils.DataToTpt(tptSetting));
        String mode = subData.substring(34, 36);
        setMode(mode);
        String windSpeed = subData.substring(36, 38);
        setWindSpeed(windSpeed);
        String windSwitch = subData.substring(38, 40);
        setWindSwitch(windSwitch);
        String reverse2 = subData.substring(40, 48);
        setReverse2(reverse2);

    }


    @Override
    public void setTypeTwoData(String data) {

        // Unlike setTypeOneData, reads from the first character with no header skip, so data must
        // start at the calibration byte and hold at least 18 characters. adjustTpt and reverse3
        // stay raw hex, while the four limits are decoded to floats.
        setAdjustTpt(data.substring(0, 2));
        setMaxTptCold(TmpUtils.DataToTpt(data.substring(2, 4)));
        setMinTptCold(TmpUtils.DataToTpt(data.substring(4, 6)));
        setMaxTptHot(TmpUtils.DataToTpt(data.substring(6, 8)));
        setMinTptHot(TmpUtils.DataToTpt(data.substring(8, 10)));
        setReverse3(data.substring(10, 18));

    }


    @Override
    protected String getDataFieldTypeTwo() {
        // Writes the same 18-character layout that setTypeTwoData reads, in the same order.
        // adjustTpt and reverse3 are copied as received, and the four limits are re-encoded with
        // TmpUtils.tptToData.
        StringBuffer stringBuffer = new StringBuffer();
        //综合
        stringBuffer
                //调整温度
                .append(getAdjustTpt())
                //制冷模式上限温度
                .append(TmpUtils.tptToData(getMaxTptCold()))
                //制冷模式下限温度
                .append(TmpUtils.tptToData(getMinTptCold()))
                //制热模式上限温度
                .append(TmpUtils.tptToData(getMaxTptHot()))
                //制热模式下限温度
                .append(TmpUtils.tptToData(getMinTptHot()))
                //保留
                .append(getReverse3());
        return stringBuffer.toString();
    }

    public float getGetInTmp() {
        return getInTmp;
    }

    public void setGetInTmp(float getInTmp) {
        this.getInTmp = getInTmp;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getReverse0() {
        return reverse0;
    }

    public void setReverse0(String reverse0) {
        this.reverse0 = reverse0;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }


    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }


    public String getWindSwitch() {
        return windSwitch;
    }

    public void setWindSwitch(String windSwitch) {
        this.windSwitch = windSwitch;
    }

    public String getReverse2() {
        return reverse2;
    }

    public void setReverse2(String reverse2) {
        this.reverse2 = reverse2;
    }

    private String reverse2; //保留

    public String getAdjustTpt() {
        return adjustTpt;
    }

    public void setAdjustTpt(String adjustTpt) {
        this.adjustTpt = adjustTpt;
    }

    public float getMaxTptCold() {
        return maxTptCold;
    }

    public void setMaxTptCold(float maxTptCold) {
        this.maxTptCold = maxTptCold;
    }

    public float getMinTptCold() {
        return minTptCold;
    }

    public void setMinTptCold(float minTptCold) {
        this.minTptCold = minTptCold;
    }

    public float getMaxTptHot() {
        return maxTptHot;
    }

    public void setMaxTptHot(float maxTptHot) {
        this.maxTptHot = maxTptHot;
    }

    public float getMinTptHot() {
        return minTptHot;
    }

    public void setMinTptHot(float minTptHot) {
        this.minTptHot = minTptHot;
    }

    private String reverse3; //保留

    public String getReverse3() {
        return reverse3;
    }


    public void setReverse3(String reverse3) {
        this.reverse3 = reverse3;
    }

    /**
     * Keeps this class's own mode string, which getDataFieldTypeOne writes right after the set
     * temperature.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        //默认模式为 00
        return mode == null ? "00" : mode;
    }
}
