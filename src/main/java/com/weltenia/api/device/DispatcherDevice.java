/*
 * Converts between one device's state and hex data fields, on top of SmartDevice. setTypeOneData
 * and setTypeTwoData fill fields from received hex, and getDataFieldTypeOne and
 * getDataFieldTypeTwo build hex from those fields. writeToParcel and the Parcel constructor copy
 * the extra fields after those of SmartDevice. The three heating booleans share one status byte:
 * heatStatus decides whether bit 0 (isHeating) or bit 3 (prihibitHeating) carries meaning.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

/**
 * 风暖换气机设备
 */
public class DispatcherDevice extends SmartDevice {

    public  enum HeatType{
        WATER,//水
        ELEC,//电
        COMMON//零冷水
    };
    /**
     * Defaults to COMMON for new objects, but becomes null after unparceling when -1 was written.
     */
    public   HeatType heatType = HeatType.COMMON;//加热类型

    private boolean IsHeating;//正在加热
    private boolean heatStatus;//加热设备状态
    private boolean prihibitHeating;//禁止加热设备状态
    private String  reserved0;//预留的 6 个十六进制字符，即 3 个字节
    private String  reserved; //预留，后续扩展使用
    /**
     * The eight control ids are only stored and parceled here; no hex conversion in this class
     * reads or writes them.
     */
    private int control_id_1; //控制 ID1～8
    private int control_id_2;
    private int control_id_3;
    private int control_id_4;
    private int control_id_5;
    private int control_id_6;
    private int control_id_7;
    private int control_id_8;
    private String reserved2;


    public int getControl_id_1() {
        return control_id_1;
    }

    public void setControl_id_1(int control_id_1) {
        this.control_id_1 = control_id_1;
    }

    public int getControl_id_2() {
        return control_id_2;
    }

    public void setControl_id_2(int control_id_2) {
        this.control_id_2 = control_id_2;
    }

    public int getControl_id_3() {
        return control_id_3;
    }

    public void setControl_id_3(int control_id_3) {
        this.control_id_3 = control_id_3;
    }

    public int getControl_id_4() {
        return control_id_4;
    }

    public void setControl_id_4(int control_id_4) {
        this.control_id_4 = control_id_4;
    }

    public int getControl_id_5() {
        return control_id_5;
    }

    public void setControl_id_5(int control_id_5) {
        this.control_id_5 = control_id_5;
    }

    public int getControl_id_6() {
        return control_id_6;
    }

    public void setControl_id_6(int control_id_6) {
        this.control_id_6 = control_id_6;
    }

    public int getControl_id_7() {
        return control_id_7;
    }

    public void setControl_id_7(int control_id_7) {
        this.control_id_7 = control_id_7;
    }

    public int getControl_id_8() {
        return control_id_8;
    }

    public void setControl_id_8(int control_id_8) {
        this.control_id_8 = control_id_8;
    }

    public boolean getPrihibitHeating() {
        return prihibitHeating;
    }

    public void setPrihibitHeating(boolean prihibitHeating) {
        this.prihibitHeating = prihibitHeating;
    }

    public boolean getHeatStatus() {
        return heatStatus;
    }

    public void setHeatStatus(boolean heatStatus) {
        this.heatStatus = heatStatus;
    }

