package com.weltenia.smarthome.entity;

/**
 * A device group of the user ("data" array of user/tag/{userid}); tagname comes URL-encoded.
 */
public class Tag {

    private int tagid;
    /**
     * URL-encoded as received; decode it before showing it.
     */
    private String tagname;

    public int getTagid() {
        return tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }
}
