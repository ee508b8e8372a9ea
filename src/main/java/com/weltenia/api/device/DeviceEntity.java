/*
 * Holds the descriptive record of one device as plain mutable fields and lets Android carry it
 * between components through a Parcel. Values arrive through the setters or the Parcel
 * constructor, and leave through the getters or writeToParcel. writeToParcel and the Parcel
 * constructor walk the same fields in the same order with matching types, so the two must be
 * edited together. Adding, removing or reordering a field on one side alone shifts every later
 * read and corrupts the rebuilt object.
 */
package com.weltenia.api.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备实体类
 */
public class DeviceEntity implements Parcelable{

    /**
     * 主机是32位物理地址 mac 字段，网关设备是 12位十六进制字符序列号字段。 SLAVEID 是8 位十六进制字符字段"01"，末16位为星标（*）符号的字符由0补位
     */
    private String slaveid;    //(32位物理地址）从设备唯一ID

    private String insideip;          //设备内网ip
    private String outsideip;         //设备外网ip
    private int tagid;                //级联角色（地址）
    private String updatetime;        //设备信息更新时间
    private String customercode;      //生产商代码
    /**
     * Int fields such as tagid, status and userstatus are 0 until set. For status and userstatus
     * that reads the same as the 0 (inactive / unauthorised) code.
     */
    private int status;               //返回人员激活状态 0未激活 1已激活 /用户拥有设备授权状态 0未授权 1已授权
    private String hardcode;          //终端型号
    private String batchnum;          //批次号
    private String sn;                //序列号
    private String prdtype;           //产品类型代码
    private String insideport;        //设备内网端口
    private String mac;               //物理地址
    private String hardversion;       //硬件版本号
    private String prdno;             //终端编号
    /**
     * createtime is a long while updatetime is a String, so the two timestamps are parceled with
     * different calls (writeLong versus writeString) and cannot be compared directly.
     */
    private long  createtime;        //设备创建时间
    private int userstatus;          //用户拥有设备授权状态 0未授权 1已授权
    private String validatecode;     //终端验证码
    private String equipmentid;      //智能设备唯一标示
    private String equipmentname;    //智能设备名称
    private String name;             //技能项名称（智能设备类型）
    private String permissions;      //智能设备权限
    private String softversion;      //软件版本号
    private String softcode;         //当前设备升级批次
    private String bootloaderversion;//引导程序版本号
    private String postprdtype;      //产品线
    private String equipmenturl;     //设备url服务类型

    /**
     * The getters and setters below do no checking; any String, including null, is stored and
     * returned as given.
     */
    public String getSlaveid() {
        return slaveid;
    }

    public String getInsideip() {
        return insideip;
    }

    public String getOutsideip() {
        return outsideip;
    }

