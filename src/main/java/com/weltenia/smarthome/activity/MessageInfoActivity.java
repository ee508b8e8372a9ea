/*
 * Shows one message passed in as a parcelable, marks it read on the server, and lets the user
 * agree to or refuse device-binding requests. onFindViews fills the header from the extras through
 * onInitData. updateData then sends the read request and uses the returned message type and
 * confirm state to decide whether the equipment list and the agree/refuse buttons stay visible.
 * Agreeing or refusing posts to the server and, on success, publishes a MessageEvent carrying the
 * list position and the outcome.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.adapter.MessageInfoBindAdapter;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.entity.MessageInfo_toBind;
import com.weltenia.smarthome.eventbus.MessageEvent;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//消息详情
public class MessageInfoActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar mActionBar;

    private TextView mTitle;
    private TextView mTime;
    private ListView mList;
    private ImageView mAvatarIv;
    private TextView mContent;
    private Button mRefuse, mAgree;//拒绝或允许
    private LinearLayout mButtonGroup;//处理绑定设备请求的按钮组
    private TextView mTip;//提示

    private MessageInfo.DataBean.DataListBean mMessage;
    /**
     * The list position from the extras, 0 when absent, echoed back in each MessageEvent.
     */
    private int mPosition;
    /**
     * Set in updateData from mMessage; refuse and bindDevice both send it, so they rely on
     * updateData having run.
     */
    private int mMessageId; //消息ID

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_messageinfo);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle(R.string.message_system);

        mTitle = (TextView) findViewById(R.id.message_title);
        mTime = (TextView) findViewById(R.id.message_time);
        mContent = (TextView) findViewById(R.id.message_content);
        mList = (ListView) findViewById(R.id.listunbind);
        mButtonGroup = (LinearLayout) findViewById(R.id.buttonGroup);
        mRefuse = (Button) findViewById(R.id.refuse);
        mAgree = (Button) findViewById(R.id.agree);
        mTip = (TextView) findViewById(R.id.tip);
        mRefuse.setOnClickListener(this);
        mAgree.setOnClickListener(this);
        mAvatarIv = (ImageView) findViewById(R.id.img);
        //数据初始化
        onInitData();
        // updateData must follow onInitData because it reads mMessage, which onInitData assigns
        // from the extras.
        updateData();

    }

    private void updateData() {
        final String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        //设置已读状态
        mMessageId = mMessage.getMessageId();
        // The read status is set on the local copy at once, before the server call returns.
        mMessage.setStatus(1);
        // The message id is part of the path, e.g. id 42 gives "message/42/".
        Rest rest = new Rest("message/" + mMessageId + "/");
        rest.addParam("userId",userid);
        rest.addParam("readStatus", 1);
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Log4j.i(getString(R.string.set_read_success));
                // messageType and confirm are read from the server's response, not from the
                // extras, so the buttons reflect the server's current state.
                JSONObject object = rawJsonObj.getJSONObject("data");
                //获取消息对应的处理action
                int messageType = object.getInt("messageType");
                int confirm = object.getInt("confirm");
                // Types 5, 6 and 7 keep the list area and buttons; every other type hides both.
                if (messageType == 5 ||messageType == 6||messageType == 7)//换绑消息
                {
                    long now = System.currentTimeMillis();
                    long old = mMessage.getCreateTime();
                    // Whole minutes since creation, by integer division. For example, 21.5 minutes
                    // is 1,290,000 ms / 60,000 = 21, which passes the 20-minute check below, while
                    // 20 minutes 59 seconds gives 20 and does not.
                    long lostTime = (now - old) / (1000 * 60);//过去的时间,分钟为单位
                    // Confirm 1 and 2 hide the buttons and show the agreed or refused tip,
                    // whatever the type; the timeout applies only to an unanswered (0) type 5.
                    if (confirm == 1)//已同意
                    {
                        mButtonGroup.setVisibility(View.GONE);
                        mTip.setText(R.string.message_agreed);
                    }
                    else if (confirm == 2) //已拒绝
                    {
                        mButtonGroup.setVisibility(View.GONE);
                        mTip.setText(R.string.message_refused);
                    }
                    //如果超过了20分钟,或者已经同意或拒绝,不可以再对绑定请求进行操作
                    else if (confirm == 0 &&messageType == 5) {
                        if (lostTime > 20) {
                            mButtonGroup.setVisibility(View.GONE);
                            mTip.setText("已超时20分钟，此请求已失效");
                        }
                    }
                    //请求绑定设备
                    if(messageType == 5 || messageType == 7){
                        // For types 5 and 7 the equipment list is filled from the locally held
                        // messageData, not from the server response; type 6 leaves the list
                        // without an adapter.
                        Gson gson = new Gson();
                        String data = mMessage.getMessageData();
                        MessageInfo_toBind message = gson.fromJson(data, MessageInfo_toBind.class);
                        List<MessageInfo_toBind.EquipmentsBean> list = message.getEquipments();
                        MessageInfoBindAdapter adapter = new MessageInfoBindAdapter(list, MessageInfoActivity.this);
                        mList.setAdapter(adapter);
                    }

                } else {
                    mList.setVisibility(View.GONE);
                    mButtonGroup.setVisibility(View.GONE);

                }

            }

            // Failure and error leave the views as onInitData left them.
            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
            }

            @Override
            public void onError() {
            }
        });

    }

    private void onInitData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when no extras were given, so this screen must be started with a
        // bundle holding "message".
        mMessage = bundle.getParcelable("message");
        mPosition = bundle.getInt("position");
        mTitle.setText(mMessage.getMessageTypeName());
        mTime.setText(TimeUtils.getTime(mMessage.getCreateTime(), TimeUtils.DATE_FORMAT_DATE));
        mContent.setText(mMessage.getContent());
        int messageType = mMessage.getMessageType();
        String data = mMessage.getMessageData();
        try {
            // getString throws when a key is missing. So if any of picUrl, nickName or friendName
            // is absent, both the title override and the avatar load are skipped; the title, time
            // and content set above remain.
            JSONObject obj = new JSONObject(data);
            String url = obj.getString("picUrl");
            String nick = obj.getString("nickName");
            String friendName = obj.getString("friendName");
            if(messageType == 6){
                // For type 6 the title becomes the nickname, or the friend name when the nickname
                // is empty.
                mTitle.setText(nick.isEmpty()?friendName:nick);
            }
            if (url!=null&&!url.isEmpty()) {
                Picasso.with(this).load(url).into(mAvatarIv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse:
                //用户不同意绑定
                refuse();
                break;
            case R.id.agree:
                //用户同意绑定
                showProgressDialog();
                bindDevice();
                break;
        }
    }

    //拒绝绑定的请求
    private void refuse() {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        Rest rest = new Rest("message/refuse");
        rest.addParam("userId", userid);
        rest.addParam("messageId", mMessageId);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // Event code 0 marks a refusal at mPosition; bindDevice posts 1 for agreement.
                MessageEvent event_refuse = new MessageEvent(mPosition, 0);
                EventBus.getDefault().post(event_refuse);
                // The buttons are hidden only after the server confirms; on failure or error they
                // stay visible and only a toast is shown.
                mButtonGroup.setVisibility(View.GONE);
                mTip.setText(R.string.message_refused);
                toast(getString(R.string.action_success));
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                toast(msg);
            }

            @Override
            public void onError() {
                toast(getString(R.string.network_error_fail));
            }
        });
    }

    //接受申请后对应的接口
    private void bindDevice() {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        Rest rest = new Rest("message/confirm");
        rest.addParam("userId", userid);
        rest.addParam("messageId", mMessageId);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // Each of the three callbacks closes the dialog opened in onClick.
                hideProgressDialog();
                MessageEvent event_agree = new MessageEvent(mPosition, 1);
                EventBus.getDefault().post(event_agree);
                mButtonGroup.setVisibility(View.GONE);
                mTip.setText(R.string.message_agreed);
                toast(getString(R.string.action_success));
                // Beyond the steps refuse takes, success here also sends the new-device broadcast
                // defined in Constants.
                sendBroadcast(new Intent(Constants.BROADCAST_NEW_DEVICE_ADDED));
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                hideProgressDialog();
                toast(msg);
            }

            @Override
            public void onError() {
                hideProgressDialog();
                toast(getString(R.string.network_error_fail));
            }
        });
    }
}
