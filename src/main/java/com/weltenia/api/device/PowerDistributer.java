/*
 * Converts a power distributer's state to and from hex-string type-one packets and passes
 * per-device power-control flags to sibling devices. setTypeOneData reads temperature, raw status
 * and alarm codes, voltage, current, power, config, mode, maximum power, close and resume times
 * and buzzer. It then hands each trailing address-and-flag record to the matching device from
 * DeviceManager. getDataFieldTypeOne writes the same layout and appends a record for each
 * HeatDevice under the parent MultiSmartDevice. Type-two data is ignored, and Parcel support
 * writes and reads the fields in one fixed order after the superclass's.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

import java.util.List;

public class PowerDistributer extends SmartDevice {

    /**
     * status and alarm hold the raw two-character codes from offsets 2 and 4 of the body and are
     * appended back unchanged.
     */
    private String status;
    private String alarm;
    private int config;
    /**
     * reverse0 holds the eight characters at offsets 18 to 26, the same bytes power is read from;
     * reverse1 holds offsets 46 to 52.
     */
    private String reverse0;
    private String reverse1;
    /**
     * Parsed from the byte at offset 26 and written back as one byte; the MODE_ constants name its
     * values, with MODE_CLOSED, 255, being FF.
     */
    private int mode;
    public static final int MODE_T_PROI = 0;
    public static final int MODE_P_PROI = 1;
    public static final int MODE_S_PROI = 2;
    public static final int MODE_CLOSED = 255;

    private int maxPower;
    private int closeTime;
    private int resumeTime;
    /**
     * Values for the raw buzzer code, which is read from offset 44 and written back as it stands.
     */
    public static final String BUZZER_OPEN = "01";
    public static final String BUZZER_CLOSED = "00";
    private String buzzer;

    public PowerDistributer(Context context) {
        super(context);
        mData2Permission = false;
    }

    public PowerDistributer(Context context, String SmartDataPacket) {
        super(context, SmartDataPacket);
        mData2Permission = false;
    }

    public String getBuzzer() {
        return buzzer;
    }

    public void setBuzzer(String buzzer) {
        this.buzzer = buzzer;
    }

    @Override
    protected String getDataFieldTypeOne() {
        StringBuffer data = new StringBuffer();
        data.append(TmpUtils.tptToData(getInnerTpt()));
        data.append(this.status);
        data.append(this.alarm);
        data.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
        int voltage = getVoltage();
        // Two-byte big-endian split: 4660 gives 18 and 52, that is 0x12 and 0x34, which
        // setTypeOneData rebuilds as vol0 * 256 + vol1.
        int voltage0 = voltage / 256;
        int voltage1 = voltage % 256;
        data.append(DataTypeConverter.DecConvertHex(voltage0));
        data.append(DataTypeConverter.DecConvertHex(voltage1));
        int ele = getCurrentStrength();
        int ele0 = ele / 256;
        int ele1 = ele % 256;
        data.append(DataTypeConverter.DecConvertHex(ele0));
        data.append(DataTypeConverter.DecConvertHex(ele1));
        data.append(HexHelper.DecConvertHex(this.config));
        // reverse0 sits where the parser found the four power bytes, so power goes back out
        // exactly as received rather than from getPower.
        data.append(this.reverse0);
        data.append(HexHelper.DecConvertHex(this.mode));
        // maxPower is cut into four big-endian bytes using 16777216 = 2^24, 65536 = 2^16 and 256:
        // 3000 becomes 0, 0, 11 and 184.
        int maxPower0 = this.maxPower / 16777216;
        int maxPower1 = this.maxPower % 16777216 / 65536;
        int maxPower2 = this.maxPower % 65536 / 256;
        int maxPower3 = this.maxPower % 256;

        data.append(HexHelper.DecConvertHex(maxPower0));
        data.append(HexHelper.DecConvertHex(maxPower1));
        data.append(HexHelper.DecConvertHex(maxPower2));
        data.append(HexHelper.DecConvertHex(maxPower3));
        int closeTime0 = getCloseTime() / 256;
        int closeTime1 = getCloseTime() % 256;
        data.append(HexHelper.DecConvertHex(closeTime0));
        data.append(HexHelper.DecConvertHex(closeTime1));

        int resumeTime0 = getResumeTime() / 256;
        int resumeTime1 = getResumeTime() % 256;
        data.append(HexHelper.DecConvertHex(resumeTime0));
        data.append(HexHelper.DecConvertHex(resumeTime1));
        data.append(buzzer);
        data.append(reverse1);

        // Without a parent MultiSmartDevice no records are appended. Each HeatDevice child adds
        // its slave id with dashes removed, then its power-control flag if that is exactly two
        // characters, otherwise FF; other device types are skipped. The parser reads
        // four-character addresses, so an id must reduce to four characters to line up.
        MultiSmartDevice mul = this.getMultiSmartDevice();
        if (mul != null) {
            List<SmartDevice> devices = mul.getSmartDevices();

            for (SmartDevice device : devices) {
                if (device instanceof HeatDevice) {
                    String slaveid = device.getDeviceEntity().getSlaveid().replace("-", "");// 设备地址
                    String controlled = device.getPowerControlled();// 功率控制标志

                    data.append(slaveid);
                    if (controlled != null && controlled.length() == 2) {

                        data.append(controlled);
                        Log4j.e("设置功率分配器flag: " + controlled);
                    } else {
                        data.append("FF");
                        Log4j.e("设置功率分配器flag: " + "FF");

                    }
                }

            }
        }
        Log4j.e("设置功率分配器数据: " + data.toString());
        return data.toString();
    }

    @Override
    public void setTypeOneData(String data) {

        Log4j.e("功率分配器 0x01 =  " + data);
        // Offsets count from the seventh character of data. The body must be exactly 26 characters
        // or at least 52, since any other length makes a substring call throw.
        String sub = data.substring(6);
        setInnerTpt(TmpUtils.DataToTpt(sub.substring(0, 2)));
        String sub02 = sub.substring(2, 4);
        this.status = sub02;
        String sub04 = sub.substring(4, 6);
        this.alarm = sub04;
        String sub6 = sub.substring(6, 8);
        setSignalStrenth((int) DataTypeConverter.HexConverDec(sub6));
        String sub08 = sub.substring(8, 10);
        String sub10 = sub.substring(10, 12);
        int vol0 = (int) HexHelper.HexConverDec(sub08);
        int vol1 = (int) HexHelper.HexConverDec(sub10);
        int voltage = vol0 * 256 + vol1;
        setVoltage(voltage);

        String sub12 = sub.substring(12, 14);
        String sub14 = sub.substring(14, 16);
        int ele = (int) HexHelper.HexConverDec(sub12) * 256 + (int) HexHelper.HexConverDec(sub14);
        setCurrentStrength(ele);
        String sub16 = sub.substring(16, 18);
        this.config = (int) HexHelper.HexConverDec(sub16);

        String sub18 = sub.substring(18, 20);
        String sub20 = sub.substring(20, 22);
        String sub22 = sub.substring(22, 24);
        String sub24 = sub.substring(24, 26);
        // Four big-endian bytes, then divided by 10 with truncation: 00 00 0B B8 is 3000 and gives
        // power 300, and 00 00 0B BF (3007) also gives 300. A first byte of 80 or more overflows
        // int to a negative value.
        int pow = (int) HexHelper.HexConverDec(sub18) * 256 * 256 * 256 +
                (int) HexHelper.HexConverDec(sub20) * 256 * 256 + (int) HexHelper.HexConverDec(sub22) * 256 + (int) HexHelper.HexConverDec(sub24);
        setPower(pow / 10);

        String sub26 = sub.substring(18, 26);
        this.reverse0 = sub26;

        // A 26-character body stops here, leaving mode, maxPower, the two times, buzzer, reverse1
        // and the device flags as they were.
        if (sub.length() == 26) {
            return;
        }
        String sub28 = sub.substring(26, 28);
        mode = (int) HexHelper.HexConverDec(sub28);
        String sub30 = sub.substring(28, 30);
        String sub32 = sub.substring(30, 32);
        String sub34 = sub.substring(32, 34);
        String sub36 = sub.substring(34, 36);
        maxPower = (int) HexHelper.HexConverDec(sub30) * 256 * 256 * 256 + (int) HexHelper.HexConverDec(sub32) * 256 * 256 + (int) HexHelper.HexConverDec(sub34) * 256 + (int) HexHelper.HexConverDec(sub36);
        String sub38 = sub.substring(36, 38);
        String sub40 = sub.substring(38, 40);
        closeTime = (int) HexHelper.HexConverDec(sub38) * 256 + (int) HexHelper.HexConverDec(sub40);
        String sub42 = sub.substring(40, 42);
        String sub44 = sub.substring(42, 44);
        resumeTime = (int) HexHelper.HexConverDec(sub42) * 256 + (int) (HexHelper.HexConverDec(sub44));
        String sub46 = sub.substring(44, 46);
        this.buzzer = sub46;
        String sub52 = sub.substring(46, 52);
        reverse1 = sub52;

        // 每 6 位：从设备地址 + 功率控制标志
        int index = 52;
        int length = sub.length();
        // Records start at offset 52, and the loop ends once fewer than six characters remain, so
        // a trailing fragment of one to five is dropped. Each address is looked up under the
        // parent's MAC with dashes removed; with no parent or no match, the record is skipped.
        while (length - index >= 6) {
            String slaveAddr = sub.substring(index, index + 4);
            String controlerId = sub.substring(index + 4, index + 6);
            index += 6;
            MultiSmartDevice mul = this.getMultiSmartDevice();
            if (null != mul) {
                String macaddr = mul.getDeviceEntity().getMac().replace("-", "");
                SmartDevice heatDevice = DeviceManager.getDevice(macaddr, slaveAddr);
                if (null != heatDevice) {
                    heatDevice.setPowerControlled(controlerId);
                }
            }
        }
    }

    @Override
    public void setTypeTwoData(String data) {
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public int getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(int resumeTime) {
        this.resumeTime = resumeTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order after the superclass fields must match the Parcel constructor exactly, since
        // reading one field out of turn shifts every later one.
        super.writeToParcel(dest, flags);
        dest.writeString(this.status);
        dest.writeString(this.alarm);
        dest.writeInt(this.config);
        dest.writeString(this.reverse0);
        dest.writeString(this.reverse1);
        dest.writeInt(this.mode);
        dest.writeInt(this.maxPower);
        dest.writeInt(this.closeTime);
        dest.writeInt(this.resumeTime);
        dest.writeString(this.buzzer);
    }

    protected PowerDistributer(Parcel in) {
        super(in);
        this.status = in.readString();
        this.alarm = in.readString();
        this.config = in.readInt();
        this.reverse0 = in.readString();
        this.reverse1 = in.readString();
        this.mode = in.readInt();
        this.maxPower = in.readInt();
        this.closeTime = in.readInt();
        this.resumeTime = in.readInt();
        this.buzzer = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PowerDistributer> CREATOR = new Parcelable.Creator<PowerDistributer>() {
        @Override
        public PowerDistributer createFromParcel(Parcel source) {
            return new PowerDistributer(source);
        }

        @Override
        public PowerDistributer[] newArray(int size) {
            return new PowerDistributer[size];
        }
    };
}
