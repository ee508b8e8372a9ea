package com.weltenia.smarthome.entity;

/**
 * A device in the sharing screens. The endpoints spell the keys differently:
 * equipment/list/new gives equipmentid/equipmentname, user/{userid}/equipment gives
 * equipmentName/tagName, user/{userid}/{friendId}/equipment gives equipmentId, so both spellings
 * are kept. permissions "1" = bound by the user, "2" = shared to the user. check is local (ticked
 * in the share list).
 */
public class ShareDevice {

    /**
     * Set only by equipment/list/new; the other endpoints fill equipmentId, so read whichever one
     * is non-null.
     */
    private String equipmentid;
    private String equipmentname;
    private String equipmentId;
    private String equipmentName;
    private String equipmentPicture;
    private String tagName;
    private String mac;
    private String slaveid;
    private String prdtype;
    /**
     * The text "1" or "2"; compare it with equals.
     */
    private String permissions;
    /**
     * Never in the server JSON; it starts false on every new object.
     */
    private boolean check;

    public String getEquipmentid() {
        return equipmentid;
    }

    public String getEquipmentname() {
        return equipmentname;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public String getEquipmentPicture() {
        return equipmentPicture;
    }

    public String getTagName() {
        return tagName;
    }

    public String getMac() {
        return mac;
    }

    public String getSlaveid() {
        return slaveid;
    }

    public String getPrdtype() {
        return prdtype;
    }

    public String getPermissions() {
        return permissions;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