    public int getTagid() {
        return tagid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getCustomercode() {
        return customercode;
    }

    public int getStatus() {
        return status;
    }

    public String getHardcode() {
        return hardcode;
    }

    public String getBatchnum() {
        return batchnum;
    }

    public String getSn() {
        return sn;
    }

    public String getPrdtype() {
        return prdtype;
    }

    public String getInsideport() {
        return insideport;
    }

    public String getMac() {
        return mac;
    }

    public String getHardversion() {
        return hardversion;
    }

    public String getPrdno() {
        return prdno;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getUserstatus() {
        return userstatus;
    }

    public String getValidatecode() {
        return validatecode;
    }

    public String getEquipmentid() {
        return equipmentid;
    }

    public String getEquipmentname() {
        return equipmentname;
    }

    public String getName() {
        return name;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getSoftcode() {
        return softcode;
    }

    public String getBootloaderversion() {
        return bootloaderversion;
    }

    public String getPostprdtype() {
        return postprdtype;
    }

    public String getEquipmenturl() {
        return equipmenturl;
    }

    public void setSlaveid(String slaveid) {
        this.slaveid = slaveid;
    }

    public void setInsideip(String insideip) {
        this.insideip = insideip;
    }

    public void setOutsideip(String outsideip) {
        this.outsideip = outsideip;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setCustomercode(String customercode) {
        this.customercode = customercode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHardcode(String hardcode) {
        this.hardcode = hardcode;
    }

    public void setBatchnum(String batchnum) {
        this.batchnum = batchnum;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setPrdtype(String prdtype) {
        this.prdtype = prdtype;
    }

    public void setInsideport(String insideport) {
        this.insideport = insideport;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public void setPrdno(String prdno) {
        this.prdno = prdno;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setUserstatus(int userstatus) {
        this.userstatus = userstatus;
    }

    public void setValidatecode(String validatecode) {
        this.validatecode = validatecode;
    }

    public void setEquipmentid(String equipmentid) {
        this.equipmentid = equipmentid;
    }

    public void setEquipmentname(String equipmentname) {
        this.equipmentname = equipmentname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public void setSoftcode(String softcode) {
        this.softcode = softcode;
    }

    public void setBootloaderversion(String bootloaderversion) {
        this.bootloaderversion = bootloaderversion;
    }

    public void setPostprdtype(String postprdtype) {
        this.postprdtype = postprdtype;
    }

    public void setEquipmenturl(String equipmenturl) {
        this.equipmenturl = equipmenturl;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parceled form carries no file descriptors, which fits because only
        // strings and numbers are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: the Parcel constructor reads back in exactly this
        // order. Null strings are allowed, since Parcel.writeString records null and readString
        // returns it.
        dest.writeString(this.slaveid);
        dest.writeString(this.insideip);
        dest.writeString(this.outsideip);
        // tagid goes as an int between two strings, so the reader must call readInt at the same
        // position.
        dest.writeInt(this.tagid);
        dest.writeString(this.updatetime);
        dest.writeString(this.customercode);
        dest.writeInt(this.status);
        dest.writeString(this.hardcode);
        dest.writeString(this.batchnum);
        dest.writeString(this.sn);
        dest.writeString(this.prdtype);
        dest.writeString(this.insideport);
        dest.writeString(this.mac);
        dest.writeString(this.hardversion);
        dest.writeString(this.prdno);
        // createtime is the only long. Writing it with writeInt instead would change its size and
        // misalign every field after it.
        dest.writeLong(this.createtime);
        dest.writeInt(this.userstatus);
        dest.writeString(this.validatecode);
        dest.writeString(this.equipmentid);
        dest.writeString(this.equipmentname);
        dest.writeString(this.name);
        dest.writeString(this.permissions);
        dest.writeString(this.softversion);
        dest.writeString(this.softcode);
        dest.writeString(this.bootloaderversion);
        dest.writeString(this.postprdtype);
        dest.writeString(this.equipmenturl);
    }

    /**
     * Leaves every String null and every number 0 until the setters run.
     */
    public DeviceEntity() {
    }

    /**
     * Rebuilds an entity from a Parcel positioned at data written by writeToParcel, reading 27
     * values in the written order. Being protected, it is reached from outside the package and
     * subclasses through CREATOR.
     */
    protected DeviceEntity(Parcel in) {
        this.slaveid = in.readString();
        this.insideip = in.readString();
        this.outsideip = in.readString();
        this.tagid = in.readInt();
        this.updatetime = in.readString();
        this.customercode = in.readString();
        this.status = in.readInt();
        this.hardcode = in.readString();
        this.batchnum = in.readString();
        this.sn = in.readString();
        this.prdtype = in.readString();
        this.insideport = in.readString();
        this.mac = in.readString();
        this.hardversion = in.readString();
        this.prdno = in.readString();
        // readLong here pairs with writeLong for createtime; a type mismatch at any position
        // shifts all later reads.
        this.createtime = in.readLong();
        this.userstatus = in.readInt();
        this.validatecode = in.readString();
        this.equipmentid = in.readString();
        this.equipmentname = in.readString();
        this.name = in.readString();
        this.permissions = in.readString();
        this.softversion = in.readString();
        this.softcode = in.readString();
        this.bootloaderversion = in.readString();
        this.postprdtype = in.readString();
        this.equipmenturl = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling, so it must stay
     * public, static and keep that name.
     */
    public static final Parcelable.Creator<DeviceEntity> CREATOR = new Parcelable.Creator<DeviceEntity>() {
        @Override
        public DeviceEntity createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so the read order is defined in one place.
            return new DeviceEntity(source);
        }

        @Override
        public DeviceEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when Android unparcels arrays
            // of entities.
            return new DeviceEntity[size];
        }
    };
}
