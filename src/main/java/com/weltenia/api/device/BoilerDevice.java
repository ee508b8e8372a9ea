/*
 * Models a boiler from two received frames. The status frame yields the fault flag and code,
 * heating and hot-water bits, active and set temperatures, and power. The second frame fixes the
 * 36 to 85 setpoint range and carries a reset byte. open and setTemp change fields and then call
 * commit(null), while reset sets the "55" byte and then calls commit2. getDataFieldTypeOne and
 * getDataFieldTypeTwo patch these fields into the stored frames, and the fields travel through a
 * Parcel in a fixed order.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class BoilerDevice extends SmartDevice implements IBoilerDevice {

    protected boolean statusOnOff;
    protected boolean exception;
    protected String exceptionCode;
    protected boolean fire;
    protected boolean hotwater;
    protected int tempActive;
    protected int tempSetting;
    /**
     * Reset byte for the second frame: "55" after reset(), "00" once getDataFieldTypeOne has
     * copied it out, or whatever the last received second frame held.
     */
    protected String reset = "00";

    /**
     * Kept as the raw two-character code from the frame, not converted to a temperature.
     */
    protected String bathroomTmpt ;

    protected String dataFieldType0, dataFieldType1;


    public BoilerDevice(Context context) {
        super(context);
    }

    public BoilerDevice(Context context,String hexData){
        super(context,hexData);
    }

    /**
     * The bare 32-character status frame has no control block and is returned as received. Longer
     * frames get power at 32 and the set temperature at 36.
     */
    @Override
    protected String getDataFieldTypeOne() {
        Log4j.e("壁挂炉设备数据 = " +dataFieldType0);
        StringBuffer datastr = new StringBuffer();
        datastr.append(dataFieldType0);

        if(dataFieldType0.length()>32){
            datastr.replace(32,34,statusOnOff?"01":"00");
            datastr.replace(36,38,TmpUtils.tptToData(tempSetting));
            Log4j.e("类型0x00 数据内容 = "+datastr.toString());
        }
        return datastr.toString();
    }

    /**
     * Writes the reset byte over the first two characters, then sets the field back to "00", so a
     * "55" from reset() goes out in one frame only. dataFieldType1 must come from setTypeTwoData
     * first.
     */
    @Override
    protected String getDataFieldTypeTwo() {
        StringBuffer datastr = new StringBuffer();
        datastr.append(dataFieldType1);
        datastr.replace(0,2,reset);
        reset = "00";
        Log4j.e("类型0x01 数据内容 = "+datastr.toString());
        return datastr.toString();
    }


    protected int getBitN(int num, int n) {
        return (num & (int) Math.pow(2, n)) >> n;
    }

    /**
     * Sets power before commit(null), so the new state is in place when commit runs.
     */
    @Override
    public void open(boolean open) {
        setStatusOnOff(open);
        commit(null);
    }


    public void setTemp(int temp) {
        setTempSetting(temp);
        commit(null);
    }

    public void reset(){
        reset = "55";
        commit2();
    }

    /**
     * After the prefix is dropped, the reads up to offset 32 always run, so the rest must be at
     * least 32 characters; the length check below only logs. Status byte 1 gives hot water at bit
     * 0, heating at bit 1 (stored as fire) and the fault flag at bit 3. A byte worth 11 (binary
     * 1011) sets all three.
     */
    @Override
    public void setTypeOneData(String recvstr) {
        Log4j.e("壁挂炉读取数据 0x01 =  " + recvstr);
        if (recvstr.length() < 10 ){
            Log4j.e("\n\n\n\n\n 壁挂炉数据错误  \n\n\n\n\n");
        }
        recvstr = recvstr.substring(6);
        dataFieldType0 = recvstr;
        Log4j.i("壁挂炉读取数据dataFieldType0 = " + dataFieldType0);
        String status0Hex = recvstr.substring(0, 2);
        int status0 = (int) HexHelper.HexConverDec(status0Hex);
        getBitN(status0,0);
        String status1Hex = recvstr.substring(2,4);
        int status1 = (int) HexHelper.HexConverDec(status1Hex);
        boolean hotwater = getBitN(status1,0) == 1;
        boolean heating = getBitN(status1,1) == 1;
        getBitN(status1,2);
        this.fire = heating;
        this.hotwater = hotwater;

        this.exception  = getBitN(status1,3) == 1; //是否有异常
        String faultHex = recvstr.substring(4,6);
        int fault = (int) HexHelper.HexConverDec(faultHex);
        // The fault code is the fault byte's value plus 224, passed to HexHelper.DecConvertHex; a
        // byte value of 5 gives 229.
        int faultCodeValue = fault + 224;
        exceptionCode = HexHelper.DecConvertHex(faultCodeValue);
        String activeTptHex = recvstr.substring(6,8);
        float activeTpt =  TmpUtils.DataToTpt(activeTptHex);
        // Casting to int drops any fraction, so a converted 45.5 is stored as 45.
        tempActive = (int)activeTpt;
        String byte4 = recvstr.substring(8,10);
        String byte5 = recvstr.substring(10,12);
        String byte6 = recvstr.substring(12,14);
        String bytes7to11 = recvstr.substring(14,24);
        String bytes12to15 = recvstr.substring(24,32);
        // A 32-character frame has no control block; anything longer must reach 58 characters, or
        // the reads below throw.
        if(recvstr.length()!=32){
            String onOffHex = recvstr.substring(32,34);
            // Power is on only when the byte's value is exactly 1.
            statusOnOff = (int) HexHelper.HexConverDec(onOffHex)==1;
            String byte17 = recvstr.substring(34,36);
            String heatingTptHex = recvstr.substring(36,38);
            float heatingTpt = TmpUtils.DataToTpt(heatingTptHex);
            tempSetting = (int)heatingTpt;
            String byte19 = recvstr.substring(38,40);
            String bathroomTptHex = recvstr.substring(40,42);
            bathroomTmpt = bathroomTptHex;
            String bytes21to28 = recvstr.substring(42,58);
        }
    }

    @Override
    public void setTypeTwoData(String recvstr) {
        Log4j.e("壁挂炉读取数据 0x02 =  "+recvstr);
        // The range is set to 36 to 85 whenever a second frame arrives, before its contents are
        // read.
        setMaxTptSetting(85);
        setMinTptSetting(36);
        recvstr = recvstr.substring(6);
        dataFieldType1 = recvstr;
        // Copying the received first byte into reset means the next getDataFieldTypeTwo repeats it
        // once before going back to "00".
        reset = recvstr.substring(0,2);
    }

    @Override
    public boolean isStatusOnOff() {
        return statusOnOff;
    }

    public void setStatusOnOff(boolean statusOnOff) {
        this.statusOnOff = statusOnOff;
    }

    public boolean getException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public boolean isFire() {
        return fire;
    }

    public void setFire(boolean fire) {
        this.fire = fire;
    }

    public boolean isHotwater() {
        return hotwater;
    }

    public void setHotwater(boolean hotwater) {
        this.hotwater = hotwater;
    }

    @Override
    public int getTempActive() {
        return tempActive;
    }

    public void setTempActive(int tempActive) {
        this.tempActive = tempActive;
    }

    public int getTempSetting() {
        return tempSetting;
    }

    public void setTempSetting(int tempSetting) {
        this.tempSetting = tempSetting;
    }

    public String getReset() {
        return reset;
    }

    public void setReset(String reset) {
        this.reset = reset;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the parent's fields.
     * A change to one must be mirrored in the other.
     */
    protected BoilerDevice(Parcel in) {
        super(in);
        statusOnOff = in.readByte() != 0;
        exception = in.readByte() != 0;
        exceptionCode = in.readString();
        fire = in.readByte() != 0;
        hotwater = in.readByte() != 0;
        tempActive = in.readInt();
        tempSetting = in.readInt();
        reset = in.readString();
        dataFieldType0 = in.readString();
        dataFieldType1 = in.readString();
        bathroomTmpt = in.readString();
    }


    public static final Parcelable.Creator<BoilerDevice> CREATOR = new Parcelable.Creator<BoilerDevice>() {
        @Override
        public BoilerDevice createFromParcel(Parcel in) {
            return new BoilerDevice(in);
        }

        @Override
        public BoilerDevice[] newArray(int size) {
            return new BoilerDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (statusOnOff ? 1 : 0));
        dest.writeByte((byte) (exception ? 1 : 0));
        dest.writeString(exceptionCode);
        dest.writeByte((byte) (fire ? 1 : 0));
        dest.writeByte((byte) (hotwater ? 1 : 0));
        dest.writeInt(tempActive);
        dest.writeInt(tempSetting);
        dest.writeString(reset);
        dest.writeString(dataFieldType0);
        dest.writeString(dataFieldType1);
        dest.writeString(bathroomTmpt);
    }
}
