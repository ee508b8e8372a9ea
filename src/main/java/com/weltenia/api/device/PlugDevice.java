/*
 * Converts a heating plug's state to and from hex-string packets made mostly of two-character
 * fields. getDataFieldTypeOne writes temperatures, the heating flag, an alarm bitmask, signal and
 * power readings, mode settings, protection limits, lock, LAN and smart-mode codes. setTypeOneData
 * reads the same layout back after skipping a six-character prefix. getDataFieldTypeTwo and
 * setTypeTwoData do the same for calibration, setpoint limits, sensor and LED settings. Reserved
 * strings captured while parsing are appended again when building, so bytes not decoded here
 * survive the round trip.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class PlugDevice extends SmartDevice implements QuickModeDevice {
    public enum HeatType {
        WATER, ELEC, COMMON
    }

    /**
     * Kept as the raw two-character hex code and appended to the packet as it stands; the default
     * "0" (no mode decoded yet, as the device list reads it) goes out as comfort, "00".
     */
    protected String mode = "0";
    /**
     * These mode temperatures start at 20. Comfort, energy saving, outside and program change on
     * parse only when their byte is not FF, and setTypeOneData never sets the entertainment one.
     */
    private float tptComfortableMode = 20;
    private float tptSaveEnergyMode = 20;
    private float tptEntertainmentMode = 20;
    /**
     * Backs setOutsideModeTpt and getOutsideModeTpt, which fill it from and write it to the
     * outside-mode slot at offset 40 of the parsed body.
     */
    private float tptEnomicMode = 20;

    private float tptProgramMode = 20;
    /**
     * Six characters matching the slot at offsets 22 to 28 of the type-one body; setTypeOneData
     * replaces it from there, and the builder writes it right after power.
     */
    private String reserved0 = "FFFFFF";

    /**
     * Holds everything from offset 54 of a full type-one body, is empty until such a body is
     * parsed, and is appended last.
     */
    private String reserved = "";
    /**
     * Two-character code from offset 52 of the body, echoed back just before reserved.
     */
    private String smartMode = "00";

    private float externalTpt;
    private float tptHightProtected;
    private boolean IsHeating;
    /**
     * Boxed Booleans that getDataFieldTypeOne unboxes; they start as false (no alarm) for a packet
     * built before any device data has been parsed.
     */
    private Boolean highTptAlarm = false;
    private Boolean lowTptAlarm = false;
    private Boolean tptSensorErrAlarm = false;
    private Boolean relayErrAlarm = false;
    private Boolean unKnowErrAlarm = false;

    /**
     * Only set through setAlarmStatus; getDataFieldTypeOne computes its own alarm byte from the
     * Boolean flags and leaves this field unchanged.
     */
    private int alarmStatus;

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    /**
     * Neither packet builder nor parser reads or writes heatType.
     */
    public HeatType heatType = HeatType.COMMON;

    public HeatType getHeatType() {
        return heatType;
    }

    public void setHeatType(HeatType heatType) {
        this.heatType = heatType;
    }

    /**
     * 发热设备 发热想暖气一样有棒芯加热的设备 IsHeating true = 正在制热
     * 制热从一开始启动到最后结束是持续状态 知道温度达到设定温度为止
     */
    public boolean isIsHeating() {
        return IsHeating;
    }

    public void setIsHeating(boolean isHeating) {
        IsHeating = isHeating;
    }

    /**
     * 修改模式并立即提交
     */
    @Override
    public void
    changeMode(String mode) {
        setMode(mode);
        commit(null);
    }

    public PlugDevice(Context mConText) {
        super(mConText);
        mData2Permission = false;
    }

    public PlugDevice(Context mConText, String SmartDataPacket) {
        super(mConText, SmartDataPacket);
        mData2Permission = false;
    }

    @Override
    protected String getDataFieldTypeOne() {
        StringBuffer data = new StringBuffer();
        // Each tptToData call must yield two characters, because setTypeOneData reads every
        // temperature as a two-character slice at a fixed offset.
        data.append(TmpUtils.tptToData(getInnerTpt()));
        data.append(TmpUtils.tptToData(getExternalTpt()));
        if (isIsHeating()) {

            data.append("01");
        } else {
            data.append("00");
        }
        // Each flag is 0 or 1 and is shifted to its bit below, for example bit 1 (0x02) for the
        // high temperature alarm.
        byte highTpt = (byte) (getHighTptAlarm() ? 1 : 0);
        byte lowTpt = (byte) (getLowTptAlarm() ? 1 : 0);
        byte sensorErr = (byte) (getTptSensorErrAlarm() ? 1 : 0);
        byte relayErr = (byte) (getRelayErrAlarm() ? 1 : 0);
        byte unKnowErr = (byte) (getUnKnowErrAlarm() ? 1 : 0);

        // The bit positions match the ones setTypeOneData tests: high temperature plus relay error
        // gives 0x02 | 0x20 = 0x22 (34). Bits 0, 4 and 6 always go out as 0. The local alarmStatus
        // hides the field of the same name.
        int alarmStatus = ((unKnowErr << 7) | (relayErr << 5) | (sensorErr << 3) | (lowTpt << 2) | (highTpt << 1));
        String dec2hex = DataTypeConverter.DecConvertHex(alarmStatus);
        data.append(dec2hex);

        data.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
        data.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));
        data.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));
        data.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));
        data.append(DataTypeConverter.DecConvertHex(getVoltage()));
        // Power fills two bytes, so its hex string is left-padded with zeros to four characters;
        // 300, three hex digits, gains one leading zero.
        String power = DataTypeConverter.DecConvertHex(getPower());
        while (power.length() < 4) {
            power = "0" + power;
        }
        data.append(power);
        // The reserved strings are written back as last parsed, or as their defaults until then.
        data.append(getReserved0());
        data.append(getPowerOn() ? "01" : "00");
        data.append(TmpUtils.tptToData(getTptSetting()));
        // A one-character mode such as 5 becomes 05, so the field stays two characters wide.
        data.append(getMode().length() == 1 ? "0" + getMode() : getMode());
        data.append(TmpUtils.tptToData(getComfortableModeTpt()));
        data.append(TmpUtils.tptToData(getSaveEnergyModeTpt()));
        data.append(TmpUtils.tptToData(getEntertainmentModeTpt()));
        data.append(TmpUtils.tptToData(getOutsideModeTpt()));
        data.append(TmpUtils.tptToData(getProgramModeTpt()));
        data.append(TmpUtils.tptToData(getTptLowProtected()));
        data.append(TmpUtils.tptToData(getTptHightProtected()));
        data.append(getLock() ? "01" : "00");
        data.append(DataTypeConverter.DecConvertHex(getLanStatus()));
        data.append(getSmartMode());
        data.append(getReserved());
        Log4j.i("=========getDataFieldTypeOne = " + data.toString());
        return data.toString();
    }

    @Override
    protected String getDataFieldTypeTwo() {
        StringBuffer data = new StringBuffer();
        // Matches setTypeTwoData from offset 6 on: three temperatures, sensor type, external
        // sensor, three filler bytes, LED type, then reserved2.
        data.append(TmpUtils.tptToData(getTptCalibrated()));
        data.append(TmpUtils.tptToData(getMaxTptSetting()));
        data.append(TmpUtils.tptToData(getMinTptSetting()));
        data.append(DataTypeConverter.DecConvertHex(getSensorType()));
        data.append(DataTypeConverter.DecConvertHex(getSensorExtenal()));
        // These three FF bytes fill offsets 16 to 22, which setTypeTwoData skips.
        data.append("FF");
        data.append("FF");
        data.append("FF");
        data.append(DataTypeConverter.DecConvertHex(getLedType()));

        data.append(getReserved2());
        Log4j.i("getDataFieldTypeTwo = " + data.toString());
        return data.toString();

    }

    @Override
    public void setTypeOneData(String data) {
        Log4j.e("==========setTypeOneData " + getDeviceEntity().getSlaveid() + " = " + data);

        // Offsets below count from the seventh character of data. The body must be exactly 28
        // characters or at least 54, since any other length makes a substring call throw
        // StringIndexOutOfBoundsException.
        String substring = data.substring(6);
        setInnerTpt(TmpUtils.DataToTpt(substring.substring(0, 2)));
        setExternalTpt(TmpUtils.DataToTpt(substring.substring(2, 4)));
        String sub4 = substring.substring(4, 6);

        // Only the exact string 01 means heating; 00, FF or anything else clears the flag.
        if (sub4.equals("01")) {
            setIsHeating(true);
        } else {
            setIsHeating(false);
        }

        String sub6 = substring.substring(6, 8);
        // Each test keeps only the value of one bit, 0 or 1: bits 1, 2, 3, 5 and 7. Bits 0, 4 and 6
        // are ignored.
        int alarm = (int) HexHelper.HexConverDec(sub6);
        setHighTptAlarm(getBitN(alarm, 1) == 1);
        setLowTptAlarm(getBitN(alarm, 2) == 1);
        setTptSensorErrAlarm(getBitN(alarm, 3) == 1);
        setRelayErrAlarm(getBitN(alarm, 5) == 1);
        setUnKnowErrAlarm(getBitN(alarm, 7) == 1);

        String sub8 = substring.substring(8, 10);
        setSignalStrenth((int) DataTypeConverter.HexConverDec(sub8));

        String sub10 = substring.substring(10, 12);
        setRFSignalStrenth((int) DataTypeConverter.HexConverDec(sub10));

        String sub12 = substring.substring(12, 14);
        setBatteryStrength((int) DataTypeConverter.HexConverDec(sub12));

        String sub14 = substring.substring(14, 16);
        setCurrentStrength((int) DataTypeConverter.HexConverDec(sub14));

        String sub16 = substring.substring(16, 18);
        setVoltage((int) DataTypeConverter.HexConverDec(sub16));

        String sub18 = substring.substring(18, 20);
        String sub20 = substring.substring(20, 22);
        int power0 = (int) DataTypeConverter.HexConverDec(sub18);
        int power1 = (int) DataTypeConverter.HexConverDec(sub20);
        // Power is big-endian over two bytes: 01 then 2C gives 1 * 256 + 44 = 300. FFFF is stored
        // as 0, so it goes back out as 0 rather than FFFF.
        int pow = power0 * 0x100 + power1;
        if (pow == 0xffff) {
            setPower(0);
        } else {
            setPower(pow);
        }


        String sub22 = substring.substring(22, 28);
        setReserved0(sub22);
        // A 28-character body ends after reserved0, and power-on, setpoint, mode and every later
        // field keep their current values.
        if (substring.length() == 28) {
            return;
        }
        String sub28 = substring.substring(28, 30);

        // As with heating, only 01 turns power on.
        if (sub28.equals("01")) {
            setPowerOn(true);
        } else {
            setPowerOn(false);
        }
        String sub30 = substring.substring(30, 32);
        setTptSetting(TmpUtils.DataToTpt(sub30));
        String sub32 = substring.substring(32, 34);
        setMode(sub32);

        String sub34 = substring.substring(34, 36);
        // FF leaves the stored temperature alone. The check is case-sensitive, so ff would be
        // decoded as a temperature.
        if (!sub34.equals("FF")) {
            setComfortableModeTpt(TmpUtils.DataToTpt(sub34));
        }
        String sub36 = substring.substring(36, 38);
        if (!sub36.equals("FF")) {
            setSaveEnergyModeTpt(TmpUtils.DataToTpt(sub36));
        }
        // 娱乐模式温度不解析
        substring.substring(38, 40);
        String sub40 = substring.substring(40, 42);
        if (!sub40.equals("FF")) {
            setOutsideModeTpt(TmpUtils.DataToTpt(sub40));
        }
        String sub42 = substring.substring(42, 44);
        if (!sub42.equals("FF")) {
            setProgramModeTpt(TmpUtils.DataToTpt(sub42));
        }

        String sub44 = substring.substring(44, 46);
        setTptLowProtected(TmpUtils.DataToTpt(sub44));
        String sub46 = substring.substring(46, 48);
        setTptHightProtected(TmpUtils.DataToTpt(sub46));

        String sub48 = substring.substring(48, 50);
        int lock = (int) HexHelper.HexConverDec(sub48);
        // Any nonzero byte counts as locked, so 02 reads as true and goes back out as 01.
        if (lock == 0) {
            setLock(false);
        } else {
            setLock(true);
        }

        String sub50 = substring.substring(50, 52);
        setLanStatus((int) DataTypeConverter.HexConverDec(sub50));

        String sub52 = substring.substring(52, 54);
        setSmartMode(sub52);

        // The tail from offset 54 onward, possibly empty, is kept whole and appended last by
        // getDataFieldTypeOne.
        String sub54 = substring.substring(54);
        setReserved(sub54);

    }

    /**
     * Returns bit n of byte0 as 0 or 1.
     */
    protected int getBitN(int byte0, int n) {
        // Math.pow gives the mask 2^n as a double cast to int. For alarm 0x22 (34) and n = 5, 34 &
        // 32 = 32, and shifting right by 5 gives 1; n = 3 gives 0.
        return (byte0 & (int) Math.pow(2, n)) >> n;
    }

    @Override
    public void setTypeTwoData(String data) {

        // Unlike setTypeOneData, offsets here count from the start of data, and the first six
        // characters are passed over by starting at 6. Offsets 16 to 22 are not read; they line up
        // with the three FF fillers the builder writes. Data shorter than 24 characters makes
        // substring throw.
        String sub6 = data.substring(6, 8);
        setTptCalibrated(TmpUtils.DataToTpt(sub6));
        String sub8 = data.substring(8, 10);
        setMaxTptSetting(TmpUtils.DataToTpt(sub8));

        String sub10 = data.substring(10, 12);
        setMinTptSetting(TmpUtils.DataToTpt(sub10));
        String sub12 = data.substring(12, 14);
        setSensorType((int) HexHelper.HexConverDec(sub12));

        String sub14 = data.substring(14, 16);
        setSensorExtenal((int) HexHelper.HexConverDec(sub14));
        String sub22 = data.substring(22, 24);
        setLedType((int) HexHelper.HexConverDec(sub22));

        // Everything from offset 24 on is kept as reserved2 and written back after the LED type.
        String sub24 = data.substring(24);
        setReserved2(sub24);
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

    public Boolean getLowTptAlarm() {
        return lowTptAlarm;
    }

    public void setLowTptAlarm(Boolean lowTptAlarm) {
        this.lowTptAlarm = lowTptAlarm;
    }

    public Boolean getHighTptAlarm() {
        return highTptAlarm;
    }

    public void setHighTptAlarm(Boolean highTptAlarm) {
        this.highTptAlarm = highTptAlarm;
    }

    public Boolean getTptSensorErrAlarm() {
        return tptSensorErrAlarm;
    }

    public void setTptSensorErrAlarm(Boolean tptSensorErrAlarm) {
        this.tptSensorErrAlarm = tptSensorErrAlarm;
    }

    public Boolean getRelayErrAlarm() {
        return relayErrAlarm;
    }

    public void setRelayErrAlarm(Boolean relayErrAlarm) {
        this.relayErrAlarm = relayErrAlarm;
    }

    public Boolean getUnKnowErrAlarm() {
        return unKnowErrAlarm;
    }

    public void setUnKnowErrAlarm(Boolean unKnowErrAlarm) {
        this.unKnowErrAlarm = unKnowErrAlarm;
    }

    private float tptCalibrated;

    public float getTptCalibrated() {
        return tptCalibrated;
    }

    public void setTptCalibrated(float tptCalibrated) {
        this.tptCalibrated = tptCalibrated;

    }

    private int sensorType;
    private int sensorExtenal;
    private int ledType;

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getSensorExtenal() {
        return sensorExtenal;
    }

    public void setSensorExtenal(int sensorExtenal) {
        this.sensorExtenal = sensorExtenal;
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

    public void setComfortableModeTpt(float temperature) {
        tptComfortableMode = temperature;
    }

    public float getComfortableModeTpt() {
        return tptComfortableMode;
    }

    public void setOutsideModeTpt(float temperature) {
        tptEnomicMode = temperature;
    }

    public float getOutsideModeTpt() {
        return tptEnomicMode;
    }

    public void setEntertainmentModeTpt(float temperature) {
        tptEntertainmentMode = temperature;
    }

    public float getEntertainmentModeTpt() {
        return tptEntertainmentMode;
    }

    public void setSaveEnergyModeTpt(float temperature) {
        tptSaveEnergyMode = temperature;
    }

    public float getSaveEnergyModeTpt() {
        return tptSaveEnergyMode;
    }

    public void setProgramModeTpt(float temperature) {
        tptProgramMode = temperature;
    }

    public float getProgramModeTpt() {
        return tptProgramMode;
    }

    public void setReserved0(String r0) {
        reserved0 = r0;
    }

    public String getReserved0() {
        return reserved0;
    }

    private String reserved2;

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public void setReserved(String r0) {

        reserved = r0;
    }

    public String getReserved() {
        return reserved;
    }

    public void setSmartMode(String smartMode) {
        this.smartMode = smartMode;
    }

    public String getSmartMode() {
        return smartMode;
    }

}
