/*
 * Holds one friend from the friends list and can travel between screens as a Parcelable.
 * shareCount, friendTag and person have setters, so a row can be changed or made up locally after
 * loading. A placeholder row is one with person false and only a tag set.
 */
package com.weltenia.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend ("data" array of user/{userid}/friends). person is local: false marks a placeholder row
 * made from an unused family tag.
 */
public class ShareUser implements Parcelable {

    private String friendId;
    private String friendName;
    private String friendTag;
    private String friendPicture;
    private int shareCount;
    private String userId;
    /**
     * Set only locally, never by the server. It also takes part in parcelling, so a placeholder
     * stays a placeholder in the screen that receives it.
     */
    private boolean person;

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendTag() {
        return friendTag;
    }

    public void setFriendTag(String friendTag) {
        this.friendTag = friendTag;
    }

    public String getFriendPicture() {
        return friendPicture;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isPerson() {
        return person;
    }

    public void setPerson(boolean person) {
        this.person = person;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.friendId);
        dest.writeString(this.friendName);
        dest.writeString(this.friendTag);
        dest.writeString(this.friendPicture);
        dest.writeInt(this.shareCount);
        dest.writeString(this.userId);
        // Parcel has no boolean write in older APIs, so the flag goes as one byte, 1 or 0.
        dest.writeByte(this.person ? (byte) 1 : (byte) 0);
    }

    /**
     * Kept because declaring the Parcel constructor removes the implicit default one.
     */
    public ShareUser() {
    }

    protected ShareUser(Parcel in) {
        this.friendId = in.readString();
        this.friendName = in.readString();
        this.friendTag = in.readString();
        this.friendPicture = in.readString();
        this.shareCount = in.readInt();
        this.userId = in.readString();
        // Any nonzero byte reads back as true, matching the 1 written above.
        this.person = in.readByte() != 0;
    }

    /**
     * The public static CREATOR field is what Android uses to rebuild a ShareUser from a Parcel.
     */
    public static final Parcelable.Creator<ShareUser> CREATOR = new Parcelable.Creator<ShareUser>() {
        @Override
        public ShareUser createFromParcel(Parcel source) {
            return new ShareUser(source);
        }

        @Override
        public ShareUser[] newArray(int size) {
            return new ShareUser[size];
        }
    };
}
