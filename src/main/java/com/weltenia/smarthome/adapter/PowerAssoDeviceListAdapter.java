/*
 * Lists SmartDevice entries, each with a name and an icon showing whether its power is controlled,
 * a value stored as a two-character string. Tapping the icon flips that string on the device, then
 * commits through the first PowerDistributer in the device's MultiSmartDevice group, redraws the
 * list and asks the hosting PowerDeviceListActivity to refresh its text views. The adapter's
 * Context must be that activity for the tap to complete.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.PowerDeviceListActivity;

import java.util.List;

public class PowerAssoDeviceListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<SmartDevice> mDataList;
    protected LayoutInflater mInflater;


    /**
     * Leaves every field null, so the adapter can only be used after the two-argument constructor.
     */
    public PowerAssoDeviceListAdapter() {
    }

    public PowerAssoDeviceListAdapter(Context context, List<SmartDevice> dataList) {
        super();
        this.mContext = context;
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SmartDevice item = mDataList.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_asso_device_item, parent, false);
            holder = new Holder();

            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        String name = item.getDeviceEntity().getEquipmentname();
        // An empty or null name shows the thermostat label instead.
        holder.nameTv.setText(TextUtils.isEmpty(name) ? mContext.getString(R.string.thermostat) : name);

        String powerControlled = item.getPowerControlled();
        // Logs the slave id and the current value at error level for each drawn row.
        Log4j.e(item.getDeviceEntity().getSlaveid() + "  " + powerControlled);
        // Null, a length other than 2, or "FF" shows off; any other two-character value, such as
        // "00", shows on.
        if (powerControlled == null || powerControlled.length() != 2) {
            holder.checkView.setImageResource(R.mipmap.switch_off);
        } else if (powerControlled.equals("FF"))
            holder.checkView.setImageResource(R.mipmap.switch_off);
        else
            holder.checkView.setImageResource(R.mipmap.switch_on);
        holder.checkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Null or "FF" becomes "00" and anything else becomes "FF"; a three-character
                // value such as "ABC" is drawn off, and one tap sets "FF", which is still drawn
                // off.
                String powerControlled = "00";
                if (item.getPowerControlled() == null)
                    powerControlled = "00";
                else if (item.getPowerControlled().equals("FF"))
                    powerControlled = "00";
                else
                    powerControlled = "FF";
                // The new value stays on the device even when there is no group and nothing is
                // committed.
                item.setPowerControlled(powerControlled);
                MultiSmartDevice mds = item.getMultiSmartDevice();
                if (mds == null)
                    return;
                // Only the first PowerDistributer commits, and the list is redrawn only then; a
                // group without one leaves the screen unchanged.
                for (SmartDevice sd : mds.getSmartDevices()) {
                    if (sd instanceof PowerDistributer) {
                        sd.commit(null);
                        notifyDataSetChanged();
                        // The cast requires the adapter's Context to be a PowerDeviceListActivity.
                        PowerDeviceListActivity activity = (PowerDeviceListActivity) mContext;
                        activity.setTextViews();
                        break;
                    }
                }
            }

        });
        return convertView;
    }

    class Holder {
        TextView nameTv;
        ImageView checkView;
    }

}
