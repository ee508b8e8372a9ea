/*
 * A message center with two pages, notices and requests, kept in step with a two-button tab group.
 * Checking a tab moves the ViewPager to the matching page. When a swipe starts settling, the
 * button for the current page is checked. On destroy the activity deletes the "count" entry from
 * its own private preferences.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.ui.adapter.MessageFragmentPagerAdapter;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private RadioGroup mTabView;
    private TextView mCount;
    private View mBackView;
    private RadioButton mNoticeView;
    private RadioButton mRequest;
    private MessageFragmentPagerAdapter mPagerAdapter;
    private ViewPager mPager;
    /**
     * Page indices, used both for setCurrentItem and for mapping pages back to tab buttons.
     */
    public static final int MSG_NOTICE = 0;
    public static final int MSG_REQUEST = 1;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_message_center);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mCount = (TextView) findViewById(R.id.messagge_count);
        mPagerAdapter = new MessageFragmentPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.contentPager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        mTabView = (RadioGroup) findViewById(R.id.tab);
        mNoticeView = (RadioButton) findViewById(R.id.notice);
        mRequest = (RadioButton) findViewById(R.id.request);
        mTabView.setOnCheckedChangeListener(this);
        // Checking the notice button fires onCheckedChanged, which calls mPager, so the pager must
        // already be set up in onFindViews.
        mNoticeView.setChecked(true);
        mBackView = findViewById(R.id.back_action);
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_action:
                //返回上一层
                super.onBackPressed();
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the two tabs falls back to the notice page.
        switch (checkedId) {
            case R.id.notice:
                mPager.setCurrentItem(MSG_NOTICE);
                break;
            case R.id.request:
                mPager.setCurrentItem(MSG_REQUEST);
                break;
            default:
                mPager.setCurrentItem(MSG_NOTICE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCount();
    }

    private void removeCount() {
        // getPreferences opens a file private to this activity class, so "count" is removed only
        // there and not from the preferences other classes use.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("count");
        // apply writes asynchronously, so the removal does not block onDestroy.
        editor.apply();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Dragging and idle states are ignored; only settling updates the tab.
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // While settling, getCurrentItem already reports the target page, so the tab
                // follows a swipe. Checking the button re-enters onCheckedChanged, which sets the
                // same page again.
                switch (mPager.getCurrentItem()) {
                    case MSG_NOTICE:
                        mNoticeView.setChecked(true);
                        break;
                    case MSG_REQUEST:
                        mRequest.setChecked(true);
                        break;
                    default:
                        mNoticeView.setChecked(true);
                        break;
                }
                break;
        }
    }
}
