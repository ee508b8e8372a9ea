package com.weltenia.smarthome.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltenia.smarthome.ui.fragment.MessageFragment;

/**
 * The two pages of MessageCenterActivity: notices (MSG_NOTICE) and requests (MSG_REQUEST), each a
 * MessageFragment whose "type" argument is the page index.
 */
public class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

    public MessageFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The page index doubles as the message type, so the page order must match the type codes
        // MessageFragment reads from "type".
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per message type; a new type needs a page here and a matching code.
        return 2;
    }
}
