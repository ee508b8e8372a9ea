package com.weltenia.smarthome.family.ShareFamily;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The two pages of ShareActivity: 0 = friends the device can be shared with (ShareFriend),
 * 1 = friends it is already shared with (SharedFriends).
 */
public class Tabs_Adapter extends FragmentPagerAdapter {

    private String mEquipmentid;
    private String mMac;
    private String mSlaveid;
    private String mEquipName;
    private ShareFriend mShareFriend;
    private SharedFriends mSharedFriends;

    public Tabs_Adapter(FragmentManager fm, String equipmentid, String mac, String slaveid, String equipName) {
        super(fm);
        this.mEquipmentid = equipmentid;
        this.mMac = mac;
        this.mSlaveid = slaveid;
        this.mEquipName = equipName;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gets SharedFriends; getCount keeps positions at 0 or 1.
        if (position == 0) {
            return ShareFriend.newInstance(mEquipmentid, mMac, mSlaveid, mEquipName);
        }
        return SharedFriends.newInstance(mEquipmentid, mMac, mSlaveid, mEquipName);
    }

    @Override
    public int getCount() {
        // Must match the two branches in getItem and instantiateItem.
        return 2;
    }

    /** Keeps the fragment the pager really shows, whether new or restored by the FragmentManager. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation, super may return a fragment the FragmentManager restored without
        // calling getItem, so the references are taken here, not in getItem.
        Object fragment = super.instantiateItem(container, position);
        if (position == 0) {
            mShareFriend = (ShareFriend) fragment;
        } else {
            mSharedFriends = (SharedFriends) fragment;
        }
        return fragment;
    }

    /** Reloads the list of the given page, if that page has been created. */
    public void update(int page) {
        if (page == 0) {
            // Null until the pager has instantiated that page.
            if (mShareFriend != null) {
                mShareFriend.update();
            }
        } else if (mSharedFriends != null) {
            mSharedFriends.update();
        }
    }
}
