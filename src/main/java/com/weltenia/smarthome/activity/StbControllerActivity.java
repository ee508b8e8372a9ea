/*
 * Shows a set-top-box remote for the device named by the "handle" intent extra and turns button
 * taps into key commands sent through the kit. onInit resolves the kit and device info and
 * registers this activity for kit events. onFindViews wires each key view to onClick and
 * onLongClick, which map the view id to a fixed keyIds index and pass that ordinal, as a short, to
 * onKey or onKeyLongClick. A tap sends the key at once and vibrates, while a long press offers key
 * learning and opens a progress dialog that callback closes later. The action bar's submit view
 * opens StbMatchActivity with the same handle.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * <strong>功能描述:STB控制界面</strong>
 */
public class StbControllerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, WukitEventHandler {
    /**
     * Assigned only in onInit, after the application kit passes the instanceof check. Key
     * commands, learn requests and the event registrations all go through it, while onDestroy
     * unregisters through GlobalApplication.getKit() instead.
     */
    private EhAirplugKit acKit;
    /**
     * Device info fetched once in onInit for handle and never reassigned in this class. Its
     * priv_rc.stb_info.d_id is sent with every key command and learn request.
     */
    private ClibEhAirplugInfo ehwkInfo;
    /**
     * Device handle taken from the "handle" extra, 0 when absent. It is passed to each kit call
     * made with a handle and is forwarded unchanged to StbMatchActivity.
     */
    private int handle;
    /**
     * Used only by onKey, which vibrates for 100 ms after each key it sends.
     */
    Vibrator vibrator;
    /**
     * STB_KEY_ID ordinals addressed purely by position: onClick and onLongClick use fixed indexes,
     * for example R.id.zero uses index 3 (NUM_0) and R.id.five uses index 8 (NUM_5). Inserting,
     * removing or reordering an entry shifts the key sent by every button after it, so the two
     * switches must be kept in step with this order.
     */
    private int[] keyIds = {
        ClibEhAirplugInfo.STB_KEY_ID.MUTE.ordinal(), 
        ClibEhAirplugInfo.STB_KEY_ID.MUTE.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.ONOFF.ordinal(), 
        ClibEhAirplugInfo.STB_KEY_ID.NUM_0.ordinal(), 
        ClibEhAirplugInfo.STB_KEY_ID.NUM_1.ordinal(), 
        ClibEhAirplugInfo.STB_KEY_ID.NUM_2.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.NUM_3.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.NUM_4.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.NUM_5.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.NUM_6.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.NUM_7.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.NUM_8.ordinal(), 
        ClibEhAirplugInfo.STB_KEY_ID.NUM_9.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.VOL_DOWN.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.VOL_UP.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.CH_DOWN.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.CH_UP.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.MENU.ordinal(), 
        ClibEhAirplugInfo.STB_KEY_ID.HOME.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.EXIT.ordinal(), 
        ClibEhAirplugInfo.STB_KEY_ID.RETURN.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.LEFT.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.RIGHT.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.UP.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.DOWN.ordinal(),
        ClibEhAirplugInfo.STB_KEY_ID.OK.ordinal()
    };

