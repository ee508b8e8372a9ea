/*
 * Signs a user in by posting the username and an MD5 hash of the password. It then stores the
 * returned user in the application and in preferences, and moves on to either the address setup
 * step or the main menu. The login button and a "com.weltenia.login" broadcast carrying a mobile
 * number and password both start this same login path. The action bar's submit view and the
 * forgot-password link both open the registration screen, the link with a "forget" flag set.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.ICommonReceiver;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ICommonReceiver {
    private EditText mUserTv, mPwdTv;
    private Button mLoginBtn;
    private ActionBar mActionBar;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_login);
        // Registering the action at init lets any matching broadcast received afterwards trigger
        // login through onReceive.
        registerCommonReceiverAction("com.weltenia.login");
        registerCommonReceiver(this);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        //主窗体
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.login);

        ImageView backView = mActionBar.getBackView();
        // The back arrow is hidden only when no user is logged in yet.
        if (GlobalApplication.getInstance().getLoginUser() == null) {
            backView.setVisibility(View.GONE);
        }
        mActionBar.getSumbitView().setText(R.string.register);
        mActionBar.getSumbitView().setOnClickListener(this);

        //登陆
        mUserTv = (EditText) findViewById(R.id.username);
        mPwdTv = (EditText) findViewById(R.id.password);
        mLoginBtn = (Button) findViewById(R.id.login);
        mLoginBtn.setOnClickListener(this);
        //忘记密码
        findViewById(R.id.forgetPassword).setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                String username = mUserTv.getText().toString();
                String pwd = mPwdTv.getText().toString();
                // Every callback of login closes this dialog, including the path where onSuccess
                // hits a JSON parse error.
                showProgressDialog("", getString(R.string.submiting));
                UmengUtil.Event(this, UmengUtil.UmengEventId.EventLogin, new HashMap<>());
                login(username, pwd);
                break;
            case R.id.forgetPassword:
                Bundle bundle=new Bundle();
                bundle.putBoolean("forget",true);
                launch(this,RegesterActivity.class,bundle);
                break;
            case R.id.submit_action:
                launch(this, RegesterActivity.class, null);
                break;
        }
    }


    public void login(final String username, final String pwd) {
        //登陆请求
        Rest rest = new Rest("user/login");
        rest.addParam("username", username);
        // The password is hashed here, so callers pass plain text; the same hash is saved to
        // preferences on success.
        rest.addParam("password", Md5Util.MD5Encode(pwd));
        rest.addParam("customercode", getString(R.string.customerid));
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                //直接从  json 转换到 实体类
                try {
                    JSONObject userObj=rawJsonObj.getJSONObject("data");
                    User user=new Gson().fromJson(userObj.toString(),User.class);
                    // Saved state: the User object in the application, plus username, user id and
                    // password hash in preferences; the history and message screens read "userid"
                    // back from these preferences.
                    GlobalApplication.getInstance().setUser(user);
                    GlobalApplication.getInstance().PREF_MANAGER.putString("username", user.getUsername());//保存用户名
                    GlobalApplication.getInstance().PREF_MANAGER.putString("userid", user.getUserid());
                    GlobalApplication.getInstance().PREF_MANAGER.putString("password",Md5Util.MD5Encode(pwd));//保存密码的MD5，与登录所发相同
                    saveAccount(user.getUsername(),Md5Util.MD5Encode(pwd));
                    //如果省市区为空则进行省市区的配置
                    if (TextUtils.isEmpty(user.getArea1())) {
                        // An empty first-level area field sends the user to RegisterStep2Activity
                        // to complete it. Either way this screen then finishes, so pressing back
                        // does not return to login.
                        launch(LoginActivity.this, RegisterStep2Activity.class, null);
                        LoginActivity.this.finish();
                    } else {
                        launch(LoginActivity.this, SlideMenuActivity.class, null);
                        LoginActivity.this.finish();
                    }

                } catch (JSONException e) {
                    // If "data" is missing, the exception is only printed: no screen opens, and
                    // the user stays here with the dialog closed.
                    e.printStackTrace();
                }
                //关闭对话框
                hideProgressDialog();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                toast(msg);
                hideProgressDialog();
            }

            @Override
            public void onError() {
                Log4j.i("onError");
                toast(getString(R.string.login_fail));
                hideProgressDialog();
            }
        });

    }
//保存用户信息
    protected void saveAccount(String name,String password) {
        //逐个查询已保存的账号
        Map<String, String> items = (Map<String, String>) GlobalApplication.getInstance().PREF_MANAGER.getAll();
        // Scans every preference key for "account" plus the name (e.g. name u1 gives key
        // "accountu1"). The entry is written only when that key is absent, so an existing entry
        // keeps the hash from its first save.
        Iterator iterator = items.keySet().iterator();
        boolean userSavedAlready = false;
        String key ="account" + name;
        while (iterator.hasNext()){
            String savedKey = iterator.next().toString();
            if (savedKey.equals(key)) {
                userSavedAlready = true;
            }
        }
        if (!userSavedAlready) {
            GlobalApplication.getInstance().PREF_MANAGER.putString(key, password);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.weltenia.login")) {
            // Both extras go straight to login, which hashes the password before sending.
            String mobile = intent.getStringExtra("mobile");
            String password = intent.getStringExtra("password");
            // This path bypasses onClick, so it opens its own progress dialog, titled with the
            // login string.
            showProgressDialog("", getString(R.string.login));
            login(mobile, password);
        }
    }
}
