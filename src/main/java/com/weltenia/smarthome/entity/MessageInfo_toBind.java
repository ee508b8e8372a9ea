/*
 * Holds the device list parsed from a request message's messageData string; each entry names one
 * offered device by its name, picture, mac and slaveid.
 */
package com.weltenia.smarthome.entity;

import java.util.List;

/**
 * The messageData JSON of a device request (message types 5 and 7): the devices it offers.
 */
public class MessageInfo_toBind {

    private List<EquipmentsBean> equipments;

    public List<EquipmentsBean> getEquipments() {
        return equipments;
    }

    public static class EquipmentsBean {

        private String equipmentName;
        private String equipmentPicture;
        private String mac;
        private String slaveid;

        public String getEquipmentName() {
            return equipmentName;
        }

        public String getEquipmentPicture() {
            return equipmentPicture;
        }

        public String getMac() {
            return mac;
        }

        public String getSlaveid() {
            return slaveid;
        }
    }
}