    public DispatcherDevice(Context ctx){
        super(ctx);
        // Set after super returns, so this value replaces whatever the SmartDevice constructor
        // left in mData2Permission.
        mData2Permission = false;
    }
    public DispatcherDevice(Context ctx, String hexPacket) {
        super(ctx, hexPacket);
        mData2Permission=false;
    }
    protected DispatcherDevice(Parcel in) {
        // Reads the SmartDevice part first, then these fields in the order writeToParcel writes
        // them.
        super(in);
        IsHeating = in.readByte() != 0;
        heatStatus = in.readByte() != 0;
        prihibitHeating = in.readByte() != 0;
        control_id_1 = in.readInt();
        control_id_2 = in.readInt();
        control_id_3 = in.readInt();
        control_id_4 = in.readInt();
        control_id_5 = in.readInt();
        control_id_6 = in.readInt();
        control_id_7 = in.readInt();
        control_id_8 = in.readInt();
        int tmpHeatType = in.readInt();
        // The ordinal is mapped back through values(), so reordering or inserting HeatType
        // constants changes the meaning of parcels already written; -1 restores null.
        this.heatType = tmpHeatType == -1 ? null : HeatType.values()[tmpHeatType];
        reserved0 = in.readString();
        reserved = in.readString();
        reserved2 = in.readString();
    }

    public static final Parcelable.Creator<DispatcherDevice> CREATOR = new Parcelable.Creator<DispatcherDevice>() {
        @Override
        public DispatcherDevice createFromParcel(Parcel in) {
            return new DispatcherDevice(in);
        }

        @Override
        public DispatcherDevice[] newArray(int size) {
            return new DispatcherDevice[size];
        }
    };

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

