/*
 * Models an air-conditioning node on top of SmartDevice, turning its hex frames into typed fields
 * and rebuilding a frame from them. setTypeOneData parses the type-one block: temperature, signal,
 * battery, power and valve voltages, then control settings such as power state, set temperature,
 * mode and wind speed. getDataFieldTypeOne writes those fields back in the same order.
 * setTypeTwoData parses the type-two block of configuration values: calibration, temperature
 * limits, sensors, fan, PI values and display settings. Several getters return "00" for fields no
 * frame has set yet, so those fields go out as "00".
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirDevice extends SmartDevice {

	/**
	 * Kept as encoded hex text rather than a float. setTptCalibrated converts the value with
	 * TmpUtils.tptToData, and getTptCalibrated returns "00" until then.
	 */
	private String tptCalibrated;//校准温度
	private int outStatus;
	private int airStatus; //空气状态
	private int coolingValveOutputVoltage;//冷阀输出电压
	private int hotValveOutputVoltage;  //热阀输出电压
	private String reserved0;
	private String mode; //模式
	private String curWindSpeed;  //当前风速
	private String curTptModel;//当前温度方案
	private String statusProgramModel; //当前方案（状态）
	private String sensorType;//传感器类型
	private String externalSensorType;
	private String reserved;
	private String reserved2; //数据2包保留
	private int draughtFanModel; //排风模式
	private boolean draughtFanStatus; //排风
	private int audioSetting; //音频设置
	private String backlightTime;  //背光时间
	private String backlightLuminance;//背光亮度
	private String ledType;
	private int alarmStatus; //告警状态
	private String hotModelDomain; //制热模式范围
	private String coolingModelDomain; //制冷模式范围
	private String modelLimit; //模式限制
	private String workModel; //工作模式
	private float coolingModelTpt; //制冷模式温度
	private float hotModelTpt;//制热模式温度

	private String PIType; //控制算法记录
	private String PValue;
	private String IValue;

	public AirDevice(Context context) {
		super(context);
	}

	public AirDevice(Context context, String hexData) {
		super(context, hexData);
	}

	/**
	 * Temperatures go through TmpUtils.tptToData and integer fields through
	 * DataTypeConverter.DecConvertHex. Mode, wind speed, temperature model, reserved bytes and the
	 * other string fields are copied as received. The power-high slot is always written as the
	 * constant FF, whatever setPower holds.
	 */
	@Override
	protected String getDataFieldTypeOne() {
		// Field order here must match the positions read in setTypeOneData, so the device gets
		// back the layout it sent. Control fields that no full frame has set yet (only status
		// frames came) go out as zeros.
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer
				//当前温度
				.append(TmpUtils.tptToData(getInnerTpt()))
				//输出状态
				.append(DataTypeConverter.DecConvertHex(getOutStatus()))
				//空气状态
				.append(DataTypeConverter.DecConvertHex(getAirStatus()))
				//告警状态
				.append(DataTypeConverter.DecConvertHex(getAlarmStatus()))
				//信号强度
				.append(DataTypeConverter.DecConvertHex(getSignalStrenth()))
				//RF信号状态
				.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()))
				//电池状态电量
				.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()))
				//电流状态
				.append(DataTypeConverter.DecConvertHex(getCurrentStrength()))
				//电压值
				.append(DataTypeConverter.DecConvertHex(getVoltage()))
				//功率高位（保留功能）
				.append("FF")
				//制冷阀输出电压
				.append(DataTypeConverter.DecConvertHex(getCoolingValveOutputVoltage()))
				//制热阀输出电压
				.append(DataTypeConverter.DecConvertHex(getHotValveOutputVoltage()))
				//保留
				.append(getReserved0())
				//开关机状态
				.append(getPowerOn() ? "01" : "00")
				//设置温度
				.append(TmpUtils.tptToData(getTptSetting()))
				//工作模式
				.append(getMode())
				//当前风速
				.append(getCurWindSpeed() == null ? "00" : getCurWindSpeed())
				//当前温定模式
				.append(getCurTptModel() == null ? "00" : getCurTptModel())
				//方案设定温度
				.append(TmpUtils.tptToData(getTptProgramModel()))
				//当前方案（状态）
				.append(getStatusProgramModel() == null ? "00" : getStatusProgramModel())
				//保护温度设置值（防低温功能保护）
				.append(TmpUtils.tptToData(getTptLowProtected()))
				//主从机控制锁定状态
				.append(getLock() ? "01" : "00")
				//与主机的通讯状态
				.append(DataTypeConverter.DecConvertHex(getLanStatus()))
				//智能模式
				.append(getSmartModel() == null ? "00" : getSmartModel())
				//保留
				.append(getReserved() == null ? "" : getReserved());
		return stringBuffer.toString();
	}

	/**
	 * Skips the first six hex characters (three bytes) of data, then reads fixed two-character
	 * fields from the rest. A remainder of exactly 32 characters is a status-only frame. In that
	 * case the method returns after reserved0, leaving power state, set temperature, mode, lock
	 * and the other control fields as an earlier full frame set them. A longer frame must have at
	 * least 54 characters past the header, or substring throws.
	 */
	@Override
	public void setTypeOneData(String data) {
		String subData = data.substring(6);

		setInnerTpt(TmpUtils.DataToTpt(subData.substring(0, 2)));
		setOutStatus((int) DataTypeConverter.HexConverDec(subData.substring(2, 4)));
		setAirStatus((int) DataTypeConverter.HexConverDec(subData.substring(4, 6)));
		String alarmStatus = subData.substring(6, 8);
		setAlarmStatus((int) DataTypeConverter.HexConverDec(alarmStatus));
		String signalStrength = subData.substring(8, 10);
		setSignalStrenth((int) DataTypeConverter.HexConverDec(signalStrength));
		String rfSignalStrength = subData.substring(10, 12);
		setRFSignalStrenth((int) DataTypeConverter.HexConverDec(rfSignalStrength));
		String batteryStrength = subData.substring(12, 14);
		setBatteryStrength((int) DataTypeConverter.HexConverDec(batteryStrength));
		String currentStrength = subData.substring(14, 16);
		setCurrentStrength((int) DataTypeConverter.HexConverDec(currentStrength));
		String voltage = subData.substring(16, 18);
		setVoltage((int) DataTypeConverter.HexConverDec(voltage));
		String powerHigh = subData.substring(18, 20);
		String powerLow = subData.substring(20, 22);
		int highValue = (int) DataTypeConverter.HexConverDec(powerHigh);
		int lowValue = (int) DataTypeConverter.HexConverDec(powerLow);
		// Combines the two bytes high-first. For example, high 01 and low 2C give 1*256+44 = 300.
		// FF FF gives 65535, which is reported as 0.
		int power = highValue * 256 + lowValue;
		//功率高低位均为FF，判定为空，不显示功率，其他情况下传值
		if (power == 255 * 256 + 255) {
			setPower(0);
		} else {
			setPower(power);
		}

		String coolingValveOutputVoltage = subData.substring(20, 22);
		setCoolingValveOutputVoltage((int) DataTypeConverter.HexConverDec(coolingValveOutputVoltage));
		String hotValveOutputVoltage = subData.substring(22, 24);
		setHotValveOutputVoltage((int) DataTypeConverter.HexConverDec(hotValveOutputVoltage));

		// Keeps four bytes of reserved data as raw hex, so getDataFieldTypeOne can echo them
		// unchanged.
		String reserved0 = subData.substring(24, 32);

		setReserved0(reserved0);
		if (subData.length() == 32) {
			return;
		}
		// Only "01" counts as powered on. Any other byte, including unknown codes, means off.
		String powerStatus = subData.substring(32, 34);
		if (powerStatus.equals("01")) {
			setPowerOn(true);
		} else {
			setPowerOn(false);
		}
		String tptSetting = subData.substring(34, 36);
		setTptSetting(TmpUtils.DataToTpt(tptSetting));
		String mode = subData.substring(36, 38);
		setMode(mode);
		String windSpeed = subData.substring(38, 40);
		setCurWindSpeed(windSpeed);
		String tptModel = subData.substring(40, 42);
		setCurTptModel(tptModel);
		String tptProgramModel = subData.substring(42, 44);
		setTptProgramModel(TmpUtils.DataToTpt(tptProgramModel));
		String statusProgramModel = subData.substring(44, 46);
		setStatusProgramModel(statusProgramModel);
		String tptLowProtected = subData.substring(46, 48);
		setTptLowProtected(TmpUtils.DataToTpt(tptLowProtected));
		// Follows the opposite rule to the power flag: only "00" unlocks, and any other byte
		// locks.
		String lockStatus = subData.substring(48, 50);
		if (lockStatus.equals("00")) {
			setLock(false);
		} else {
			setLock(true);
		}
		String lanStatus = subData.substring(50, 52);
		setLanStatus((int) DataTypeConverter.HexConverDec(lanStatus));
		String smartModel = subData.substring(52, 54);
		setSmartModel(smartModel);
		// Keeps everything from character 54 on, so extra trailing bytes survive and are written
		// back by getDataFieldTypeOne. A remainder of exactly 54 characters stores an empty
		// string.
		String reserved = subData.substring(54);
		setReserved(reserved);
	}

	/**
	 * Uses the same six-character header skip as setTypeOneData and reads fixed positions up to
	 * 40, so the remainder must be at least 40 characters long. Temperatures are decoded to floats
	 * through TmpUtils.DataToTpt, while most other settings stay as two-character hex strings.
	 */
	@Override
	public void setTypeTwoData(String data) {

		String subData = data.substring(6);

		setTptCalibrated(TmpUtils.DataToTpt(subData.substring(0, 2)));
		setMaxTptSetting(TmpUtils.DataToTpt(subData.substring(2, 4)));
		setMinTptSetting(TmpUtils.DataToTpt(subData.substring(4, 6)));
		setSensorType(subData.substring(6, 8));
		setExternalSensorType(subData.substring(8, 10));
		// The byte at 10 to 12 feeds two fields. Any nonzero value turns the fan status on and
		// also becomes the fan model number. For example, "02" gives status true and model 2,
		// while "00" gives false and 0.
		if (subData.substring(10, 12).equals("00")) {
			setDraughtFanStatus(false);
		} else {
			setDraughtFanStatus(true);
		}
		setDraughtFanModel((int) DataTypeConverter.HexConverDec(subData.substring(10, 12)));
		setCoolingModelDomain(subData.substring(12, 14));
		setHotModelDomain(subData.substring(14, 16));
		setModelLimit(subData.substring(16, 18));
		setWorkModel(subData.substring(20, 22));
		setCoolingModelTpt(TmpUtils.DataToTpt(subData.substring(22, 24)));
		setHotModelTpt(TmpUtils.DataToTpt(subData.substring(24, 26)));
		setPIType(subData.substring(26, 28));
		setPValue(subData.substring(28, 30));
		setIValue(subData.substring(30, 32));
		setAudioSetting((int) DataTypeConverter.HexConverDec(subData.substring(32, 34)));
		setBacklightTime(subData.substring(34, 36));
		setBackLightLuminance(subData.substring(36, 38));
		setLEDType(subData.substring(38, 40));
		// Everything from position 40 on is kept apart from the type-one reserved tail, which
		// getDataFieldTypeOne writes back.
		setReserved2(subData.substring(40));
	}

	public void setOutStatus(int outStatus) {
		this.outStatus = outStatus;
	}

	public int getOutStatus() {
		return outStatus;
	}

	public void setAirStatus(int airStatus) {
		this.airStatus = airStatus;
	}

	public int getAirStatus() {
		return airStatus;
	}

	public void setAlarmStatus(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public int getAlarmStatus() {
		return alarmStatus;
	}

	/**
	 * Stores the mode first and only then calls the inherited commit with a null argument.
	 * Reversing the order would commit while the old mode is still stored.
	 */
	@Override
	public void changeMode(String value){
		setMode(value);
		commit(null);
	}

	public void setCoolingValveOutputVoltage(int coolingValveOutputVoltage) {
		this.coolingValveOutputVoltage = coolingValveOutputVoltage;
	}

	public int getCoolingValveOutputVoltage() {
		return coolingValveOutputVoltage;
	}

	public void setHotValveOutputVoltage(int hotValveOutputVoltage) {
		this.hotValveOutputVoltage = hotValveOutputVoltage;
	}

	public int getHotValveOutputVoltage() {
		return hotValveOutputVoltage;
	}

	public void setReserved0(String reserved0) {
		this.reserved0 = reserved0;
	}

	public String getReserved0() {
		return reserved0;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Returns "00" when no mode has been set, so getDataFieldTypeOne never appends the text null
	 * for the mode.
	 */
	public String getMode() {
		return mode == null ? "00" : mode;
	}

	/**
	 * Stores only a two-character value. Any other length is logged and ignored, keeping the
	 * previous speed, and a null argument throws NullPointerException at length(). setTypeOneData
	 * always passes two characters.
	 */
	public void setCurWindSpeed(String curWindSpeed) {
		if (curWindSpeed.length() != 2) {
			Log4j.e("请输入正确的参数");
		} else {
			this.curWindSpeed = curWindSpeed;
		}
	}

	public String getCurWindSpeed() {
		return curWindSpeed;
	}

	public void setCurTptModel(String curTptModel) {
		this.curTptModel = curTptModel;
	}

	public String getCurTptModel() {
		return curTptModel;
	}


	public void setStatusProgramModel(String statusProgramModel) {
		this.statusProgramModel = statusProgramModel;
	}

	public String getStatusProgramModel() {
		return statusProgramModel;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}

	public String getReserved2() {
		return reserved2;
	}

	/**
	 * Converts the float to its hex encoding at once, so getTptCalibrated returns frame-ready
	 * text.
	 */
	public void setTptCalibrated(float tptCalibrated) {
		this.tptCalibrated = TmpUtils.tptToData(tptCalibrated);
	}

	public String getTptCalibrated() {
		return tptCalibrated == null ? "00" : tptCalibrated;
	}

	public void setSensorType(String sensorType) {
		this.sensorType = sensorType;
	}

	/**
	 * Falls back to "00" like getMode, while getExternalSensorType returns null when unset.
	 */
	public String getSensorType() {
		return sensorType == null ? "00" : sensorType;
	}

	public String getExternalSensorType() {
		return externalSensorType;
	}

	public void setExternalSensorType(String externalSensorType) {
		this.externalSensorType = externalSensorType;
	}


	public void setDraughtFanStatus(boolean draughtFan) {
		this.draughtFanStatus = draughtFan;
	}

	public boolean getDraughtFanStatus() {
		return draughtFanStatus;
	}

	public void setDraughtFanModel(int draughtFanModel) {
		this.draughtFanModel = draughtFanModel;
	}

	public int getDraughtFanModel() {
		return draughtFanModel;
	}

	public void setCoolingModelDomain(String coolingModelDomain) {
		this.coolingModelDomain = coolingModelDomain;
	}

	public String getCoolingModelDomain() {
		return coolingModelDomain;
	}

	public void setHotModelDomain(String hotModelDomain) {
		this.hotModelDomain = hotModelDomain;
	}

	public String getHotModelDomain() {
		return hotModelDomain;
	}

	public void setModelLimit(String modelLimit) {
		this.modelLimit = modelLimit;
	}

	public String getModelLimit() {
		return modelLimit;
	}

	public void setWorkModel(String workModel) {
		this.workModel = workModel;
	}

	public String getWorkModel() {
		return workModel;
	}


	public void setCoolingModelTpt(float coolingModelTpt) {
		this.coolingModelTpt = coolingModelTpt;
	}

	public float getCoolingModelTpt() {
		return coolingModelTpt;
	}

	public void setHotModelTpt(float hotModelTpt) {
		this.hotModelTpt = hotModelTpt;
	}

	public float getHotModelTpt() {
		return hotModelTpt;
	}

	public void setPIType(String PIType) {
		this.PIType = PIType;
	}

	public String getPIType() {
		return PIType;
	}

	public void setPValue(String PValue) {
		this.PValue = PValue;
	}

	public String getPValue() {
		return PValue;
	}

	public void setIValue(String IValue) {
		this.IValue = IValue;
	}

	public String getIValue() {
		return IValue;
	}

	public void setAudioSetting(int audioSetting) {
		this.audioSetting = audioSetting;
	}

	public int getAudioSetting() {
		return audioSetting;
	}

	public void setBacklightTime(String backlightTime) {
		this.backlightTime = backlightTime;
	}

	public String getBacklightTime() {
		return backlightTime;
	}

	public void setBackLightLuminance(String backLightLuminance) {
		this.backlightLuminance = backLightLuminance;
	}

	public String getBacklightLuminance() {
		return backlightLuminance;
	}

	public void setLEDType(String ledType) {
		this.ledType = ledType;
	}

	public String getLEDType() {
		return ledType;
	}

}
