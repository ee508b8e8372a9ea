/*
 * Runs remote-control pairing for the set-top box of the device named by the "handle" extra, as
 * launched from StbControllerActivity. onInit registers for kit events and starts pairing right
 * away. callback then follows the session: it shows progress, and on 307 it reads the recommended
 * next key, names it in a toast and asks the kit to continue with that key. Event 303 ends the
 * activity on success. onStop stops pairing and drops the 300-399 registration.
 */
package com.weltenia.smarthome.activity;

import android.widget.Toast;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * <strong>功能描述:Match activity</strong>
 */
public class StbMatchActivity extends BaseActivity implements WukitEventHandler {
    private EhAirplugKit acKit;
    private ClibEhAirplugInfo ehwkInfo;
    private int handle;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_cloud_match);
        handle = getIntent().getIntExtra("handle", 0);
        if (GlobalApplication.getKit() instanceof EhAirplugKit) {
            acKit = (EhAirplugKit) GlobalApplication.getKit();
            ehwkInfo = acKit.ehacGetInfo(handle);
        }
        // Without an EhAirplugKit there is nothing to pair with, so the activity closes before any
        // registration or pair call, and the return keeps ehwkInfo from being read.
        if (acKit == null) {
            toast(getString(R.string.no_device));
            finish();
            return;
        }

        acKit.registerEvent(300, 399, handle, this);
        acKit.registerEvent(0, 99, handle, this);
        // Pairing starts as soon as the screen is created, and its progress arrives as event 302
        // in callback.
        acKit.ehacStartPair(handle, ehwkInfo.priv_rc.stb_info.d_id, 120);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.cloud_learn_stb);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters only the 300-399 range; the 0-99 registration made in onInit is undone in
        // onDestroy.
        GlobalApplication.getKit().unRegisterEvent(300, 399, handle, this);
        // acKit is null when onInit ended early with no kit, and then no pair was started.
        if (acKit != null) {
            acKit.ehacStopPair(handle, ehwkInfo.priv_rc.stb_info.d_id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalApplication.getKit().unRegisterEvent(this);
    }

    private ActionBar mActionBar;

    @Override
    public void callback(int wukitEvent, int obj_handle, int err_no) {
        switch (wukitEvent) {
            // pair progress
            case 302:
                // err_no carries a percentage here. Example: the first 302 with 40 shows "40%" and
                // sets showProgress. A later 70 matches neither branch, so the text stays at 40%,
                // and 100 hides the dialog.
                if (!showProgress && err_no != 100) {
                    showProgress = true;
                    showProgressDialog("", getString(R.string.done_percent) + "" + err_no + "%");
                } else if (err_no == 100) {
                    showProgress = false;
                    hideProgressDialog();
                }
                break;
            case 303:
                toast(getString(R.string.match_success));
                finish();
                break;
            case 305:
                showProgress = false;
                hideProgressDialog();
                toast(getString(R.string.match_fail));
                break;

            // pair info
            case 307:
                // recommon_key_id must be a valid STB_KEY_ID ordinal, or values()[...] throws. The
                // same id names the key in the toast and is sent back, narrowed to short, to
                // continue pairing.
                ClibRcPairStat stat = acKit.ehacGetPairStat(handle);
                String nextKeyName = ClibEhAirplugInfo.STB_KEY_ID.values()[stat.recommon_key_id].toString();
                Toast.makeText(this, getString(R.string.press_next_keyboard, nextKeyName), Toast.LENGTH_LONG).show();
                acKit.ehacPairNext(handle, ehwkInfo.priv_rc.stb_info.d_id, (short) stat.recommon_key_id, 120);
                break;

            case 308:
                Toast.makeText(this, R.string.pls_press_key_to_learn, Toast.LENGTH_LONG).show();
                break;
            case 309:
                Toast.makeText(this, R.string.learning, Toast.LENGTH_LONG).show();
                break;
            case 310:
                Toast.makeText(this, R.string.match_key_timeout, Toast.LENGTH_LONG).show();
                break;
            case 311:
                Toast.makeText(this, R.string.learn_success, Toast.LENGTH_LONG).show();
                break;
            case 402:
                Toast.makeText(this, R.string.learn_fail, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * True while the progress dialog from event 302 is up. It is cleared by a 302 carrying 100 and
     * by 305.
     */
    private boolean showProgress;
}
