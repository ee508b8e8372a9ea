package com.weltenia.api.device;

/**
 * Minimal control surface for boiler-style devices: read state and switch on or off.
 */
public interface IBoilerDevice {
    /** 获取当前温度 */
    int getTempActive();
    /** 获取设备状态 */
    AbstractSmartDevice.DeviceStatus getStatus();
    /** 是否处于开启状态 */
    boolean isStatusOnOff();

    /**
     * 开启或关闭设备
     *
     * @param open 是否开启
     */
    void open(boolean open);
}
