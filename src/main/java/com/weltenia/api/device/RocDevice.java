/*
 * Models a boiler-type device whose state travels as hex-text packets, two characters per byte.
 * setTypeOneData keeps the type-one data area and reads the current temperature, on/off state,
 * season and set temperature from fixed character offsets in it. getDataFieldTypeOne writes the
 * current field values back at those same offsets and returns the result as the outgoing data. The
 * type-two area is stored and returned unchanged. open and setTemp change one field and then
 * commit, so a type-one packet must already have been parsed before either is called.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

public class RocDevice extends SmartDevice implements IBoilerDevice {

	public final static String SUMMER_SEASON = "夏";// 夏季
	public final static String WINTER_SEASON = "冬";// 冬季


	// 数据包 0x01 / 0x02 的数据区原文
	protected String dataFieldType0;
	protected String dataFieldType1;
	
	protected boolean statusOnOff;// ON/OFF 状态 true为on  false为off  
	protected boolean exception;//异常的标志
	protected String exceptionCode;
	protected boolean fire;//火焰
	protected boolean hotwater;//热水
	
	protected int tempActive;//实时温度
	protected int tempSetting;//设定温度
	protected String reset = "00";//复位
	/**
	 * Parsed from a full byte, but written back only as "00" for 0 and "01" for anything else. A
	 * parsed value of 2 therefore goes out as "01".
	 */
	protected int season;// 夏或者冬
	protected String bathroomTmpt;// 温度
	

	public RocDevice(Context context, String datagram) {
		super(context,datagram);
	}
	
	public RocDevice(Context context) {
		super(context);
	}
	
	@Override
	protected String getDataFieldTypeOne() {
		
		Log4j.e("set data 1 = "+dataFieldType0);
		// Uses the last parsed type-one area as a template, so any byte this method does not
		// rewrite is echoed back exactly as received. The area must hold at least 212 characters,
		// or StringBuffer.replace throws.
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(dataFieldType0);
		
		// 开关机
		sbuffer.replace(204, 206, statusOnOff?"01":"00");// ON/OFF
		// 冬夏调节
		sbuffer.replace(206, 208, this.season == 0?"00":"01");
		// 设置（目标）温度
		sbuffer.replace(210, 212, HexHelper.DecConvertHex(this.tempSetting));

		Log4j.e("类型0x00 数据内容 = "+sbuffer.toString());
		
		return sbuffer.toString();
	}

	@Override
	protected String getDataFieldTypeTwo() {
		
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(dataFieldType1);
		
		Log4j.e("类型0x01 数据内容 = "+sbuffer.toString());
		
		return sbuffer.toString();
	}
	
	@Override
	public void open(boolean isOnOff){
		setStatusOnOff(isOnOff);
		commit(null);
	}
	
	public void setTemp(int temp){
		setTempSetting(temp);
		commit(null);
	}
	
	/*
	 * 读取数据 0x01，前 6 个字符之后为数据区
	 */
	@Override
	public void setTypeOneData(String typeOneData){
		Log4j.e("Acme壁挂炉读取数据 0x01 =  "+typeOneData);
		 
		// Drops the 6-character header. Every offset below counts from the start of the data area,
		// so chars 204–206 are data byte 102.
		String dataArea = typeOneData.substring(6);
		
		dataFieldType0 = dataArea;
		 
		String tptActive = dataArea.substring(18, 20);
		tempActive = (int) HexHelper.HexConverDec(tptActive);
		
		int onoff = (int) HexHelper.HexConverDec(dataArea.substring(204, 206));
		season = (int) HexHelper.HexConverDec(dataArea.substring(206, 208));
		// Only a byte equal to 1 means on, so "02" reads as off.
		statusOnOff = onoff == 1;
		
		String tptSettingStr = dataArea.substring(210, 212);
		tempSetting = (int) HexHelper.HexConverDec(tptSettingStr);
		
		// Kept as the raw two hex characters, with no conversion, and never written back.
		bathroomTmpt = dataArea.substring(208,210);
	}

	/*
	 * 读取数据 0x02
	 */
	@Override
	public void setTypeTwoData(String typeTwoData){
		Log4j.e("Acme壁挂炉读取数据 0x02 =  "+typeTwoData);
		
		// Each type-two packet resets the allowed set-temperature range on the superclass to
		// 0..100.
		super.setMaxTptSetting(100);
		super.setMinTptSetting(0);
		
		dataFieldType1 = typeTwoData.substring(6);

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

	public int getSeason() {
		return season;
	}
	
	public void setSeason(int season)
	{
		this.season = season;
		Log4j.e("设置季节为 "+season);
	}
}
