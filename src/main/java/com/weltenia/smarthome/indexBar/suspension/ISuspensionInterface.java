/*
 * Lets a list item say whether a suspension header shows, and its tag.
 */
package com.weltenia.smarthome.indexBar.suspension;

public interface ISuspensionInterface {

    boolean isShowSuspension();

    String getSuspensionTag();

}
