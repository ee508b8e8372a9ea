/*
 * Drives a TV remote screen for one plug device whose handle arrives in the launching intent. A
 * tap on a key view maps its view id to a TV key through keyIds and sends that key with the kit's
 * control call, then vibrates briefly. A long press instead offers to learn the key: learning
 * starts on the device, and a progress dialog stays up until callback reports success or failure.
 * The keypad is split over two frames that the up and down views switch between. The action bar's
 * submit view opens TvMatchActivity for the same handle, and the kit events for that handle are
 * registered in onInit and released in onDestroy.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
 * Acts as its own click, long-click and kit event listener, so onClick, onLongClick and callback
 * each pick their work by switching on a view id or an event code.
 */
public class TvControllerActivity extends BaseActivity implements OnClickListener,
        OnLongClickListener, WukitEventHandler {

    /**
     * Key codes stored as enum ordinals and read by position: 0 to 2 are mute, TV/AV and on/off, 3
     * to 12 the digits 0 to 9, 13 and 14 volume down and up, 15 and 16 channel down and up, 17 to
     * 20 menu, sleep, swap and standard, 21 to 24 left, right, up and down, and 25 finish. onClick
     * and onLongClick hard-code these indexes, so inserting or reordering an entry shifts the key
     * behind every later button.
     */
    private int[] keyIds = new int[]{ClibEhAirplugInfo.TV_KEY_ID.MUTE.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.TV_AV.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.ONOFF.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_0.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_1.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_2.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_3.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_4.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_5.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_6.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_7.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.NUM_8.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.NUM_9.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.VOL_DOWN.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.VOL_UP.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.CH_DOWN.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.CH_UP.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.MENU.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.SLEEP.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.SWAP.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.STANDARD.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.LEFT.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.RIGHT.ordinal(), ClibEhAirplugInfo.TV_KEY_ID.UP.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.DOWN.ordinal(),
            ClibEhAirplugInfo.TV_KEY_ID.FINISH.ordinal()};

    /**
     * Filled in onFindViews. Every key view shares this activity as its click and long-click
     * listener, so the two handlers can tell the views apart only by their ids.
     */
    private View mDownView, mUpView, mFrameView1, mFrameView2, mSilentView, mAvTvView, mToggleView,
            mChannel0View, mChannel1View, mChannel2View, mChannel3View, mChannel4View, mChannel5View,
            mChannel6View, mChannel7View, mChannel8View, mChannel9View, mVolAddView, mVolReduceView,
            mChannelReduceView, mChannelAddView, mMenuView, mSleepView, mSwapView, mStandardView,
            mLeftView, mRightView, mTopView, mBottomView, mFinishView, mAddCustomKeyView;
    private EhAirplugKit acKit;
    /**
     * Fetched once in onInit. onKey and the learning dialog both read the TV device id from
     * priv_rc.tv_info here, so they depend on onInit having set this field.
     */
    private ClibEhAirplugInfo ehwkInfo;
    /**
     * Device handle taken from the "handle" extra, or 0 when the extra is absent. It is passed to
     * every kit call and event registration, and it is forwarded to TvMatchActivity.
     */
    private int handle;
    private ActionBar mActionBar;
    /**
     * Used only for the 100 ms tap feedback in onKey.
     */
    Vibrator vibrator;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_tv_controller);
        handle = this.getIntent().getIntExtra("handle", 0);
        if (GlobalApplication.getKit() instanceof AirplugKit) {
            acKit = (EhAirplugKit) GlobalApplication.getKit();
            ehwkInfo = acKit.ehacGetInfo(handle);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // device event range, SDK event range, and the learning failure range
        acKit.registerEvent(300, 399, handle, this);
        acKit.registerEvent(0, 99, handle, this);
        acKit.registerEvent(400, 499, handle, this);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.tv);
        // The submit view is relabelled as match and routed to onClick, where its submit_action
        // case opens the matching screen.
        mActionBar.getSumbitView().setText(R.string.match);
        mActionBar.getSumbitView().setOnClickListener(this);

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
        mSleepView = findViewById(R.id.sleep);
        mSwapView = findViewById(R.id.swap);
        mStandardView = findViewById(R.id.standard);

        mLeftView = findViewById(R.id.left);
        mRightView = findViewById(R.id.right);
        mTopView = findViewById(R.id.top);
        mBottomView = findViewById(R.id.bottom);
        mFinishView = findViewById(R.id.finish);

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
        mSleepView.setOnClickListener(this);
        mSwapView.setOnClickListener(this);
        mStandardView.setOnClickListener(this);

        mLeftView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mTopView.setOnClickListener(this);
        mBottomView.setOnClickListener(this);
        mFinishView.setOnClickListener(this);

        mAddCustomKeyView.setOnClickListener(this);

        // The add view is given the shared click listener and then hidden right away, so it takes
        // no taps on this screen.
        mAddCustomKeyView.setVisibility(View.GONE);
        bindLongClickListener();
    }

    /**
     * Binds the same key views as the click listeners in onFindViews, but leaves out add, up and
     * down. Because the method is protected, a subclass can override it to change which views
     * offer learning.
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
        mSleepView.setOnLongClickListener(this);
        mSwapView.setOnLongClickListener(this);
        mStandardView.setOnLongClickListener(this);

        mLeftView.setOnLongClickListener(this);
        mRightView.setOnLongClickListener(this);
        mTopView.setOnLongClickListener(this);
        mBottomView.setOnLongClickListener(this);
        mFinishView.setOnLongClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Each frame holds part of the keypad. Down hides frame1 and shows frame2, and up does the
        // reverse, so after either tap only one of the two frames is visible.
        mDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mFrameView1.setVisibility(View.GONE);
                mFrameView2.setVisibility(View.VISIBLE);
            }
        });

        mUpView.setOnClickListener(new OnClickListener() {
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
        // Removes this activity as an event handler from the kit, which undoes the registerEvent
        // calls made in onInit.
        GlobalApplication.getKit().unRegisterEvent(this);
    }

    /**
     * Sends a single key press to the TV device id held in ehwkInfo for this handle. The 100 ms
     * vibration runs after the kit call returns, whatever that call's outcome was.
     */
    private void onKey(short keyId) {
        acKit.ehacCtrlKey(handle, ehwkInfo.priv_rc.tv_info.d_id, keyId);
        vibrator.vibrate(100);
    }

    /**
     * keyId is final because the dialog's anonymous listener captures it. Item 0 (learn) starts
     * learning that key on the device and opens a progress dialog, and only callback events 311 or
     * 402 close that dialog again. Item 1 (cancel) falls to default, so no learning starts.
     */
    private void onKeyLongClick(final short keyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = new CharSequence[]{getString(R.string.learn_key), getString(R.string.cancel)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        acKit.ehacStartKeyLearning(handle, ehwkInfo.priv_rc.tv_info.d_id, keyId);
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

    @Override
    public void onClick(View view) {
        // Each case casts the stored ordinal to short before calling onKey. For example, tapping
        // R.id.five reads keyIds[8], which is the NUM_5 ordinal, and sends it. The cases do not
        // follow index order: zero reads keyIds[3], and increase and decrease read 14 and 13. Any
        // id without a case, such as add, falls to default and does nothing.
        switch (view.getId()) {
            // Passes the handle under the same "handle" key that TvMatchActivity's onInit reads.
            case R.id.submit_action:
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                launch(TvControllerActivity.this, TvMatchActivity.class, bundle);
                break;
            case R.id.gw_mute:
                onKey((short) keyIds[0]);
                break;
            case R.id.gw_circle_tv:
                onKey((short) keyIds[1]);
                break;
            case R.id.gw_open:
                onKey((short) keyIds[2]);
                break;
            case R.id.one:
                onKey((short) keyIds[4]);
                break;
            case R.id.two:
                onKey((short) keyIds[5]);
                break;
            case R.id.three:
                onKey((short) keyIds[6]);
                break;
            case R.id.four:
                onKey((short) keyIds[7]);
                break;
            case R.id.five:
                onKey((short) keyIds[8]);
                break;
            case R.id.six:
                onKey((short) keyIds[9]);
                break;
            case R.id.seven:
                onKey((short) keyIds[10]);
                break;
            case R.id.eight:
                onKey((short) keyIds[11]);
                break;
            case R.id.nine:
                onKey((short) keyIds[12]);
                break;
            case R.id.increase:
                onKey((short) keyIds[14]);
                break;
            case R.id.decrease:
                onKey((short) keyIds[13]);
                break;
            case R.id.zero:
                onKey((short) keyIds[3]);
                break;
            case R.id.increase_pro:
                onKey((short) keyIds[16]);
                break;
            case R.id.decrease_pro:
                onKey((short) keyIds[15]);
                break;
            case R.id.menu:
                onKey((short) keyIds[17]);
                break;
            case R.id.finish:
                onKey((short) keyIds[25]);
                break;
            case R.id.sleep:
                onKey((short) keyIds[18]);
                break;
            case R.id.swap:
                onKey((short) keyIds[19]);
                break;
            case R.id.standard:
                onKey((short) keyIds[20]);
                break;
            case R.id.left:
                onKey((short) keyIds[21]);
                break;
            case R.id.right:
                onKey((short) keyIds[22]);
                break;
            case R.id.top:
                onKey((short) keyIds[23]);
                break;
            case R.id.bottom:
                onKey((short) keyIds[24]);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.gw_mute:
                onKeyLongClick((short) keyIds[0]);
                break;
            case R.id.gw_circle_tv:
                onKeyLongClick((short) keyIds[1]);
                break;
            case R.id.gw_open:
                onKeyLongClick((short) keyIds[2]);
                break;
            case R.id.one:
                onKeyLongClick((short) keyIds[4]);
                break;
            case R.id.two:
                onKeyLongClick((short) keyIds[5]);
                break;
            case R.id.three:
                onKeyLongClick((short) keyIds[6]);
                break;
            case R.id.four:
                onKeyLongClick((short) keyIds[7]);
                break;
            case R.id.five:
                onKeyLongClick((short) keyIds[8]);
                break;
            case R.id.six:
                onKeyLongClick((short) keyIds[9]);
                break;
            case R.id.seven:
                onKeyLongClick((short) keyIds[10]);
                break;
            case R.id.eight:
                onKeyLongClick((short) keyIds[11]);
                break;
            case R.id.nine:
                onKeyLongClick((short) keyIds[12]);
                break;
            case R.id.increase:
                onKeyLongClick((short) keyIds[14]);
                break;
            case R.id.decrease:
                onKeyLongClick((short) keyIds[13]);
                break;
            case R.id.zero:
                onKeyLongClick((short) keyIds[3]);
                break;
            case R.id.increase_pro:
                onKeyLongClick((short) keyIds[16]);
                break;
            case R.id.decrease_pro:
                onKeyLongClick((short) keyIds[15]);
                break;
            case R.id.menu:
                onKeyLongClick((short) keyIds[17]);
                break;
            case R.id.finish:
                onKeyLongClick((short) keyIds[25]);
                break;
            case R.id.sleep:
                onKeyLongClick((short) keyIds[18]);
                break;
            case R.id.swap:
                onKeyLongClick((short) keyIds[19]);
                break;
            case R.id.standard:
                onKeyLongClick((short) keyIds[20]);
                break;
            case R.id.left:
                onKeyLongClick((short) keyIds[21]);
                break;
            case R.id.right:
                onKeyLongClick((short) keyIds[22]);
                break;
            case R.id.top:
                onKeyLongClick((short) keyIds[23]);
                break;
            case R.id.bottom:
                onKeyLongClick((short) keyIds[24]);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void callback(int wukitEvent, int obj_handle, int err_no) {
        // key learning events
        switch (wukitEvent) {
            case 308:
                Toast.makeText(TvControllerActivity.this, R.string.pls_press_key_to_learn, Toast.LENGTH_LONG).show();
                break;
            case 309:
                Toast.makeText(TvControllerActivity.this, R.string.learning, Toast.LENGTH_LONG).show();
                break;
            case 310:
                Toast.makeText(TvControllerActivity.this, R.string.match_key_timeout, Toast.LENGTH_LONG).show();
                break;
            case 311:
                Toast.makeText(TvControllerActivity.this, R.string.learn_success, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                break;
            case 402:
                Toast.makeText(TvControllerActivity.this, R.string.learn_fail, Toast.LENGTH_LONG).show();
                hideProgressDialog();
                break;
            default:
                break;
        }
    }
}
