/*
 * Shows the signed-in user's totals month by month in a list. onFindViews first sets up the
 * RecyclerView, then builds an adapter over the shared datalist, then sends one GET to
 * "/user/total/month" for the stored user id. On success the list contents are replaced in place
 * and the adapter is told to redraw. An empty layout is registered on the list for when it has no
 * rows.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.QuickAdapter;
import com.weltenia.smarthome.entity.HistoryRecord;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DividerItemDecoration;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity {
    private EmptyRecyclerView mHistory_recy;
    private QuickAdapter<HistoryRecord.RecordItem>mAdapter;
    /**
     * Handed to the adapter by reference and only ever cleared and refilled, never reassigned, so
     * the adapter keeps reading the same list.
     */
    private List<HistoryRecord.RecordItem>datalist=new ArrayList<>();


    /**
     * Sent as "start" and "count"; nothing here changes them, so every load asks for start 1 and
     * count 10.
     */
    private int current=1;
    private int count=10;


    public static void start(Context context){
        Intent intent=new Intent(context,HistoryRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_histoy_record);
        ActionBar actionBar= (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.history_recode);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        // Order matters: setUpAdapter calls setAdapter on the view found in setUpRecyView, and
        // setUpData's callback uses mAdapter, so swapping these calls would hit a null field.
        setUpRecyView();
        setUpAdapter();
        setUpData();


    }

    private void setUpAdapter() {
        mAdapter=new QuickAdapter<HistoryRecord.RecordItem>(datalist) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_history_record;
            }

            @Override
            public void convert(VH holder, HistoryRecord.RecordItem data, int position) {
                holder.setText(R.id.month,data.getMonth());
                // Fills the record_item format string with three values in this order: count time,
                // count energy and sum charge.
                holder.setText(R.id.power_total,getString(R.string.record_item,data.getCountTime(),data.getCountEnergy(),data.getSumCharge()));

            }

        };

        mHistory_recy.setAdapter(mAdapter);


    }

    private void setUpRecyView() {
        mHistory_recy= (EmptyRecyclerView) findViewById(R.id.history_record);
        View empty_layout=findViewById(R.id.empty_layer);
        mHistory_recy.setEmptyView(empty_layout);

        mHistory_recy.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        mHistory_recy.setLayoutManager(layoutManager);


    }

    //显示历史记录
    private void setUpData() {
        // An absent "userid" preference is sent as an empty string.
        String userid=GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        Rest rest=new Rest("/user/total/month");
        rest.addParam("userid",userid);
        rest.addParam("start",current);
        rest.addParam("count",count);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                String data=rawJsonObj.getJSONObject("data").toString();
                HistoryRecord records=JsonUtil.jsonStringToObject(data, HistoryRecord.class);
                List<HistoryRecord.RecordItem>list=records.getDataList();
                // Clearing before adding means a reload replaces the rows instead of appending to
                // them; a null data list from the server leaves the list empty.
                datalist.clear();
                if (list != null) {
                    datalist.addAll(list);
                }
                mAdapter.notifyDataSetChanged();

            }

            // Failures and errors leave the current rows untouched.
            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }
}
