/*
 * Models a heating device's state and turns it into and out of hex-character frames of two kinds.
 * setTypeOneData and setTypeTwoData skip a six-character prefix and then read fixed two-character
 * fields into the fields below. getDataFieldTypeOne and getDataFieldTypeTwo write the same fields
 * back in the same order, so an offset changed in a decoder must also change in its encoder.
 * changeMode stores a new mode and then calls the inherited commit. Parcel support writes the
 * subclass fields after the parent's, in one fixed order that the Parcel constructor reads back.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class HeatDevice extends SmartDevice implements QuickModeDevice {
    /**
     * Two-character hex code sent in the type-one field; the default "0" (no mode decoded yet, as
     * the device list reads it) goes out as comfort, "00".
     */
    protected String mode = "0";

    /**
     * Comfort, energy-saving and program temperatures start at 20 and keep that value until a
     * decoded type-one frame carries something other than FF for them.
     */
    private float tptComfortableMode = 20;
    private float tptSaveEnergyMode = 20;
    private float tptProgramMode = 20;

    /**
     * Parcels store the constant's ordinal, so reordering or inserting constants changes how
     * parcels already written read back.
     */
    public enum HeatType {
        WATER,
        ELEC,
        COMMON;
    }

    /**
     * 类型
     */
    public HeatType heatType = HeatType.COMMON;

    /** 加热状态 */
    private boolean IsHeating;
    /** 外置摸头 */
    private float externalTpt;
    /** 最高保护 */
    private float tptHightProtected;
    /** 温度校准 */
    private float tptCalibrated;
    /** 内置传感器排列  */
    private int sensorType;
    /** 外接传感器排列 */
    private int sensorExtenal;
    /** 背光等级  */
    private int backLight;
    /** 背光时间  */
    private int backTime;
    /** 除垢周期 */
    private int frequency;
    /** LED灯屏幕类型 */
    private int ledType;
    /**
     * Backs getOutsideModeTpt and setOutsideModeTpt, so it carries the outside-mode temperature in
     * both directions of the type-one frame.
     */
    private float tptEnomicMode;
    /**
     * Only its setter and the parcel touch it; neither frame type reads or writes this
     * temperature.
     */
    private float tptEntertainmentMode;
    /** 报警状态 */
    private int alarmStatus;
    /** Until a frame is decoded: no power reading (low byte FF) and reserved bytes FF. */
    private String reserved0 = "FFFFFFFF";
    /**
     * Holds whatever follows the smart-mode byte in a type-one frame; the empty default adds
     * nothing when encoding.
     */
    private String reserved = "";

    /**
     * Tail of a type-two frame after the LED type byte, resent verbatim; it stays null until
     * setTypeTwoData or a parcel sets it.
     */
    private String reserved2;

    public HeatDevice(Context context) {
        super(context);
    }

    public HeatDevice(Context context, String info) {
        super(context, info);
    }

    public void setAlarmStatus(int status){
        alarmStatus = status;
    }

    public int getAlarmStatus(){
        return alarmStatus;
    }

    public HeatType getHeatType() {
        return heatType;
    }

    public void setHeatType(HeatType heatType) {
        this.heatType = heatType;
    }

    public boolean isIsHeating() {
        return IsHeating;
    }

    public void setIsHeating(boolean isHeating) {
        IsHeating = isHeating;
    }

    /**
     * 发送模式切换
     * @param mode 模式
     */
    @Override
    public void changeMode(String mode){
        // The mode is stored before commit is called, so any state read during commit already has
        // the new mode.
        setMode(mode);
        commit(null);
    }

    @Override
    protected String getDataFieldTypeOne(){
        // Fields go out in the order setTypeOneData reads them: temperatures, heating flag, status
        // bytes, power and reserved bytes, then settings. The decoder takes two characters per
        // byte, so each piece must keep that width or every later offset shifts.
        StringBuffer sb = new StringBuffer();
        sb.append(TmpUtils.tptToData(getInnerTpt()));
        sb.append(TmpUtils.tptToData(getExternalTpt()));
        // Sent as 01 or 00; on the way back only 01 counts as heating.
        if(isIsHeating()){
            sb.append("01");
        }else{
            sb.append("00");
        }
        sb.append(DataTypeConverter.DecConvertHex(getAlarmStatus()));
        sb.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
        sb.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));
        sb.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));
        sb.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));
        sb.append(DataTypeConverter.DecConvertHex(getVoltage()));
        // Fills the power high byte. With the default reserved0, whose first byte is FF, the pair
        // reads back as 65535, which the decoder records as power 0.
        sb.append("FF"); //power
        // Appended as stored, or its default of eight characters before any frame was decoded.
        sb.append(getReserved0());
        sb.append(getPowerOn() ? "01" : "00");
        sb.append(TmpUtils.tptToData(getTptSetting()));
        // A one-character mode is padded to two: the default "0" becomes "00" and "3" becomes
        // "03". Longer codes go out unchanged.
        sb.append(getMode().length() == 1 ? "0" + getMode() : getMode());
        sb.append(TmpUtils.tptToData(getComfortableModeTpt()));
        sb.append(TmpUtils.tptToData(getSaveEnergyModeTpt()));
        // Fills the byte at offset 38, which setTypeOneData reads and discards.
        sb.append("FF");
        sb.append(TmpUtils.tptToData(getOutsideModeTpt()));
        sb.append(TmpUtils.tptToData(getProgramModeTpt()));
        sb.append(TmpUtils.tptToData(getTptLowProtected()));
        sb.append(TmpUtils.tptToData(getTptHightProtected()));
        // Sent as 01 or 00; the decoder treats any value except 00 as locked.
        sb.append(getLock() ? "01" : "00");
        sb.append(DataTypeConverter.DecConvertHex(getLanStatus()));
        // smartMode and reserved are appended as stored, with no check on width.
        sb.append(getSmartMode());
        sb.append(getReserved());
        Log4j.i("getDataFieldTypeOne = " + sb.toString());
        return sb.toString();
    }

    @Override
    protected String getDataFieldTypeTwo(){
        // Mirrors setTypeTwoData: calibration, then maximum and minimum setting temperatures, then
        // six single-byte values and the stored tail.
        StringBuffer sb = new StringBuffer();
        sb.append(TmpUtils.tptToData(getTptCalibrated()));
        sb.append(TmpUtils.tptToData(getMaxTptSetting()));
        sb.append(TmpUtils.tptToData(getMinTptSetting()));
        sb.append(DataTypeConverter.DecConvertHex(getSensorType()));
        sb.append(DataTypeConverter.DecConvertHex(getSensorExtenal()));
        sb.append(DataTypeConverter.DecConvertHex(getFrequency()));
        sb.append(DataTypeConverter.DecConvertHex(getBackTime()));
        sb.append(DataTypeConverter.DecConvertHex(getBackLight()));
        sb.append(DataTypeConverter.DecConvertHex(getLedType()));
        sb.append(getReserved2());
        Log4j.i("getDataFieldTypeTwo = " + sb.toString());
        return sb.toString();
    }


    @Override
    public void setTypeOneData(String data){
        Log4j.e("setTypeOneData " + getDeviceEntity().getSlaveid() +  " = " + data);
        // Frames of six characters or fewer are ignored and leave every field unchanged. The
        // offsets below count from the end of that six-character prefix.
        if(data.length() > 6){
            String typeData = data.substring(6);
            String innerTptString = typeData.substring(0, 2);
            setInnerTpt(TmpUtils.DataToTpt(innerTptString));

            //3~4
            String outsideTpt = typeData.substring(2, 4);
            setExternalTpt(TmpUtils.DataToTpt(outsideTpt));

            //5~6
            String heatingStatus = typeData.substring(4, 6);
            if(heatingStatus.equals("01")){
                setIsHeating(true);
            }else{
                setIsHeating(false);
            }

            //7 报警状态
            String alarmStatus = typeData.substring(6, 8);
            setAlarmStatus((int)DataTypeConverter.HexConverDec(alarmStatus));

            //8
            String signalStrenth = typeData.substring(8, 10);
            setSignalStrenth((int)DataTypeConverter.HexConverDec(signalStrenth));
            Log4j.i("signal = " + (int)DataTypeConverter.HexConverDec(signalStrenth));

            //9 rf
            String rfSignalStrenth = typeData.substring(10, 12);
            setRFSignalStrenth((int) DataTypeConverter.HexConverDec(rfSignalStrenth));

            //10
            String batteryStrength = typeData.substring(12, 14);
            setBatteryStrength((int)DataTypeConverter.HexConverDec(batteryStrength));

            //11 current
            String currentStrength = typeData.substring(14, 16);
            setCurrentStrength((int)DataTypeConverter.HexConverDec(currentStrength));
            //12 voltage
            String voltage = typeData.substring(16, 18);
            setVoltage((int)DataTypeConverter.HexConverDec(voltage));
            //13~14 power
            String powerHigh  =typeData.substring(18, 20);
            String powerLow  =typeData.substring(20, 22);
            int pHigh = (int)DataTypeConverter.HexConverDec(powerHigh);
            int pLow = (int)DataTypeConverter.HexConverDec(powerLow);
            // The two bytes combine high byte first: high 01 and low 2C give 1*256 + 44 = 300.
            int power = pHigh*256 + pLow;
            //0xffff == -1
            if(power ==  65535){
                //做归零处理
                setPower(0);
            }else{
                setPower(power);
            }
            // These characters overlap the power low byte. Characters 20 to 27 hold that byte plus
            // three more and are kept whole so getDataFieldTypeOne can resend them after its FF
            // high byte. If typeData is shorter than 28 characters, this substring throws.
            String reserved0 = typeData.substring(20, 28);
            setReserved0(reserved0);

            // When typeData is exactly 28 characters long, the frame ends after the reserved
            // bytes, and power state, settings and modes keep their values. Any other length is
            // read further, and fewer than 54 characters makes one of the substrings below throw.
            if(typeData.length() != 28){
                //15  开关
                String powerStatus = typeData.substring(28, 30);
                // Only 01 means on; any other value means off.
                if(powerStatus.equals("01")){
                    setPowerOn(true);
                }else{
                    setPowerOn(false);
                }

                String tptSetting  = typeData.substring(30, 32);
                setTptSetting(TmpUtils.DataToTpt(tptSetting));

                //17 模式
                String modeStatus = typeData.substring(32, 34);
                // Stored as the raw two-character code, so getDataFieldTypeOne sends it back
                // without padding.
                setMode(modeStatus);

                //18 舒适模式
                String comfortableModeTpt = typeData.substring(34, 36);
                // FF means no value here, so the previous temperature is kept. The same rule holds
                // for the next three mode temperatures.
                if(!comfortableModeTpt.equals("FF")){
                    setComfortableModeTpt(TmpUtils.DataToTpt(comfortableModeTpt));
                }
                //19  节能
                String saveEnergyModeTpt = typeData.substring(36, 38);
                if(!saveEnergyModeTpt.equals("FF")){
                    setSaveEnergyModeTpt(TmpUtils.DataToTpt(saveEnergyModeTpt));
                }
                //20  跳过
                typeData.substring(38, 40);

                //21  外出
                String outsideModeTpt = typeData.substring(40, 42);
                if(!outsideModeTpt.equals("FF")){
                    setOutsideModeTpt(TmpUtils.DataToTpt(outsideModeTpt));
                }
                //22  程序
                String programModeTpt = typeData.substring(42, 44);
                if(!programModeTpt.equals("FF")){
                    setProgramModeTpt(TmpUtils.DataToTpt(programModeTpt));
                }
                //23  最低保护
                String minTptProtected = typeData.substring(44, 46);
                // Unlike the mode temperatures, the two protection limits are converted without an
                // FF check.
                setTptLowProtected(TmpUtils.DataToTpt(minTptProtected));

                //24  最高保护
                String maxTptProtected = typeData.substring(46, 48);
                setTptHightProtected(TmpUtils.DataToTpt(maxTptProtected));

                String childLock = typeData.substring(48, 50);
                // Only 00 means unlocked; any other value locks.
                if(childLock.equals("00")){
                    setLock(false);
                }else{
                    setLock(true);
                }

                //25 LAN STATUS
                String lanStatus = typeData.substring(50, 52);
                setLanStatus((int)DataTypeConverter.HexConverDec(lanStatus));
                String smartMode = typeData.substring(52, 54);
                setSmartMode(smartMode);

                //26
                String reserved = typeData.substring(54);
                // Everything from offset 54 onward, possibly empty, is kept so the encoder can
                // resend it unchanged.
                setReserved(reserved);
            }
        }
    }


    @Override
    public void setTypeTwoData(String data){
        Log4j.e("setTypeTwoData " + getDeviceEntity().getSlaveid() + " = " + data);
        // Same rule as the type-one decoder: six characters or fewer are ignored. After the
        // prefix, typeData must have at least 18 characters or one of the substrings below throws.
        if(data.length() > 6){
            String typeData = data.substring(6);
            //6~7
            String tptCalibrated  =typeData.substring(0, 2);
            setTptCalibrated(TmpUtils.DataToTpt(tptCalibrated));
            //8~9
            String maxTptSetting =typeData.substring(2, 4);
            setMaxTptSetting(TmpUtils.DataToTpt(maxTptSetting));
            //10~11
            String minTptSetting = typeData.substring(4, 6);
            setMinTptSetting(TmpUtils.DataToTpt(minTptSetting));
            //12~13 内置
            String sensorType = typeData.substring(6, 8);
            setSensorType((int)HexHelper.HexConverDec(sensorType));
            //14~15 外接
            String sensorExtenal = typeData.substring(8, 10);
            setSensorExtenal((int)HexHelper.HexConverDec(sensorExtenal));
            //16~17
            String frequency = typeData.substring(10, 12);
            setFrequency((int)HexHelper.HexConverDec(frequency));
            //18~19
            String backTime = typeData.substring(12, 14);
            setBackTime((int)HexHelper.HexConverDec(backTime));
            //20~21
            String lightness = typeData.substring(14, 16);
            setBackLight((int)HexHelper.HexConverDec(lightness));
            //22~23
            String ledType = typeData.substring(16, 18);
            setLedType((int)HexHelper.HexConverDec(ledType));

            //24
            String reserved2 = typeData.substring(18);
            // The remainder after the LED type byte is kept verbatim for getDataFieldTypeTwo.
            setReserved2(reserved2);
        }
    }

    public float getExternalTpt() {
        return externalTpt;
    }

    public void setExternalTpt(float externalTpt) {
        this.externalTpt = externalTpt;
    }

    public float getTptHightProtected() {
        return tptHightProtected;
    }

    public void setTptHightProtected(float tptHightProtected) {
        this.tptHightProtected = tptHightProtected;
    }

    public float getTptCalibrated() {
        return tptCalibrated;
    }

    public void setTptCalibrated(float tptCalibrated) {
        this.tptCalibrated = tptCalibrated;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getBackLight() {
        return backLight;
    }

    public void setBackLight(int backLight) {
        this.backLight = backLight;
    }

    public int getBackTime() {
        return backTime;
    }

    public void setBackTime(int backTime) {
        this.backTime = backTime;
    }

    public int getSensorExtenal() {
        return sensorExtenal;
    }

    public void setSensorExtenal(int sensorExtenal) {
        this.sensorExtenal = sensorExtenal;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getLedType() {
        return ledType;
    }

    public void setLedType(int ledType) {
        this.ledType = ledType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setComfortableModeTpt(float comfortableModeTpt) {
        this.tptComfortableMode = comfortableModeTpt;
    }

    public float getComfortableModeTpt() {
        return tptComfortableMode;
    }

    public void setOutsideModeTpt(float tpt){
        tptEnomicMode = tpt;
    }

    public float getOutsideModeTpt(){
        return tptEnomicMode;
    }

    public void setEntertainmentModeTpt(float tpt){
        this.tptEntertainmentMode = tpt;
    }
    public float getEntertainmentModeTpt() {
        return tptEntertainmentMode;
    }

    public void setSaveEnergyModeTpt(float saveEnergyModeTpt) {
        tptSaveEnergyMode = saveEnergyModeTpt;
    }

    public float getSaveEnergyModeTpt() {
        return tptSaveEnergyMode;
    }

    public void setProgramModeTpt(float programModeTpt) {
        tptProgramMode = programModeTpt;
    }

    public float getProgramModeTpt() {
        return tptProgramMode;
    }

    public void setReserved0(String r){
        reserved0 = r;
    }

    public String getReserved0(){
        return reserved0;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public void setReserved(String r){
        this.reserved =r;
    }

    public String getReserved(){
        return reserved;
    }

    private String smartMode = "00";

    public void setSmartMode(String m){
        this.smartMode = m;
    }

    public String getSmartMode(){
        return smartMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching super(in) in the Parcel constructor. Each write below
        // must match its read there in both type and position.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.IsHeating ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.externalTpt);
        dest.writeFloat(this.tptHightProtected);
        dest.writeFloat(this.tptCalibrated);
        dest.writeInt(this.sensorType);
        dest.writeInt(this.sensorExtenal);
        dest.writeInt(this.backLight);
        dest.writeInt(this.backTime);
        dest.writeInt(this.frequency);
        dest.writeInt(this.ledType);
        dest.writeString(this.mode);
        dest.writeFloat(this.tptComfortableMode);
        dest.writeFloat(this.tptSaveEnergyMode);
        dest.writeFloat(this.tptEnomicMode);
        dest.writeFloat(this.tptProgramMode);
        dest.writeFloat(this.tptEntertainmentMode);
        dest.writeInt(this.alarmStatus);
        // Null is written as -1; otherwise the ordinal goes out, and the reader maps it back
        // through HeatType.values().
        dest.writeInt(this.heatType == null ? -1 : this.heatType.ordinal());
        dest.writeString(this.reserved0);
        dest.writeString(this.reserved);
        dest.writeString(this.reserved2);
        dest.writeString(this.smartMode);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Moving one line on either side shifts every
     * later field.
     */
    protected HeatDevice(Parcel in) {
        super(in);
        this.IsHeating = in.readByte() != 0;
        this.externalTpt = in.readFloat();
        this.tptHightProtected = in.readFloat();
        this.tptCalibrated = in.readFloat();
        this.sensorType = in.readInt();
        this.sensorExtenal = in.readInt();
        this.backLight = in.readInt();
        this.backTime = in.readInt();
        this.frequency = in.readInt();
        this.ledType = in.readInt();
        this.mode = in.readString();
        this.tptComfortableMode = in.readFloat();
        this.tptSaveEnergyMode = in.readFloat();
        this.tptEnomicMode = in.readFloat();
        this.tptProgramMode = in.readFloat();
        this.tptEntertainmentMode = in.readFloat();
        this.alarmStatus = in.readInt();
        int tmpHeatType = in.readInt();
        // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException.
        this.heatType = tmpHeatType == -1 ? null : HeatType.values()[tmpHeatType];
        this.reserved0 = in.readString();
        this.reserved = in.readString();
        this.reserved2 = in.readString();
        this.smartMode = in.readString();
    }

    /**
     * Android uses this to rebuild HeatDevice instances from parcels, through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<HeatDevice> CREATOR = new Parcelable.Creator<HeatDevice>() {
        @Override
        public HeatDevice createFromParcel(Parcel source) {
            return new HeatDevice(source);
        }

        @Override
        public HeatDevice[] newArray(int size) {
            return new HeatDevice[size];
        }
    };
}
