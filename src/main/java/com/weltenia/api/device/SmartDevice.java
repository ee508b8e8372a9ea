/*
 * Models one networked device, apparently a thermostat, and drives its TCP traffic. It holds the
 * device's last known readings and settings, builds request packets with DataPacketFactory, and
 * queues them in PacketManager under the device MAC. Replies arrive through DataSendDelegate
 * callbacks, which parse the data and move the device through DeviceStatus. A master connects with
 * start() and then connect(), and a successful connect asks for its slave list. The reply to that
 * request creates and starts the slave devices. Slaves never open their own connection: they wait
 * until their MultiSmartDevice is CONNECTTED, and status changes are announced to the app with
 * broadcast Intents.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Constants;
import com.weltenia.api.config.Constants.Command;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.util.Callback;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

import java.util.List;

/**
 * <p>
 * 描述: 设备管理对象
 */
public class SmartDevice extends AbstractSmartDevice implements Parcelable {

    /**
     * Sub-command codes sent as the second command of CmdDataRW packets. getDeviceData switches on
     * Integer.parseInt of the code, so "01" becomes case 1 and "07" becomes case 7. Code 03
     * carries program data, handled by getDeviceProgramData, program and setTypeThreeData. Code 07
     * asks a master for its slave list.
     */
    private static final String COMMAND_01 = "01"; // 数据1包
    private static final String COMMAND_02 = "02"; // 数据2包
    private static final String COMMAND_03 = "03"; // 数据3包
    private static final String COMMAND_04 = "04";
    private static final String COMMAND_05 = "05";
    private static final String COMMAND_06 = "06";
    private static final String COMMAND_07 = "07"; // 获取副机列表
    private static final String COMMAND_08 = "08";

    /**
     * Rebuilds devices through the protected Parcel constructor. That constructor must read fields
     * in exactly the order writeToParcel writes them, or every later value is misread.
     */
    public static final Creator<SmartDevice> CREATOR = new Creator<SmartDevice>() {
        @Override
        public SmartDevice createFromParcel(Parcel source) {
            return new SmartDevice(source);
        }

        @Override
        public SmartDevice[] newArray(int size) {
            return new SmartDevice[size];
        }
    };
    /**
     * mData1Permission decides whether a slave's start() requests packet 01 at all.
     * mData2Permission decides whether a successful packet 01 chains into a packet 02 request or
     * marks the device CONNECTTED straight away. Both default to true and travel through the
     * parcel.
     */
    protected boolean mData1Permission = true;// 第一包命令上传数据标志
    protected boolean mData2Permission = true;// 第二包命令上传数据标志
    // 登录账号转tid成功标志位
    public boolean isLogin;
    // 服务器连接对应的handle
    public int handle;
    private int deviceType; // 机器类型

    private float innerTpt; // 环温
    private int signalStrenth; // wifi信号强度
    private int rfSignalStrenth; // 无线信号强度
    private int batteryStrenth; // 电池电量
    private int currentStrength; // 电流值
    private int voltage; // 电压值
    /**
     * 活动功率
     * 100 对应10.0
     */
    private int power;
    // 开关状态
    private String powerOn;
    // 程序建模最大温度
    private float tptProgramModel;
    // 低温保护
    private float tptLowProtected;
    // 是否屏幕锁定
    private boolean lock;
    // 设备连接方式
    private int lanStatus;
    // 机器型号
    private String smartModel;
    // 最大设置温度
    private float maxTptSetting;
    // 最小设置温度
    private float minTptSetting;
    // 设定温度
    private float tptSetting;
    // 当前可控设备
    private String powerControlled;
    // 是否模拟模式
    private boolean mock;
    // 程序数据
    private String programData;

    /**
     * The master this device hangs under, or null when none has been set. start() refuses to
     * proceed for a slave while this is null. getDeviceData reports status changes to it when it
     * is set.
     */
    private MultiSmartDevice mMultiSmartDevice;

    public SmartDevice() {
        super();
    }
    public SmartDevice(Context context) {
        super(context);
    }

    public SmartDevice(Context context, String content) {
        super(context, content);
    }