    @Override
    protected String getDataFieldTypeOne(){
        // Layout: temperature, a placeholder "FF", the status byte, "FF" fillers, then RF,
        // current, voltage and power, three "FF" bytes, reserved0 (defaulting to "000000") and any
        // extra reserved text.
        StringBuffer sb = new StringBuffer();
        sb.append(TmpUtils.tptToData(getInnerTpt()));//温度
        sb.append("FF");//加热开关温度
        // Only one bit is set per call. With heatStatus true, isHeating gives 1; otherwise
        // prihibitHeating gives 8 (1<<3); if neither applies the byte is 0.
        int heatByte = 0;//已加热管理字节
        
        if (getHeatStatus()) {
            heatByte |= (isIsHeating() ?  1 : 0);
            sb.append(DataTypeConverter.DecConvertHex(heatByte));//加热状态
        }else {
            //禁止加热
            heatByte |= (getPrihibitHeating() ? 1 : 0)<<3;
            sb.append(DataTypeConverter.DecConvertHex(heatByte));//加热状态
        }
        sb.append("FF");//当前热水剩余量

        sb.append("FF");//热水总的流量(时间)
        sb.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));//射频信号强度
        sb.append("FF");//水流量L / min
        sb.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));//电流信号强度
        sb.append(DataTypeConverter.DecConvertHex(getVoltage()));//电压信号强度
        sb.append(DataTypeConverter.DecConvertHex(getPower()));//功耗信号强度
        sb.append("FFFFFF");//po发射功率dbm,下一跳地址,本IP
        sb.append(getReserved0() == null ? "000000" : getReserved0());//预留

        sb.append(getReserved() == null ? "" : getReserved());//预留，后续扩展使用
        Log4j.i("getDataFieldTypeOne = "+sb.toString());
        return sb.toString();
    }

    @Override
    protected String getDataFieldTypeTwo(){
        StringBuffer sb = new StringBuffer();
        // Returns reserved2 exactly as setTypeTwoData stored it.
        sb.append(getReserved2());//预留
        Log4j.i("getDataFieldTypeTwo = "+sb.toString());
        return sb.toString();
    }



    @Override
    public void setTypeOneData(String hexData) {
        int pos = 0;
        Log4j.e("setTypeOneData " + getDeviceEntity().getSlaveid() + " = " + hexData);
        // The first 6 hex chars of hexData are skipped, and the offsets below count from the rest,
        // typeData. typeData needs at least 28 chars (hexData at least 34), or substring throws
        // StringIndexOutOfBoundsException.
        String typeData = hexData.substring(6);
        String data = typeData.substring(pos, pos += 2);
        setInnerTpt(TmpUtils.DataToTpt(data));//温度

        // pos+=2 before the slice skips chars 2-3, so the status byte is chars 4-5 and pos ends at
        // 6.
        String heating_switch_mark = typeData.substring(pos+=2, pos +=2);//加热状态
        int heatByte = (int) HexHelper.HexConverDec(heating_switch_mark);
        // Bit 0 wins over bit 3: 0x09 sets heating, not prohibited. If neither bit is set, all
        // three flags are cleared.
        if (getBitN(heatByte,0)==1) {//加热开关状态
            setHeatStatus(true);
            setIsHeating(true);//加热开
        }else if (getBitN(heatByte,3)==1) {
            setHeatStatus(false);
            setPrihibitHeating(true);//禁止加热
        }else {
            setHeatStatus(false);
            setIsHeating(false);
            setPrihibitHeating(false);
        }
        // pos+=4 skips chars 6-9, so the RF signal is chars 10-11.
        String rf = typeData.substring(pos+=4, pos +=2); //射频信号强度
        setRFSignalStrenth((int) DataTypeConverter.HexConverDec(rf));


        // Skips chars 12-13, so current is chars 14-15, followed by voltage at 16-17 and power at
        // 18-21.
        String slave_current_strenth = typeData.substring(pos+=2, pos +=2); //电流
        setCurrentStrength((int) DataTypeConverter.HexConverDec(slave_current_strenth));

        String voltage = typeData.substring(pos, pos +=2);  //电压信号强度
        setVoltage((int) DataTypeConverter.HexConverDec(voltage));

        String powerHigh = typeData.substring(pos, pos +=2); //功耗信号强度
        String powerLow = typeData.substring(pos, pos +=2);
        int pHigh = (int) DataTypeConverter.HexConverDec(powerHigh);
        int pLow = (int) DataTypeConverter.HexConverDec(powerLow);
        // Big-endian 16-bit value: "01" and "2C" give 1*256+44 = 300, while "FFFF" (65535) is
        // stored as 0.
        int power = pHigh*256+pLow;
        if (power == 65535){
            setPower(0);
        }else {
            setPower(power);
        }

        // reserved0 is chars 22-27, and anything from char 28 on goes to reserved.
        String reserved0 = typeData.substring(pos, pos +=6); //预留的 6 个十六进制字符，即 3 个字节
        setReserved0(reserved0);
        // When nothing follows, reserved is not cleared and keeps its earlier value.
        if (typeData.length() != pos) {
            String reserved = typeData.substring(pos);//其余为预留数据
            setReserved(reserved);
        }
    }

    @Override
    public void setTypeTwoData(String hexData) {
        // Keeps the whole hex string; no prefix is stripped, unlike setTypeOneData.
        setReserved2(hexData);//预留
    }
    /**
     * Returns bit pos of aint as 0 or 1. For example, aint 9 with pos 3 gives mask 8, then 9&8 =
     * 8, shifted right by 3 gives 1.
     */
    protected int getBitN(int aint,int pos){
        int mask=(int) Math.pow(2.0, pos);
        return (mask&aint)>>pos;
    }
    public void setReserved0(String r){
        this.reserved0 = r;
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
        this.reserved = r;
    }
    public String getReserved(){
        return reserved;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first, to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeByte(IsHeating ? (byte) 1 : 0);
        dest.writeByte(heatStatus ? (byte) 1 : 0);
        dest.writeByte(prihibitHeating ? (byte) 1 : 0);
        dest.writeInt(control_id_1);
        dest.writeInt(control_id_2);
        dest.writeInt(control_id_3);
        dest.writeInt(control_id_4);
        dest.writeInt(control_id_5);
        dest.writeInt(control_id_6);
        dest.writeInt(control_id_7);
        dest.writeInt(control_id_8);
        // A null heatType is written as -1, which the Parcel constructor turns back into null.
        dest.writeInt(this.heatType == null ? -1 : this.heatType.ordinal());
        dest.writeString(reserved0);
        dest.writeString(reserved);
        dest.writeString(reserved2);
    }

}
