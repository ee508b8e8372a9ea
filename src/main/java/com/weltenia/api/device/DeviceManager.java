/*
 * Keeps one process-wide registry of SmartDevice objects, keyed by a string built from a MAC
 * address and a slave suffix. It also links multi-channel devices with the single-channel devices
 * that share their MAC. Devices enter through putDevice or putBaseDevice and are found through
 * getDevice or getSmartDevice; all state lives in the static DEVICE_MAP.
 */
package com.weltenia.api.device;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备管理器
 */
public class DeviceManager {

    //存储所有的smart device
    protected static final Map<String, SmartDevice> DEVICE_MAP = new ConcurrentHashMap<>();//卫浴空间

    /**
     * 获取设备
     * @param hexMac 十六进制的MAC地址
     */
    public static SmartDevice getSmartDevice(String hexMac) {
        // A missing key gives null. A null hexMac throws NullPointerException, because
        // ConcurrentHashMap rejects null keys.
        return DEVICE_MAP.containsKey(hexMac) ? DEVICE_MAP.get(hexMac) : null;
    }

    /**
     * 获取设备
     * @param mac 十六进制的MAC地址
     * @param slaveId 从设备唯一id
     */
    public static SmartDevice getDevice(String mac,String slaveId) {
        // The key is the MAC plus the slave id, with dashes removed. For example, mac "AA-BB" and
        // slaveId "00-00" give "AABB0000", the same key putDevice builds from "AABB".
        String order= mac.replace("-","");
        order=order+slaveId.replace("-","");
        return getSmartDevice(order);
    }


    /**
     * 存储设备
     * @param hexMac 16进制的MAC地址
     * @param device SmartDevice
     */
    public static void putDevice(String hexMac, SmartDevice device) {
        String order=hexMac+"0000";
        putBaseDevice(order, device);
    }

    /**
     * 存储卫浴空间设备，并与同一MAC下的多路设备互相关联
     * @param order 设备键
     * @param device SmartDevice
     */
    public static void putBaseDevice(String order, SmartDevice device) {
        // The device is stored before linking, so the scan below also meets the new device. The
        // isMulti check keeps a multi device out of its own list, and alreadyLinked stops repeated
        // puts from adding duplicates. Every stored device needs a non-null entity and MAC for
        // these comparisons.
        DEVICE_MAP.put(order, device);
        //判断是否是多路设备
        if (device instanceof MultiSmartDevice) {
            MultiSmartDevice multiSmartDevice = (MultiSmartDevice) device;
            Iterator<String> iterator = DEVICE_MAP.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SmartDevice smartDevice = DEVICE_MAP.get(key);
                String macTemp = smartDevice.getDeviceEntity().getMac();
                String macMulti = multiSmartDevice.getDeviceEntity().getMac();
                boolean isMulti = smartDevice instanceof MultiSmartDevice;
                boolean alreadyLinked = multiSmartDevice.getSmartDevices().contains(smartDevice);
                //判断是否是同一个设备
                if (macTemp.equals(macMulti) && !isMulti && !alreadyLinked) {
                    multiSmartDevice.getSmartDevices().add(smartDevice);
                    smartDevice.setMultiSmartDevice(multiSmartDevice);
                }
            }
        } else {
            // A single-channel device is added to every multi device whose MAC matches. Its back
            // reference is set on each match, so the last multi device visited wins.
            Iterator<String> iterator = DEVICE_MAP.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SmartDevice smartDevice = DEVICE_MAP.get(key);
                if (smartDevice instanceof MultiSmartDevice) {
                    MultiSmartDevice multiSmartDevice = (MultiSmartDevice) smartDevice;
                    String macMulti = smartDevice.getDeviceEntity().getMac();
                    String macTemp = device.getDeviceEntity().getMac();
                    boolean alreadyLinked = multiSmartDevice.getSmartDevices().contains(device);
                    //判断是否是同一个设备
                    if (macTemp.equals(macMulti) && !alreadyLinked) {
                        multiSmartDevice.getSmartDevices().add(device);
                        device.setMultiSmartDevice(multiSmartDevice);
                    }
                }
            }
        }
    }

    /**
     * 获取整个卫浴空间的数据
     *
     * @return DEVICE_MAP
     */
    public static Map<String, SmartDevice> getAllSmartDevices() {
        // Returns the live map, so changes made by callers alter the registry itself.
        return DEVICE_MAP;
    }
}
