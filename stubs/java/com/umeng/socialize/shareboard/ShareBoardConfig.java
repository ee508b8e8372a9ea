/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): settings of the share board, which never
 * opens here.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public void setTitleText(String titleText) {
    }
}