    /**
     * Runs the superclass no-argument constructor implicitly, so only fields declared in this
     * class come from the parcel. The read order mirrors writeToParcel field for field, with area
     * and powerate read last even though they are declared below.
     */
    protected SmartDevice(Parcel in) {
        mData1Permission = in.readByte() != 0;
        mData2Permission = in.readByte() != 0;
        isLogin = in.readByte() != 0;
        handle = in.readInt();
        deviceType = in.readInt();
        innerTpt = in.readFloat();
        signalStrenth = in.readInt();
        rfSignalStrenth = in.readInt();
        batteryStrenth = in.readInt();
        currentStrength = in.readInt();
        voltage = in.readInt();
        power = in.readInt();
        powerOn = in.readString();
        tptProgramModel = in.readFloat();
        tptLowProtected = in.readFloat();
        lock = in.readByte() != 0;
        lanStatus = in.readInt();
        smartModel = in.readString();
        maxTptSetting = in.readFloat();
        minTptSetting = in.readFloat();
        tptSetting = in.readFloat();
        powerControlled = in.readString();
        mock = in.readByte() != 0;
        programData = in.readString();
        area = in.readString();
        powerate = in.readString();
    }
    /**
     * Declared after the Parcel constructor but still parceled, as the last two strings in both
     * writeToParcel and the constructor.
     */
    private String area;// 服务器区域
    private String powerate;// 绑定时 发送过来的

    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }

    public String getPowerate() {
        return powerate;
    }
    public void setPowerate(String powerate) {
        this.powerate = powerate;
    }

    /**
     * Returns the index-th two-character hex byte of data. For example, index 3 on "A1B2C3D4"
     * takes substring(6, 8), which is "D4". Data shorter than index*2+2 characters throws
     * StringIndexOutOfBoundsException.
     */
    protected String getString(String data, int index) {
        return data.substring(index * 2, index * 2 + 2);
    }

    public String getPowerControlled() {
        return powerControlled;
    }
    public void setPowerControlled(String powerControlled) {
        this.powerControlled = powerControlled;
    }
    public float getTptLowProtected() {
        return tptLowProtected;
    }
    public int getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
    public String getProgramData() {
        return programData;
    }
    public void setProgramData(String programData) {
        this.programData = programData;
    }
    public boolean isMock() {
        return mock;
    }
    public void setMock(boolean mock) {
        this.mock = mock;
    }
    /**
     * 设置环温
     *
     * @param innerTpt
     */
    public void setInnerTpt(float innerTpt) {
        this.innerTpt = innerTpt;
    }

    /**
     * 获取环温
     *
     * @return
     */
    public float getInnerTpt() {
        return innerTpt;
    }

    /**
     * 设置wifi信号强度
     *
     * @param signalStrenth
     */
    public void setSignalStrenth(int signalStrenth) {
        this.signalStrenth = signalStrenth;
    }

    /**
     * 获取wifi信号强度
     * @return
     */
    public int getSignalStrenth() {
        return signalStrenth;
    }

    /**
     * 设置无线信号强度
     *
     * @param rfsignalStrenth
     */
    public void setRFSignalStrenth(int rfsignalStrenth) {
        this.rfSignalStrenth = rfsignalStrenth;
    }

    /**
     * 获取无线信号强度
     * @return
     */
    public int getRFSignalStrenth() {
        return rfSignalStrenth;
    }

    /**
     * 设置电池电量
     */
    public void setBatteryStrength(int strenth) {
        this.batteryStrenth = strenth;
    }

    public int getBatteryStrenth() {
        return batteryStrenth;
    }

    /**
     *  设置当前电流强度
     * @param strenth
     */
    public void setCurrentStrength(int strenth) {
        this.currentStrength = strenth;
    }
    /**
     * 获取当前电流强度
     *
     * @return
     */
    public int getCurrentStrength() {
        return currentStrength;
    }

    /**
     * 设置电压值
     */
    public void setVoltage(int v) {
        this.voltage = v;
    }
    /*
     * 电压值
     */
    public int getVoltage() {
        return voltage;
    }


    /**
     *  设置功率
     * @param p
     */
    public void setPower(int p) {
        this.power = p;
    }
    /**
     * 获取功率
     * @return
     */
    public int getPower() {
        return power;
    }

    /**
     * 活动功率除以10, 功率为0xff时返回0
     *
     * @return 传回功率
     */
    public float getActivePower() {
        // Example: a raw power of 235 returns 23.5. The raw value 255 is treated as no reading and
        // returns 0.
        return power == 255 ? 0 : power / 10f;
    }

    /**
     * 设置开关状态
     */
    public void setPowerOn(boolean isOn) {
        if (isOn) {
            powerOn = BaseDeviceConstans.ON;

        } else {
            powerOn = BaseDeviceConstans.OFF;
        }
    }
    /**
     * True only when powerOn equals BaseDeviceConstans.ON, so a device whose power state was never
     * set reports off.
     */
    public boolean getPowerOn() {
        return BaseDeviceConstans.ON.equals(powerOn);
    }

    /**
     *设置程序建模最大温度
     * @param tpt
     */
    public void setTptProgramModel(float tpt) {
        tptProgramModel = tpt;
    }

    /**
     * 程序建模最大温度
     * @return
     */
    public float getTptProgramModel() {
        return tptProgramModel;
    }

    public void setTptLowProtected(float tpt) {
        this.tptLowProtected = tpt;
    }

    /**
     * 获取是否锁定
     * @return
     */
    public boolean getLock() {
        return lock;
    }

    /**
     * 设置是否锁定
     *
     * @param isLock
     */
    public void setLock(boolean isLock) {
        lock = isLock;
    }

    /**
     * 设置设备连接方式
     *
     * @param s
     */
    public void setLanStatus(int s) {
        lanStatus = s;
    }
    public int getLanStatus() {
        return lanStatus;
    }

    public void setSmartModel(String m) {
        smartModel = m;
    }

    /**
     * 获取机器型号
     * @return
     */
    public String getSmartModel() {
        return smartModel;
    }

    /**
     * 获取最大温度, 未设置时为35度
     * @return
     */
    public float getMaxTptSetting() {
        // Zero counts as unset, so both a never-set value and an explicit 0 return 35. The field
        // itself still holds 0 and is parceled as 0.
        return maxTptSetting == 0 ? 35 : maxTptSetting;
    }

    /**
     * 设置最大温度
     * @param maxTptSetting
     */
    public void setMaxTptSetting(float maxTptSetting) {
        this.maxTptSetting = maxTptSetting;
        android.util.Log.e("e", "最大温度 = " + maxTptSetting);
    }

    /**
     * 最小温度, 未设置时为5度
     * @return
     */
    public float getMinTptSetting() {
        // Same rule as the maximum: a stored 0 returns 5, while the raw field keeps 0.
        return minTptSetting == 0 ? 5 : minTptSetting;
    }

    /**
     * 设置最小温度
     *
     * @param minTptSetting
     */
    public void setMinTptSetting(float minTptSetting) {
        this.minTptSetting = minTptSetting;
        android.util.Log.e("e", "最小温度 = " + minTptSetting);
    }

    /**
     * 设备设置的温度
     *
     * @return
     */
    public float getTptSetting() {
        return tptSetting;
    }

    /**
     * 设置当前设置的温度
     *
     * @param tptSetting
     */
    public void setTptSetting(float tptSetting) {
        this.tptSetting = tptSetting;
    }

    /**
     * 启动智能设备
     */
    public void start() {
        // Nothing happens until SdkApplication reports READY. Until then only a log line is
        // written, and status stays as it was.
        SdkApplication sdkApp = SdkApplication.getInstance(mContext);
        if (sdkApp.getAppStatus() != SdkApplication.AppStatus.READY) {
            Log4j.e("SdkApplication 未连接完成...");
            return;
        }
        // 判断是否副机,,主机走原来流程，连接成功后，通过副机列表请求副机数据,,副机不走连接TCP流程
        // 副机先判断主机是否连上TCP.如果没有连接上等待主机连接通知，主机连接好后，通知副机列表，然后连接TCP
        if (getDeviceEntity() != null && !getDeviceEntity().getSlaveid().replace("-","").equals("0000")) {
            Log4j.e("副机 start ...  waiting ...");
            MultiSmartDevice multiSmartDevice = getMultiSmartDevice();
            if (multiSmartDevice == null) {
                Log4j.e("副机未找到对应主机， 不能连接...");
                return;
            } else {
                // 主机 已连接TCP 再发送request  data
                if (multiSmartDevice.getStatus() == DeviceStatus.CONNECTTED) {
                    if(mData1Permission) getDeviceData(COMMAND_01);
                }
            }
        } else {
            // 启动TCP   Main
            HardwareHelper.getMacAddress(mContext);
            // Marks the device START before connect() queues the connect packet, so a failure
            // callback can later replace START with the reported status.
            status = DeviceStatus.START;
            connect();
        }
    }
    /*
     * 设备连接
     */
    private void connect() {
        // Each outgoing packet sets this device's cmd to the packet's command and resets the pack
        // index to 0 before the device is handed to DataPacketFactory.
        setCmd(Command.CmdConnect.getCmd());
        setPackIndex(0);
        byte[] packetBytes = DataPacketFactory.createDataPacketDeviceConnect(this);
        RetainPacket packet = new RetainPacket();
        packet.setCmd(Command.CmdConnect.getCmd());
        packet.setMac(getDeviceEntity().getMac());
        packet.setSecondCmd("");
        packet.setHexPacket(packetBytes);
        // On success, a MultiSmartDevice goes on to request its slave list, and any other device
        // requests packet 01. Either way the device is then marked CONNECTTED, the change is
        // broadcast, and it is pushed to the children. On failure, the device takes the status
        // reported by the callback and spreads it in the same way.
        packet.setPackObserver(new DataSendDelegate() {
            // 发送连接数据成功
            @Override
            public void notifyTcpPacketSendSucceed(Object dataField) {
                Log4j.e("发送设备连接数据成功");
                Log4j.e("发送connect成功");
                if(SmartDevice.this instanceof MultiSmartDevice){
                    // 发送获取从机列表...
                    getSlaveDeviceList();
                } else {
                    getDeviceData(COMMAND_01);
                }
                //  只作为触发使用
                status = DeviceStatus.CONNECTTED;
                notifyStatusChanged();
                notifyChildrenSmartDeviceChanged(status);
            }
            // 发送连接数据失败
            @Override
            public void notifyTcpPacketFailed(DeviceStatus Status) {
                Log4j.e(getDeviceEntity().getMac() + "#"+ getDeviceEntity().getSlaveid()
                        + "发送设备连接数据失败");
                status = Status;
                notifyStatusChanged();
                notifyChildrenSmartDeviceChanged(status);
            }
        });
        // The packet is queued under the master's MAC. Slaves built by parseSlaveList carry that
        // same MAC, so their traffic goes through the same queue key.
        PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }

    /**
     * 通知 支持主机 列表修改了
     */
    protected void notifyChildrenAdded(){
        // Broadcasts "com.smarthome.device_added" with no extras. getDeviceData sends it after
        // every packet 01 reply.
        Intent intent = new Intent();
        intent.setAction("com.smarthome.device_added");
        mContext.sendBroadcast(intent);
    }

    /**
     * *********标注副机************
     * 主机状态发生了变化
     * 1. 副机未连接前， 连接状态为 初始状态, 通知 副机状态 为 开始（启动）
     * 2. 主机断开时，副机标注为 断开状态（除开成功或失败状态外，修改为 断开状态）
     * @param deviceStatus
     */
    protected void notifyChildrenSmartDeviceChanged(DeviceStatus deviceStatus) {
        // 在支持了副机后,增加一些方法到 主机
        if (this instanceof MultiSmartDevice) {
            // Acts only on a MultiSmartDevice, walking its children in list order. For CONNECTTED,
            // the first child that is not yet connected and is not FAIL or OFFLINE is set
            // CONNECTTED and started, and the loop breaks, so one child is started per call. That
            // child's packet 01 reply calls this method again and starts the next child. A child
            // already CONNECTTED falls to the last branch and has its status rebroadcast. For
            // START, the first child that is not CONNECTTED, FAIL or OFFLINE is restarted. Any
            // other status is copied to every child. Example: with children A connected, B FAIL
            // and C START, a CONNECTTED call rebroadcasts A, logs B, starts C and stops.
            Log4j.e("通知副机获取数据.......");
            MultiSmartDevice multiDevice = (MultiSmartDevice) this;
            List<SmartDevice> childrenSmartDevices = multiDevice.getSmartDevices();
            for (SmartDevice childSmartDevice : childrenSmartDevices) {
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~notifyChildrenSmartDeviceChanged~~~~~~~~~~~~~~~");
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                // 主设备连接状态改变时 需要从设备主动请求启动或无法连接问题
                if(deviceStatus == DeviceStatus.CONNECTTED && childSmartDevice.status != DeviceStatus.CONNECTTED){
                    if(childSmartDevice.status == DeviceStatus.FAIL || childSmartDevice.status == DeviceStatus.OFFLINE){
                        Log4j.e("设备已离线..");
                    } else {
                        childSmartDevice.status = deviceStatus;
                        childSmartDevice.notifyStatusChanged();
                        childSmartDevice.start(); // 副机连接上
                        break;
                    }
                }else if(deviceStatus == DeviceStatus.START){
                    if(childSmartDevice.status != DeviceStatus.CONNECTTED && childSmartDevice.status != DeviceStatus.FAIL &&
                            childSmartDevice.status != DeviceStatus.OFFLINE){
                        childSmartDevice.status = DeviceStatus.START;
                        childSmartDevice.notifyStatusChanged();
                        childSmartDevice.start();
                        break;
                    }
                }else {
                    childSmartDevice.status = deviceStatus;
                    childSmartDevice.notifyStatusChanged();
                }
            }

        }
    }

    /**
     * 主机连接完成后连接从机
     */
    protected void getSlaveDeviceList() {
        // 判断是否主机,主机才会发送获取从机列表    未登录状态才获取副机列表   排除登录状态下完善副机信息
        if(this instanceof MultiSmartDevice && SdkApplication.SDK_NO_USERS){
            // Only a MultiSmartDevice asks, and only while SdkApplication.SDK_NO_USERS is true. In
            // any other case no slave list request is sent from here.
            Log4j.i("*********获取从机列表");
            getDeviceData(COMMAND_07);
        }
    }

    /**
     * 创建从机列表
     * @param data
     */
    protected  void parseSlaveList(String data){
        // Reply layout as read here: characters 4 to 6 must be "07", and characters 6 to 8 give
        // the slave count in hex. After that come records of 28 characters each, with a
        // 4-character address followed by an 8-character type. The remaining 16 characters of each
        // record are not read. Example: a count of "02" needs at least 8 + 2*28 = 64 characters,
        // and the second record starts at position 36. A shorter reply is logged and nothing is
        // created.
        String type = data.substring(4,6);
        if(!type.equals(COMMAND_07)){
            Log4j.e("不匹配的数据包 : cmd = "+ cmd + "\n data = " + data);
            return;
        }
        String lengthStr = data.substring(6,8);
        int countSlaveDevice = (int)HexHelper.HexConverDec(lengthStr);
        int neededLength = 8 + countSlaveDevice * 28;
        if(data.length() < neededLength){
            Log4j.e("数据包长度不够cmd = "+ cmd + "\n data = " + data);
            return;
        }
        for(int index = 0 ; index < countSlaveDevice; index++) {
            int start = 8 + 28*index;
            String addrSlave = data.substring(start,start+4);//2B
            String typeSlave = data.substring(start+4,start+12);//4B
            int deviceType = (int)HexHelper.HexConverDec(typeSlave);
            // 创建子类
            DeviceEntity entity = getDeviceEntity();
            // The factory may return null for an unknown type, and that record is then skipped.
            // Each slave gets an entity built from the master's MAC and validate code plus its own
            // address. It is registered in DeviceManager under MAC + address and then started.
            SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(deviceType, mContext);
            if(smartDevice != null) {
                smartDevice.setDeviceEntity(type, entity.getMac(), entity.getValidatecode(), addrSlave);
                // 以主机MAC加从机地址登记从机
                String deviceKey = entity.getMac() + addrSlave;
                DeviceManager.putBaseDevice(deviceKey, smartDevice);
                smartDevice.start();
            }
        }
    }

    /**
     * 读取设备程序编程数据
     */
    public void getDeviceProgramData(final Callback callback) {
        // Reads packet 03 with the write flag false and an empty data field. A non-null reply is
        // stored through setTypeThreeData before callback.onSuccess runs. A null reply calls
        // neither callback method. Unlike getDeviceData, this method does not first remove an
        // earlier pending 03 packet.
        setCmd(Command.CmdDataRW.getCmd());
        setPackIndex(0);
        byte[] packetBytes = DataPacketFactory.createDataPacketExchangeData(this, COMMAND_03, false, "");
        RetainPacket packet = new RetainPacket();
        packet.setCmd(Command.CmdDataRW.getCmd());
        packet.setMac(getDeviceEntity().getMac());
        packet.setSecondCmd(COMMAND_03);
        packet.setHexPacket(packetBytes);
        packet.setPackObserver(new DataSendDelegate() {
            // 发送数据成功
            @Override
            public void notifyTcpPacketSendSucceed(Object dataField) {
                Log4j.e(getDeviceEntity().getMac() + "#"+ getDeviceEntity().getSlaveid()
                        + "读取设备状态 #"+COMMAND_03+"成功" + getDeviceEntity().getSlaveid());
                if (dataField != null) {
                    Log4j.i("设备温度数据 = " + dataField);
                    setTypeThreeData(dataField.toString());
                    callback.onSuccess(dataField);
                }
            }

            // 发送数据失败
            @Override
            public void notifyTcpPacketFailed(DeviceStatus Status) {
                Log4j.e(getDeviceEntity().getMac() + "#"+ getDeviceEntity().getSlaveid() + " 读取设备状态 #"+COMMAND_03+"失败");
                callback.onFail(Status);
            }
        });
        PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }

    /**
     * 获取设备数据信息
     *
     * @param childCommand 子命令
     */
    public void getDeviceData(final String childCommand) {
        // 移除同一子命令的旧数据包
        String command = getDeviceEntity().getMac() + Command.CmdDataRW.getCmd() + childCommand;
        // Removes whatever PacketManager holds under MAC + CmdDataRW + sub-command before queuing
        // the new request, so repeated calls for the same sub-command do not stack up.
        PacketManager.removeTcpPacket(command);
        setCmd(Command.CmdDataRW.getCmd());
        setPackIndex(0);
        byte[] packetBytes = DataPacketFactory.createDataPacketExchangeData(this, childCommand, false, "");
        RetainPacket packet = new RetainPacket();
        packet.setCmd(Command.CmdDataRW.getCmd());
        packet.setMac(getDeviceEntity().getMac());
        packet.setSecondCmd(childCommand);
        packet.setHexPacket(packetBytes);
        packet.setPackObserver(new DataSendDelegate() {
            // 发送数据成功
            @Override
            public void notifyTcpPacketSendSucceed(Object dataField) {
                // 删除旧的数据包
                String command = getDeviceEntity().getMac() + Command.CmdDataRW.getCmd() + childCommand;
                // The same key is cleared again once a reply arrives, before the reply is
                // dispatched.
                PacketManager.removeTcpPacket(command);
                Log4j.e(getDeviceEntity().getMac() + "#"+ getDeviceEntity().getSlaveid() + "读取设备状态 #"
                        +childCommand + "成功" + getDeviceEntity().getSlaveid());
                if (dataField != null) {
                    Log4j.i("设备温度数据 = " + dataField);
                    // Dispatch by sub-command, parsed with Integer.parseInt, so a non-numeric code
                    // throws NumberFormatException. Case 1 parses the data and broadcasts
                    // device_added. It then either chains into packet 02, breaking out early, or
                    // marks the device and its master CONNECTTED when mData2Permission is false.
                    // Case 2 parses the data and marks the device and master CONNECTTED. Case 3
                    // stores program data, and case 7 builds slaves. Any other code is ignored.
                    switch (Integer.parseInt(childCommand)) {
                        case 1:
                            setTypeOneData(dataField.toString());
                            notifyChildrenAdded(); // 取到1包数据，发送广播
                            if(mData2Permission){
                                getDeviceData(COMMAND_02);
                                break;
                            }
                            if(getMultiSmartDevice() != null)
                                getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
                            status = DeviceStatus.CONNECTTED; //  可控状态 只作为触发使用
                            notifyStatusChanged();
                            break;
                        case 2:
                            setTypeTwoData(dataField.toString());
                            if(getMultiSmartDevice() != null)
                                getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
                            status = DeviceStatus.CONNECTTED; //  可控状态 只作为触发使用
                            notifyStatusChanged();
                            break;
                        case 3:
                            setTypeThreeData(dataField.toString());
                            break;
                        case 7:
                            Log4j.i("########### 获取到从机列表数据为："+dataField.toString());
                            parseSlaveList(dataField.toString());
                            break;
                        default:
                            break;
                    }
                }
            }

            // 发送数据失败
            @Override
            public void notifyTcpPacketFailed(DeviceStatus Status) {
                Log4j.e(getDeviceEntity().getMac() + "#"+ getDeviceEntity().getSlaveid() + " 读取设备状态 #"
                        +childCommand + "失败");
                // A MultiSmartDevice keeps its connection status when a data request fails. Other
                // devices take the failed status. The master is then told START, which restarts
                // the first child that is not CONNECTTED, FAIL or OFFLINE.
                if(!(SmartDevice.this instanceof MultiSmartDevice)){
                    status = Status;
                    notifyStatusChanged();
                }
                // 通知副机，只要副机状态为：未开始 状态，就修改为等待连接状态
                // 修改等待连接状态
                // 如果副机已经处于 连接 失败 离线状态则不修改状态
                if(getMultiSmartDevice() != null)
                    getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.START);
            }
        });

        PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }

    /**
     * 删除副机
     */
    public void deleteSlaveSmartDevice() {
        // 设置删除副机命令
        setCmd(Command.CmdDelete.getCmd());
        // Sends CmdDelete with an empty sub-command and data field. Both outcomes broadcast
        // "smartdevice.list.change", with a boolean "result" extra telling success from failure.
        setPackIndex(0);
        byte[] packetBytes = DataPacketFactory.createDataPacketExchangeData(this, "", false, "");
        RetainPacket packet = new RetainPacket();
        packet.setCmd(Command.CmdDelete.getCmd());
        packet.setMac(getDeviceEntity().getMac());
        packet.setSecondCmd("");
        packet.setHexPacket(packetBytes);
        packet.setPackObserver(new DataSendDelegate() {
            // 发送数据成功
            @Override
            public void notifyTcpPacketSendSucceed(Object dataField) {
                Log4j.e("删除副机成功");
                // 本机删除副机
                Intent intent = new Intent();
                intent.setAction("smartdevice.list.change");
                intent.putExtra("result", true);
                mContext.sendBroadcast(intent);
            }

            // 发送数据失败
            @Override
            public void notifyTcpPacketFailed(DeviceStatus Status) {
                Log4j.e("删除副机失败");
                // 本机删除副机
                Intent intent = new Intent();
                intent.setAction("smartdevice.list.change");
                intent.putExtra("result", false);
                mContext.sendBroadcast(intent);
            }
        });
        PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }
    /**
     * commit and pushDeviceDataFeedback send this string as the packet 01 payload, and commit2
     * sends getDataFieldTypeTwo as the packet 02 payload. Overriding these is how a device type
     * supplies its encoding. This base class sends an empty field.
     */
    protected String getDataFieldTypeOne() {
        return "";
    }
    protected String getDataFieldTypeTwo() {
        return "";
    }

    /**
     * The setter only changes local state. commit(null) then sends a full packet 01 built from
     * getDataFieldTypeOne, so the new value reaches the device only if that method encodes it.
     */
    public void changeTptSetting(float newTmp) {
        setTptSetting(newTmp);
        commit(null);
    }
    /**
     * 切换模式
     */
    public void changeMode(String mode) {
    }

    /**
     * 切换锁定状态
     *
     * @param isLock
     */
    public void changeLock(boolean isLock) {
        setLock(isLock);
        commit(null);
    }

    /**
     * 切换开关状态
     *
     * @param isOn
     */
    public void changeStatusOn(boolean isOn) {
        setPowerOn(isOn);
        commit(null);
    }

    // 推送设备数据
    public void pushDeviceDataFeedback() {
        // Uses the Feedback variant of the factory with the write flag true and sets no observer,
        // so nothing is reported back for this packet.
        Log4j.w("==================================设备数据推送=============================\n\n");
        String dataField = getDataFieldTypeOne();
        setCmd(Command.CmdDataRW.getCmd());
        setPackIndex(0);
        byte[] packetBytes = DataPacketFactory.createDataPacketExchangeDataFeedback(this, COMMAND_01, true, dataField);
        RetainPacket packet = new RetainPacket();
        packet.setCmd(Command.CmdDataRW.getCmd());
        packet.setMac(getDeviceEntity().getMac());
        packet.setSecondCmd(COMMAND_01);
        packet.setHexPacket(packetBytes);
        PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }

    public void commit(DataSendDelegate delegate) {
        // In mock mode nothing is sent and only a log line is written. Values already changed by
        // callers such as changeLock stay changed locally.
        if(isMock()){
            Log4j.e("mock: " + isMock());
        } else {
            String dataField = getDataFieldTypeOne();
            Log4j.e("======== dataField ========= " + dataField );
            setCmd(Command.CmdDataRW.getCmd());
            setPackIndex(0);
            byte[] packetBytes = DataPacketFactory.createDataPacketExchangeData(this, COMMAND_01, true, dataField);
            RetainPacket packet = new RetainPacket();
            packet.setCmd(Command.CmdDataRW.getCmd());
            packet.setMac(getDeviceEntity().getMac());
            packet.setSecondCmd(COMMAND_01);
            packet.setHexPacket(packetBytes);
            // A caller's delegate replaces the default observer, which only logs the outcome.
            if (delegate != null) { packet.setPackObserver(delegate);}
            else {
                packet.setPackObserver(new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object dataField) {
                        Log4j.e("==========设置设备状态 #"+COMMAND_01+"成功" + dataField.toString());
                    }
                    @Override
                    public void notifyTcpPacketFailed(DeviceStatus Status) {
                        Log4j.e("设置设备状态"+COMMAND_01+"失败");
                    }
                });
            }
            PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
        }
    }

    public void commit2() {
        // Sends packet 02 from getDataFieldTypeTwo. Unlike commit, this method does not check
        // isMock.
        String dataField = getDataFieldTypeTwo();
        setCmd(Command.CmdDataRW.getCmd());
        setPackIndex(0);
        byte[] packetBytes = DataPacketFactory.createDataPacketExchangeData(this, COMMAND_02, true, dataField);
        RetainPacket packet = new RetainPacket();
        packet.setCmd(Command.CmdDataRW.getCmd());
        packet.setMac(getDeviceEntity().getMac());
        packet.setSecondCmd(COMMAND_02);
        packet.setHexPacket(packetBytes);
        packet.setPackObserver(new DataSendDelegate() {
            // 发送数据成功
            @Override
            public void notifyTcpPacketSendSucceed(Object dataField) {
                Log4j.e("设置设备状态 #"+COMMAND_02+"成功");
            }

            // 发送数据失败
            @Override
            public void notifyTcpPacketFailed(DeviceStatus Status) {
                Log4j.e("设置设备状态"+COMMAND_02+"失败");
            }
        });
        PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }

    /**
     * 设置编程数据
     * @param dataField
     */
    public void program(String dataField,DataSendDelegate delegate) {
        // Sends the caller's dataField as packet 03 with the write flag true. programData is not
        // updated here. It changes only when a 03 reply passes through setTypeThreeData.
        setCmd(Command.CmdDataRW.getCmd());
        setPackIndex(0);
        byte[] packetBytes = DataPacketFactory.createDataPacketExchangeData(this, COMMAND_03, true, dataField);
        RetainPacket packet = new RetainPacket();
        packet.setCmd(Command.CmdDataRW.getCmd());
        packet.setMac(getDeviceEntity().getMac());
        packet.setSecondCmd(COMMAND_03);
        packet.setHexPacket(packetBytes);
        if(delegate != null) {
            packet.setPackObserver(delegate);
        } else {
            packet.setPackObserver(new DataSendDelegate() {
                @Override
                public void notifyTcpPacketSendSucceed(Object dataField) {
                    Log4j.e("设置编程数据 #"+COMMAND_03+"成功");
                }
                @Override
                public void notifyTcpPacketFailed(DeviceStatus Status) {
                    Log4j.e("设置编程数据"+COMMAND_03+"失败");
                }
            });
        }
        PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
    }

    /**
     * 设备状态发生改变通知
     */
    public void notifyStatusChanged() {
        // The intent carries only the product type and the MAC, not the status itself. Slaves
        // created by parseSlaveList share their master's MAC, so the mac extra alone does not tell
        // them apart.
        Intent intent = new Intent();
        intent.setAction("smartdevice.status.change");
        intent.putExtra("type", getDeviceEntity().getPrdtype());
        intent.putExtra("mac", getDeviceEntity().getMac());
        mContext.sendBroadcast(intent);
    }
    /**
     * 设备状态 设置
     *
     * @param data
     */
    public void setTypeOneData(String data) {
    }
    /**
     * 设备数据2 设置
     *
     * @param data
     */
    public void setTypeTwoData(String data) {
    }
    /**
     * 设备编程数据 设置
     *
     * @param data
     */
    public void setTypeThreeData(String data) {
        // Keeps everything after the first six characters, so a 10-character reply stores its last
        // 4. Data of six characters or fewer leaves the previous programData unchanged.
        if (data.length() > 6) {
            programData = data.substring(6);
        }
        Log4j.e("设备编程数据 = " + getDeviceEntity().getSlaveid() + "\n" + data);
    }

    public MultiSmartDevice getMultiSmartDevice() {
        return mMultiSmartDevice;
    }
    public void setMultiSmartDevice(MultiSmartDevice mMultiSmartDevice) {
        this.mMultiSmartDevice = mMultiSmartDevice;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Booleans are written as bytes
        // 1 or 0. A new field needs the same position in both methods. Superclass state such as
        // the context, the device entity and the status is not written.
        dest.writeByte(mData1Permission ? (byte) 1 : (byte) 0);
        dest.writeByte(mData2Permission ? (byte) 1 : (byte) 0);
        dest.writeByte(isLogin ? (byte) 1 : (byte) 0);
        dest.writeInt(handle);
        dest.writeInt(deviceType);

        dest.writeFloat(innerTpt);
        dest.writeInt(signalStrenth);
        dest.writeInt(rfSignalStrenth);
        dest.writeInt(batteryStrenth);
        dest.writeInt(currentStrength);
        dest.writeInt(voltage);
        dest.writeInt(power);
        dest.writeString(powerOn);
        dest.writeFloat(tptProgramModel);
        dest.writeFloat(tptLowProtected);
        dest.writeByte(lock ? (byte) 1 : (byte) 0);
        dest.writeInt(lanStatus);
        dest.writeString(smartModel);
        dest.writeFloat(maxTptSetting);
        dest.writeFloat(minTptSetting);
        dest.writeFloat(tptSetting);
        dest.writeString(powerControlled);
        dest.writeByte(mock ? (byte) 1 : (byte) 0);
        dest.writeString(programData);
        dest.writeString(area);
        dest.writeString(powerate);
    }
}
