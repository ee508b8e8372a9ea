/*
 * Runs TV remote pairing for the device handle passed in the intent. onInit starts pairing on the
 * TV device id, and callback then drives the process: it shows progress, prompts for each
 * recommended key, and continues with ehacPairNext until pairing succeeds or fails. On success the
 * screen finishes. onStop stops pairing whenever the screen stops, and onDestroy drops the event
 * handler. When no EhAirplugKit is available, the screen toasts and finishes before registering
 * anything.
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

public class TvMatchActivity extends BaseActivity implements WukitEventHandler {

    private EhAirplugKit acKit;
    private ClibEhAirplugInfo ehwkInfo;
    private int handle;
    private ActionBar mActionBar;
    /**
     * True while the percentage dialog opened by event 302 is showing, which keeps later progress
     * events from opening it again.
     */
    private boolean showProgress = false;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_cloud_match);
        handle = this.getIntent().getIntExtra("handle", 0);
        if (GlobalApplication.getKit() instanceof EhAirplugKit) {
            acKit = (EhAirplugKit) GlobalApplication.getKit();
            ehwkInfo = acKit.ehacGetInfo(handle);
        }
        // acKit stays null when the kit is not an EhAirplugKit. Returning early also skips event
        // registration and ehacStartPair, and onStop checks for the same null.
        if (acKit == null) {
            toast(getString(R.string.no_device));
            finish();
            return;
        }
        // device event range and SDK event range
        acKit.registerEvent(300, 399, handle, this);
        acKit.registerEvent(0, 99, handle, this);
        // Pairing starts as soon as the screen initialises. Its last argument is 120, the same
        // value that every ehacPairNext call passes.
        acKit.ehacStartPair(handle, ehwkInfo.priv_rc.tv_info.d_id, 120);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.cloud_learn_tv);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    /**
     * Runs whenever the screen stops, not only on finish, so leaving the screen stops pairing.
     * Only the 300 to 399 range is unregistered here; onDestroy removes the rest.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (acKit == null) {
            return;
        }
        GlobalApplication.getKit().unRegisterEvent(300, 399, handle, this);
        acKit.ehacStopPair(handle, ehwkInfo.priv_rc.tv_info.d_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalApplication.getKit().unRegisterEvent(this);
    }

    @Override
    public void callback(int wukitEvent, int obj_handle, int err_no) {
        switch (wukitEvent) {
            // pairing progress, err_no carries the percentage
            case 302:
                // Example: a first 302 event with err_no 40 opens the dialog with done_percent,
                // then "40%", and sets the flag. A later 70 changes nothing, because the flag is
                // already set, so the text stays at 40. A 100 hides the dialog and clears the
                // flag.
                if (!showProgress && err_no != 100) {
                    showProgress = true;
                    showProgressDialog("", getString(R.string.done_percent) + err_no + "%");
                } else if (err_no == 100) {
                    showProgress = false;
                    hideProgressDialog();
                }
                break;
            // Success toasts and closes the screen, which in turn reaches onStop. Failure (305)
            // closes the progress dialog, toasts and leaves the screen open.
            case 303:
                toast(getString(R.string.match_success));
                finish();
                break;
            case 305:
                showProgress = false;
                hideProgressDialog();
                toast(getString(R.string.match_fail));
                break;
            // device asks for the next key to be pressed
            case 307:
                // recommon_key_id serves two purposes: it is an ordinal into TV_KEY_ID for the key
                // name in the prompt, and, cast to short, it is the key for the next pairing step.
                // It must lie within the enum's range, or values()[...] throws.
                ClibRcPairStat stat = acKit.ehacGetPairStat(handle);
                String nextKeyName = ClibEhAirplugInfo.TV_KEY_ID.values()[stat.recommon_key_id].toString();
                Toast.makeText(TvMatchActivity.this, getString(R.string.press_next_keyboard, nextKeyName), Toast.LENGTH_LONG).show();
                acKit.ehacPairNext(handle, ehwkInfo.priv_rc.tv_info.d_id, (short) stat.recommon_key_id, 120);
                break;
            case 308:
                Toast.makeText(TvMatchActivity.this, R.string.pls_press_key_to_learn, Toast.LENGTH_LONG).show();
                break;
            case 309:
                Toast.makeText(TvMatchActivity.this, R.string.learning, Toast.LENGTH_LONG).show();
                break;
            case 310:
                Toast.makeText(TvMatchActivity.this, R.string.match_key_timeout, Toast.LENGTH_LONG).show();
                break;
            case 311:
                Toast.makeText(TvMatchActivity.this, R.string.learn_success, Toast.LENGTH_LONG).show();
                break;
            case 402:
                Toast.makeText(TvMatchActivity.this, R.string.learn_fail, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
