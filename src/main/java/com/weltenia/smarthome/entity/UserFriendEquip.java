package com.weltenia.smarthome.entity;

/**
 * A friend who already has a given device ("data" array of user/friend/equipment).
 */
public class UserFriendEquip {

    /**
     * A text id; compare it with equals, not ==.
     */
    private String friendId;

    public String getFriendId() {
        return friendId;
    }
}
