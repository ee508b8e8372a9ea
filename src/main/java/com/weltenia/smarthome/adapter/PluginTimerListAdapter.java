/*
 * Backs a list view with ClibBaseTimer entries held in a list the adapter creates itself; count
 * and items come straight from that list, and each item id is 0.
 */
package com.weltenia.smarthome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixnezo.wukit.clibinterface.ClibBaseTimer;

import java.util.ArrayList;
import java.util.List;

public class PluginTimerListAdapter extends BaseAdapter {

    /**
     * Created empty with the adapter, so getCount returns 0 until entries are added.
     */
    private List<ClibBaseTimer> mTimerList = new ArrayList<ClibBaseTimer>();

    @Override
    public int getCount() {
        return mTimerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTimerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClibBaseTimer baseTimer=mTimerList.get(position);
        boolean onoff=baseTimer.onoff;
        return null;
    }

}