    /**
     * Must run before any key can be pressed, because onKey and onKeyLongClick read acKit, handle
     * and ehwkInfo, and all three are set only here.
     */
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_stb_controller);
        // The fallback 0 applies when the launching intent carries no "handle" extra;
        // StbControllerActivity itself sends this key when opening StbMatchActivity.
        handle = getIntent().getIntExtra("handle", 0);
        if (GlobalApplication.getKit() instanceof AirplugKit) {
            acKit = (EhAirplugKit) GlobalApplication.getKit();
            ehwkInfo = acKit.ehacGetInfo(handle);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Three event ranges are registered for this handle, 300-399, 0-99 and 400-499;
        // callback() reacts only to codes in the first range plus 402.
        acKit.registerEvent(300, 399, handle, this);
        acKit.registerEvent(0, 99, handle, this);
        acKit.registerEvent(400, 499, handle, this);
    }

    /**
     * Looks up every control in activity_stb_controller and makes this activity the click listener
     * of each key view and of the action bar's submit view, which is relabelled with
     * R.string.match.
     */
    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(getString(R.string.stb));
        mActionBar.getSumbitView().setText(R.string.match);
        mActionBar.getSumbitView().setOnClickListener(this);

        // frame1 and frame2 hold two panels of keys, and the down and up views switch between them
        // in onInitViews. These four get no listener from this activity.
        mDownView = findViewById(R.id.down);
        mUpView = findViewById(R.id.up);
        mFrameView1 = findViewById(R.id.frame1);
        mFrameView2 = findViewById(R.id.frame2);

        mSilentView = findViewById(R.id.gw_mute);
        mAvTvView = findViewById(R.id.gw_circle_tv);
        mToggleView = findViewById(R.id.gw_open);

        mChannel0View = findViewById(R.id.zero);
        mChannel1View = findViewById(R.id.one);
        mChannel2View = findViewById(R.id.two);
        mChannel3View = findViewById(R.id.three);
        mChannel4View = findViewById(R.id.four);
        mChannel5View = findViewById(R.id.five);
        mChannel6View = findViewById(R.id.six);
        mChannel7View = findViewById(R.id.seven);
        mChannel8View = findViewById(R.id.eight);
        mChannel9View = findViewById(R.id.nine);

        mChannelAddView = findViewById(R.id.increase_pro);
        mChannelReduceView = findViewById(R.id.decrease_pro);
        mVolAddView = findViewById(R.id.increase);
        mVolReduceView = findViewById(R.id.decrease);

        mMenuView = findViewById(R.id.menu);
        mHomepageView = findViewById(R.id.homepage);
        mExitView = findViewById(R.id.exit);
        mBackView = findViewById(R.id.back);

        mLeftView = findViewById(R.id.left);
        mRightView = findViewById(R.id.right);
        mTopView = findViewById(R.id.top);
        mBottomView = findViewById(R.id.bottom);

        mFinishView = findViewById(R.id.finish);

        // The add view gets this listener but is hidden with GONE straight after, and
        // bindLongClickListener leaves it out.
        mAddCustomKeyView = findViewById(R.id.add);

        mSilentView.setOnClickListener(this);
        mAvTvView.setOnClickListener(this);
        mToggleView.setOnClickListener(this);

        mChannel0View.setOnClickListener(this);
        mChannel1View.setOnClickListener(this);
        mChannel2View.setOnClickListener(this);
        mChannel3View.setOnClickListener(this);
        mChannel4View.setOnClickListener(this);
        mChannel5View.setOnClickListener(this);
        mChannel6View.setOnClickListener(this);

        mChannel7View.setOnClickListener(this);
        mChannel8View.setOnClickListener(this);
        mChannel9View.setOnClickListener(this);

        mChannelAddView.setOnClickListener(this);
        mChannelReduceView.setOnClickListener(this);
        mVolAddView.setOnClickListener(this);
        mVolReduceView.setOnClickListener(this);

        mMenuView.setOnClickListener(this);
        mHomepageView.setOnClickListener(this);
        mExitView.setOnClickListener(this);
        mBackView.setOnClickListener(this);

        mLeftView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mTopView.setOnClickListener(this);
        mBottomView.setOnClickListener(this);

        mFinishView.setOnClickListener(this);

        mAddCustomKeyView.setOnClickListener(this);
        mAddCustomKeyView.setVisibility(View.GONE);

        // A long press goes to onLongClick, which offers key learning for that button instead of
        // sending the key.
        bindLongClickListener();

    }

    /**
     * Registers the same key views that onFindViews registers for taps. The action bar, the two
     * panel-switch views and the add view get no long-press listener.
     */
    protected void bindLongClickListener() {
        mSilentView.setOnLongClickListener(this);
        mAvTvView.setOnLongClickListener(this);
        mToggleView.setOnLongClickListener(this);

        mChannel0View.setOnLongClickListener(this);
        mChannel1View.setOnLongClickListener(this);
        mChannel2View.setOnLongClickListener(this);
        mChannel3View.setOnLongClickListener(this);
        mChannel4View.setOnLongClickListener(this);
        mChannel5View.setOnLongClickListener(this);
        mChannel6View.setOnLongClickListener(this);

        mChannel7View.setOnLongClickListener(this);
        mChannel8View.setOnLongClickListener(this);
        mChannel9View.setOnLongClickListener(this);

        mChannelAddView.setOnLongClickListener(this);
        mChannelReduceView.setOnLongClickListener(this);
        mVolAddView.setOnLongClickListener(this);
        mVolReduceView.setOnLongClickListener(this);

        mMenuView.setOnLongClickListener(this);
        mHomepageView.setOnLongClickListener(this);
        mExitView.setOnLongClickListener(this);
        mBackView.setOnLongClickListener(this);

        mLeftView.setOnLongClickListener(this);
        mRightView.setOnLongClickListener(this);
        mTopView.setOnLongClickListener(this);
        mBottomView.setOnLongClickListener(this);

        mFinishView.setOnLongClickListener(this);
    }

    /**
     * Makes the down and up views swap which key panel is visible, so one of frame1 and frame2 is
     * shown at a time. It uses views assigned in onFindViews, so those must already be found.
     */
    @Override
    protected void onInitViews() {
        super.onInitViews();
        mDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFrameView1.setVisibility(View.GONE);
                mFrameView2.setVisibility(View.VISIBLE);
            }
        });
        mUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFrameView2.setVisibility(View.GONE);
                mFrameView1.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this handler through the application kit rather than acKit.
        GlobalApplication.getKit().unRegisterEvent(this);
    }

    /**
     * Sends one key press: the kit receives the handle, the set-top box's d_id from ehwkInfo and
     * the key ordinal, and the phone then vibrates for 100 ms. Every tap case in onClick except
     * submit_action ends here.
     */
    private void onKey(short keyId) {
        acKit.ehacCtrlKey(handle, ehwkInfo.priv_rc.stb_info.d_id, keyId);
        vibrator.vibrate(100);
    }

    /**
     * Shows a two-item list with learn key and cancel. Choosing position 0 asks the kit to learn
     * keyId for this set-top box and opens a progress dialog asking the user to press the key on
     * the device. That dialog stays up until callback receives 311 or 402. Cancel falls to the
     * default case and does nothing more. keyId is final so the anonymous listener can capture it.
     */
    private void onKeyLongClick(final short keyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence[] items = new CharSequence[] { getString(R.string.learn_key), getString(R.string.cancel) };
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                switch (pos) {
                    case 0:
                        acKit.ehacStartKeyLearning(handle, ehwkInfo.priv_rc.stb_info.d_id, keyId);
                        showProgressDialog("", getString(R.string.pls_press_key_to_plugin));
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Maps each key view id to its keyIds index and sends that key. The number keys are offset by
     * three, so R.id.one goes to index 4, NUM_1. submit_action opens StbMatchActivity with the
     * handle under "handle", the key that activity reads. Ids without a case, such as R.id.add,
     * leave the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom:
                onKey((short)keyIds[24]);
                break;
            case R.id.left:
                onKey((short)keyIds[21]);
                break;
            case R.id.right:
                onKey((short)keyIds[22]);
                break;
            case R.id.top:
                onKey((short)keyIds[23]);
                break;
            case R.id.exit:
                onKey((short)keyIds[19]);
                break;
            // back sends index 20, RETURN, and exit above sends index 19, EXIT.
            case R.id.back:
                onKey((short)keyIds[20]);
                break;
            case R.id.submit_action:
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                launch(this, StbMatchActivity.class, bundle);
                break;
            case R.id.gw_mute:
                onKey((short)keyIds[0]);
                break;
            case R.id.gw_circle_tv:
                onKey((short)keyIds[1]);
                break;
            case R.id.gw_open:
                onKey((short)keyIds[2]);
                break;
            case R.id.one:
                onKey((short)keyIds[4]);
                break;
            case R.id.two:
                onKey((short)keyIds[5]);
                break;
            case R.id.three:
                onKey((short)keyIds[6]);
                break;
            case R.id.four:
                onKey((short)keyIds[7]);
                break;
            case R.id.five:
                onKey((short)keyIds[8]);
                break;
            case R.id.six:
                onKey((short)keyIds[9]);
                break;
            case R.id.seven:
                onKey((short)keyIds[10]);
                break;
            case R.id.eight:
                onKey((short)keyIds[11]);
                break;
            case R.id.nine:
                onKey((short)keyIds[12]);
                break;
            // increase and decrease are the volume keys: index 14 is VOL_UP and index 13 is
            // VOL_DOWN.
            case R.id.increase:
                onKey((short)keyIds[14]);
                break;
            case R.id.decrease:
                onKey((short)keyIds[13]);
                break;
            case R.id.zero:
                onKey((short)keyIds[3]);
                break;
            // The _pro views are the channel keys: index 16 is CH_UP and index 15 is CH_DOWN.
            case R.id.increase_pro:
                onKey((short)keyIds[16]);
                break;
            case R.id.decrease_pro:
                onKey((short)keyIds[15]);
                break;
            case R.id.menu:
                onKey((short)keyIds[17]);
                break;
            case R.id.homepage:
                onKey((short)keyIds[18]);
                break;
            // finish sends index 25, OK, the last entry of keyIds.
            case R.id.finish:
                onKey((short)keyIds[25]);
                break;

        }
    }

    /**
     * Uses the same id-to-index table as onClick but opens the learn dialog instead of sending.
     * submit_action and any other id reach default. Returning true marks the long press handled,
     * so Android does not also deliver a click that would send the key.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.bottom:
                onKeyLongClick((short)keyIds[24]);
                break;
            case R.id.left:
                onKeyLongClick((short)keyIds[21]);
                break;
            case R.id.right:
                onKeyLongClick((short)keyIds[22]);
                break;
            case R.id.top:
                onKeyLongClick((short)keyIds[23]);
                break;
            case R.id.gw_mute:
                onKeyLongClick((short)keyIds[0]);
                break;
            case R.id.gw_circle_tv:
                onKeyLongClick((short)keyIds[1]);
                break;
            case R.id.gw_open:
                onKeyLongClick((short)keyIds[2]);
                break;
            case R.id.one:
                onKeyLongClick((short)keyIds[4]);
                break;
            case R.id.two:
                onKeyLongClick((short)keyIds[5]);
                break;
            case R.id.three:
                onKeyLongClick((short)keyIds[6]);
                break;
            case R.id.four:
                onKeyLongClick((short)keyIds[7]);
                break;
            case R.id.five:
                onKeyLongClick((short)keyIds[8]);
                break;
            case R.id.six:
                onKeyLongClick((short)keyIds[9]);
                break;
            case R.id.seven:
                onKeyLongClick((short)keyIds[10]);
                break;
            case R.id.eight:
                onKeyLongClick((short)keyIds[11]);
                break;
            case R.id.nine:
                onKeyLongClick((short)keyIds[12]);
                break;
            case R.id.increase:
                onKeyLongClick((short)keyIds[14]);
                break;
            case R.id.decrease:
                onKeyLongClick((short)keyIds[13]);
                break;
            case R.id.zero:
                onKeyLongClick((short)keyIds[3]);
                break;
            case R.id.increase_pro:
                onKeyLongClick((short)keyIds[16]);
                break;
            case R.id.decrease_pro:
                onKeyLongClick((short)keyIds[15]);
                break;
            case R.id.menu:
                onKeyLongClick((short)keyIds[17]);
                break;
            case R.id.finish:
                onKeyLongClick((short)keyIds[25]);
                break;
            case R.id.homepage:
                onKeyLongClick((short)keyIds[18]);
                break;
            case R.id.exit:
                onKeyLongClick((short)keyIds[19]);
                break;
            case R.id.back:
                onKeyLongClick((short)keyIds[20]);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only 311 and 402 close the progress dialog opened by onKeyLongClick. Events 308 to 310 only
     * toast, so the dialog stays up through those stages of learning.
     */
    @Override
    public void callback(int wukitEvent, int obj_handle, int err_no) {
        switch (wukitEvent) {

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
                hideProgressDialog();
                break;
            case 402:
                Toast.makeText(this, R.string.learn_fail, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Key views found in onFindViews. Each view's id, not the field it is stored in, decides its
     * keyIds index in onClick and onLongClick.
     */
    private View mDownView;
    private View mFrameView1;
    private View mFrameView2;
    
    private View mUpView;
    
    private View mSilentView;
    private View mChannel0View;
    private View mChannelAddView;

    private View mToggleView;
    private View mAvTvView;

    private View mChannel1View;
    private View mChannel2View;
    private View mChannel3View;

    private View mChannel4View;
    private View mChannel5View;
    private View mChannel6View;

    private View mChannel7View;
    private View mChannel8View;
    private View mChannel9View;

    private View mVolAddView;
    private View mChannelReduceView;
    private View mVolReduceView;

    private View mMenuView;
    private View mHomepageView;
    private View mExitView;
    private View mBackView;

    private View mLeftView;
    private View mRightView;
    private View mTopView;
    private View mBottomView;

    private View mFinishView;

    private ActionBar mActionBar;

    private View mAddCustomKeyView;
}
