package com.weltenia.smarthome.indexBar.IndexBar.bean;

import com.weltenia.smarthome.indexBar.suspension.ISuspensionInterface;

/**
 * An item of an index-bar list: the text to index (getTarget), its pinyin and its index letter,
 * which is also the sticky header.
 */
public abstract class BaseIndexPinyinBean implements ISuspensionInterface {

    private String baseIndexPinyin;
    private String baseIndexTag;

    /**
     * The text the index letter and pinyin are computed from.
     */
    public abstract String getTarget();

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    @Override
    public boolean isShowSuspension() {
        // Always true, so every item takes part in the sticky headers.
        return true;
    }

    @Override
    public String getSuspensionTag() {
        // The header shows the index letter; it stays null until setBaseIndexTag is called.
        return baseIndexTag;
    }
}
