package com.weltenia.smarthome.entity;

/**
 * One operation-log entry ("data.dataList" of log/equipment/action). createTime is the epoch
 * milliseconds as text; action and data are the codes LogPostUtil.Post sends.
 */
public class OperatingData {

    /**
     * Epoch ms kept as text; convert it to a long before formatting it as a date.
     */
    private String createTime;
    private String userName;
    private String nickName;
    /**
     * A code, not display text; map it before showing it.
     */
    private String action;
    private String data;

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
