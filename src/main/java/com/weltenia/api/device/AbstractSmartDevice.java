/*
 * Holds the shared state of a smart device: its Android context, a DeviceEntity identity, protocol
 * header values and a connection status. The constructor that takes hexData passes the string to
 * parseHexString. That method cuts a fixed-position hex header and stores the token, server
 * protocol version and command code through their setters. Every other field is filled only by its
 * own setter. DeviceType pairs each device kind with a numeric and a hex type code, and
 * getDeviceTypeFullValue maps a numeric code back to hex text, falling back to a fixed default.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.HexHelper;

//智能设备的父类
public class AbstractSmartDevice {

	public Context getContext(){
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	protected Context mContext ;

	/**
	 * Leaves mContext null until setContext is called.
	 */
	protected AbstractSmartDevice() {

	}

	protected AbstractSmartDevice(Context context) {
		mContext = context;
	}

	/**
	 * Sets the context before parsing, and parses inside the constructor, so the token, protocol
	 * version and command code are already stored when construction returns.
	 */
	protected AbstractSmartDevice(Context context, String hexData){

		mContext = context;
		parseHexString(hexData);
	}

	/**
	 * Each header field is two hex characters (one byte) at a fixed offset, except the token,
	 * which spans eight characters (4 to 12). The payload is everything from character 52 on. The
	 * input needs at least 52 characters, or substring throws StringIndexOutOfBoundsException, and
	 * a null string throws NullPointerException. Of the parsed values, setToken,
	 * setServerProtVersion and setCmd receive the token, the protocol version and the command
	 * code.
	 */
	protected void parseHexString(String hexData) {

		int serviceAlias = (int) HexHelper.HexConverDec(hexData.substring(0, 2));   //服务端别名
		int serverVersion = (int) HexHelper.HexConverDec(hexData.substring(2, 4));  //服务器版本号
		String token = hexData.substring(4, 12);
		int flag = (int) HexHelper.HexConverDec(hexData.substring(12, 14));  //标志位
		int packIndex = (int) HexHelper.HexConverDec(hexData.substring(14, 16));    //包序号
		int serverProtVersion = (int) HexHelper.HexConverDec(hexData.substring(16, 18));
		hexData.substring(18, 30);
		hexData.substring(30, 42);
		int ack = (int) HexHelper.HexConverDec(hexData.substring(42, 44));  //80:应答  00:下发
		int cmdType = (int) HexHelper.HexConverDec(hexData.substring(44, 46));
		int cmdCode = (int) HexHelper.HexConverDec(hexData.substring(46, 48));
		int loopIndex = (int) HexHelper.HexConverDec(hexData.substring(48, 50));
		int payloadLength = (int) HexHelper.HexConverDec(hexData.substring(50, 52));
		String payload = hexData.substring(52);

		setToken(token);
		setServerProtVersion(serverProtVersion);
		setCmd(cmdCode);
	}

	protected DeviceEntity deviceEntity;

	public DeviceEntity getDeviceEntity() {
		return deviceEntity;
	}

	public void setDeviceEntity(DeviceEntity deviceEntity) {
		this.deviceEntity = deviceEntity;
	}

	/**
	 * Builds a new DeviceEntity instead of editing the current one, so any earlier entity is
	 * replaced rather than merged. The slave id is fixed to "00-00".
	 */
	public void setDeviceEntity(String type, String mac, String vcode){
		DeviceEntity entity = new DeviceEntity();
		entity.setMac(mac);
		entity.setValidatecode(vcode);
		entity.setPrdtype(type);
		entity.setSlaveid("00-00"); //主机MASTER_ID
		this.setDeviceEntity(entity);
	}

	/**
	 * Works like the three-argument overload, but takes the slave id from the caller.
	 */
	public void setDeviceEntity(String type, String mac, String vcode, String slaveid){
		DeviceEntity entity = new DeviceEntity();
		entity.setMac(mac);
		entity.setValidatecode(vcode);
		entity.setPrdtype(type);
		entity.setSlaveid(slaveid);
		this.setDeviceEntity(entity);
	}

	/*设备类型**/
	public enum DeviceType {


		//设备类型                  //值
		HeatType(1, "00000001"),    //电热油汀，无人提供
		/**
		 * Each int is the decimal value of the eight-digit hex string beside it. For example,
		 * "00000201" is 0x201 = 2*256+1 = 513, and "0C000002" is 12*16777216+2 = 201326594.
		 * getDeviceTypeFullValue matches on the int side only.
		 */
		HostType(513, "00000201"),  //有线主机
		AirType(257, "00000101"),   //空调节点
		PluginType(262145,"00040001"),//插座节点，弱电
		PluginTypeStrong(262146,"00040002"),//插座节点，强电
		HeadType(1025, "00000401"), //蓝牙挂机节点
		BoilerType(131073, "00020001"), //模拟盒节点
		RocType(393217, "00060001"),    //小妙点
		PowerType(3, "00000003"),      //无人提供
		HeatElecType(2, "00000002"),   //无人提供
		HeatWaterType(4, "00000004"),  //无人提供
		Dispatcher(5, "00000005"),     //无线挂机控制器
		AirOsdType(524289, "00080001"),    //液晶挂机
		AirOsdTzType(524290, "00080002"),  //蓝标液晶挂机
		AirKingType(459009, "00070101"),   //面板机
		AirMediaType(458753, "00070001"),  //传媒面板机
		LolutBjType(287454020, "11223344"),//微波炉
		AirPureType(287454037, "11223355"),//空气净化器
		WaterPureType(287454054, "11223366"),  //桶装水净化器
		HotWaterType(287454071, "11223377"),   //电热水器
		HostEthernetType(515, "00000203"),     //以太网 取的MAC末位是3
		HostGprsType(516, "00000204"),         //GPRS取的MAC末位是4
		ColorHostType(16777729, "01000201"),   //彩色主机
		ColorVirtualHeatType(16777218, "01000002"), //虚拟地暖
		WhiteSlaveType(100663298, "06000002"),      //小白从机
		RectSlaveOneType(150994946, "09000002"),    //方屏从机1
		RectSlaveTwoType(201326594, "0C000002"),    //方屏从机2
		RoundSlaveOneType(251658242, "0F000002"),    //圆形从机
		PlugType(268435458, "10000002"),            //插座
		NewWindType(131077, "00020005");            //新风

		private final int type;
		private final String typeString;

		private DeviceType(int type, String typeString) {
			this.type = type;
			this.typeString = typeString;
		}

		public int getType() {
			return type;
		}

		public String getTypeString() {
			return typeString;
		}


	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCmdField() {
		return cmdField;
	}

	public void setCmdField(String cmdField) {
		this.cmdField = cmdField;
	}

	public String getDataField() {
		return dataField;
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
	}

	public int getServerProtVersion() {
		return serverProtVersion;
	}

	public void setServerProtVersion(int serverProtVersion) {
		this.serverProtVersion = serverProtVersion;
	}

	public String getCrcToken() {
		return crcToken;
	}

	public void setCrcToken(String crcToken) {
		this.crcToken = crcToken;
	}



	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public enum DeviceStatus{
		START,CONNECTTED,OFFLINE,FAIL

		;

	}
	public DeviceStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}

	public int getPackIndex() {
		return packIndex;
	}

	public void setPackIndex(int packIndex) {
		this.packIndex = packIndex;
	}

	/**
	 * Searches DeviceType in declaration order by its int code. On a match, the result comes from
	 * HexHelper.DecConvertHex(value), not from the enum's stored hex string. A code with no match,
	 * such as 6, returns "00000001", which is HeatType's string.
	 */
	public static String getDeviceTypeFullValue(int value){
		DeviceType[] values = DeviceType.values();
		String code = "00000001";
		for(DeviceType item:values){
			if(item.getType() == value){
				code = HexHelper.DecConvertHex(value);
				break;
			}
		}
		return code;

	}

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * Starts as Constants.APP_TOKEN and keeps that value until parseHexString or setToken replaces
	 * it.
	 */
	private String token = Constants.APP_TOKEN;

	protected int flag;

	/*主从发送包序列号**/
	private int packIndex;

	/**
	 * Stays null until setStatus is called. Nothing in this class moves it between START,
	 * CONNECTTED, OFFLINE and FAIL.
	 */
	protected DeviceStatus status;
	//应答命令，下发均有
	protected int ack;
	protected int cmd;
	protected String cmdField;
	protected String dataField;
	/*服务器的通信协议版本**/
	protected int serverProtVersion;
	/*字节校验值**/
	protected String crcToken;

}
