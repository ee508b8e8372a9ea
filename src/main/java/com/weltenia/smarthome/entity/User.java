package com.weltenia.smarthome.entity;

/**
 * The logged-in user, the "data" object of user/login and of PUT user. nickname and address come
 * URL-encoded; an empty area1 means the profile is not complete yet.
 */
public class User {

    private String userid;
    private String username;
    /**
     * URL-encoded, like address; decode before display.
     */
    private String nickname;
    private String picurl;
    /**
     * An empty area1 marks an incomplete profile, so test for empty, not just null.
     */
    private String area1;
    private String area2;
    private String area3;
    private String address;
    /**
     * A boxed Double: null when the server sends no charge, and unboxing it then throws
     * NullPointerException.
     */
    private Double electriccharge;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getArea1() {
        return area1;
    }

    public String getArea2() {
        return area2;
    }

    public String getArea3() {
        return area3;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getElectriccharge() {
        return electriccharge;
    }

    public void setElectriccharge(Double electriccharge) {
        this.electriccharge = electriccharge;
    }
}
