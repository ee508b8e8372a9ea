/*
 * Shows a round dial whose pointer the user drags to pick a temperature, then sends that value to
 * a SmartDevice. initData must run first: it takes the minimum temperature and degreeDelta
 * (degrees per 0.5 step) from the device, or uses 20 and 6 when the device is null, and puts the
 * pointer at the current setting. dispatchTouchEvent turns each touch into an angle and moves
 * curDegree by at most one degreeDelta toward it. getTptByDegree then derives curTpt, which is
 * snapped to 0.5 and kept at or below the device maximum. On move, the value is posted to the
 * optional handler and broadcast; on release, it is committed to the device once and broadcast
 * again.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 空调控制View
 */
public class ThermalControlView extends View {

    private static final String TAG = ThermalControlView.class.getSimpleName();

    private final static int SMARTDEVICE_TYPE_HEAT = 1; //温水器


    private final static int SMARTDEVICE_TYPE_AIR = 101; //空调

    private Bitmap bgBitmap;
    private Bitmap pointerBitmap;
    private Matrix rotateMatrix = new Matrix();
    private Matrix transMatrix = new Matrix();
    private int viewHeight;
    private float centerX; // 中心点坐标
    private float centerY;
    private int radius; // 半径
    /**
     * Pointer angle in [0,360). The usable arc runs from 300 (minimum) through 0 up to about 240;
     * the 240..300 gap lies at the bottom.
     */
    private float curDegree; // 当前的角度

    private float lastX, lastY;



    public float curTpt = 0;//当前应该显示的温度
    private float minTpt = 0;


    /**
     * Stays 0 until initData sets it, and getTptByDegree divides by it.
     */
    private int degreeDelta; // 两种模式下，刻度之间的度数差
    private boolean isRotate = false; // 是否正在拖动

    private int deviceType;
    /**
     * Cleared when a commit starts; other code reads and resets it through isUpdate and setUpdate.
     */
    private boolean isUpdate=true;

    private Handler mHandler;
    private int curPaddingDip = 20;

    private int curPaddingPx = 0;

    private SmartDevice device; //当前控制的智能设备

    public ThermalControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 20 dip to pixels with the screen density; for example, density 2.0 gives 40.
        curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip,
                context.getResources().getDisplayMetrics());
        init(context, deviceType);
    }

    public ThermalControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip,
                context.getResources().getDisplayMetrics());
        init(context, deviceType);
    }

    public ThermalControlView(Context context) {
        super(context);
        curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip,
                context.getResources().getDisplayMetrics());
        init(context,deviceType);
    }

    /**
     * Both branches load the same background. initData calls this again, so the bitmaps are
     * decoded again each time.
     */
    private void init(Context context,int deviceType) {
        Resources res = context.getResources();
        if (deviceType == 0 || deviceType == SMARTDEVICE_TYPE_HEAT) { //热水器
            bgBitmap = BitmapFactory.decodeResource(res, R.mipmap.round_main_bg_red); // 温水的背景
        }

        if (deviceType==SMARTDEVICE_TYPE_AIR) { //空调
            bgBitmap = BitmapFactory.decodeResource(res, R.mipmap.round_main_bg_red);
        }
        pointerBitmap = BitmapFactory.decodeResource(res,R.mipmap.switch_main);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size whatever the mode. Height falls back to the background height;
        // viewHeight is kept as the pivot for the draw scale.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),measureHeight(heightMeasureSpec));
        viewHeight = measureHeight(heightMeasureSpec);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = bgBitmap.getWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, measureSpec);
            }
        }
        return result;
    }

    /**
     * EXACTLY uses the spec size. Otherwise it uses the background height, capped at the spec size
     * under AT_MOST. It needs bgBitmap already decoded, which every constructor does.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = bgBitmap.getHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DisplayMetrics displayMetrics;

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int center=viewHeight/2;
        // centerX is half the screen width, not the view width. centerY and radius come from the
        // unscaled bitmap, and the touch math uses them too.
        centerX =  width/ 2 ;
        centerY = bgBitmap.getHeight()/2;
        radius =  bgBitmap.getWidth()/2;

        int picWidth =  bgBitmap.getWidth();
        float proportion = (float)(width - curPaddingPx * 2) / picWidth;
        // The background is shifted so its middle sits at centerX; the scale is applied first,
        // about (center, center).
        transMatrix.setTranslate(centerX - bgBitmap.getWidth() / 2, 0);
        transMatrix.preScale(0.82758623f,0.82758623f,center,center);
        canvas.drawBitmap(bgBitmap, transMatrix, null);

        // The pointer's own center is moved to the origin, rotated by curDegree+60, then moved to
        // the dial center. The preScale is applied to the bitmap coordinates before these steps.
        rotateMatrix.setTranslate(-pointerBitmap.getWidth() / 2, -pointerBitmap.getHeight() / 2);
        rotateMatrix.postRotate(curDegree + 60);
        rotateMatrix.postTranslate(centerX, centerY);
        rotateMatrix.preScale(0.82758623f,0.82758623f,center,center);
        canvas.drawBitmap(pointerBitmap, rotateMatrix, null);
    }

    private double computeDistance(float x, float y) {
        return Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
    }

    /**
     * acos gives 0..180 from the positive x axis, and the sign flips below the center because
     * screen y grows downward. So 180 minus it runs clockwise from the left: left 0, top 90, right
     * 180, bottom 270. A touch exactly at the center gives NaN, which casts to 0 and returns 180.
     */
    private int computeTouchDegree(float x, float y, double distance) {
        int touchDegree = (int) (Math.acos((x - centerX) / distance) * 180 / Math.PI);
        if (y > centerY) {
            touchDegree = -touchDegree;
        }
        return 180 - touchDegree;
    }

    /**
     * Returns curDegree moved by one degreeDelta toward the touch angle, or unchanged at an arc
     * end, where it clears isRotate. For example, with delta 6, curDegree 90 and a touch at 100
     * (upper right), the offset is 10, the step is positive, and it returns 96.
     */
    private float computeNewRotateDegree(float x, float y, int degree) {
        float offsetDegree = degree - curDegree;
        float newDegree = curDegree;
        // An offset under one step keeps the angle and re-enables dragging.
        if (Math.abs(offsetDegree) < degreeDelta) {
            isRotate = true;
        } else if (x < centerX) {
            if (y <= centerY) {
                // Above 270 means the pointer is in the 300..360 part of the arc, so a touch in
                // the upper left steps clockwise and wraps past 360 to 0.
                if (curDegree > 270f) {
                    newDegree += degreeDelta;
                    if (newDegree >= 360f) newDegree -= 360f;
                } else if (offsetDegree > 0){
                    newDegree = curDegree + degreeDelta;
                } else {
                    newDegree = curDegree - degreeDelta;
                }
            } else {
                // A lower-left touch under 280 lands in the bottom gap, so dragging stops.
                if (degree < 280) {
                    isRotate = false;
                } else {
                    if (curDegree < 270f) {
                        newDegree -= degreeDelta;
                        if (newDegree < 0f) newDegree += 360f;
                    } else {
                        if (offsetDegree > 0) {
                            newDegree = curDegree + degreeDelta;
                        } else {
                            newDegree = curDegree - degreeDelta;
                        }
                        // Stepping below 300 would leave the arc past its minimum end, so the step
                        // is undone.
                        if (newDegree < 300f) {
                            isRotate = false;
                            newDegree = curDegree;
                        }
                    }
                }
            }
        } else {
            // A lower-right touch above 260 lands in the bottom gap.
            if (y > centerY && degree > 260) {
                isRotate = false;
            } else {
                if (curDegree > 270f) {
                    newDegree += degreeDelta;
                    if (newDegree >= 360f) {
                        newDegree -= 360f;
                    }
                } else {
                    if (offsetDegree > 0) {
                        newDegree += degreeDelta;
                    } else {
                        newDegree -= degreeDelta;
                    }
                    // 240 is the maximum end of the arc; a step past it is undone.
                    if (newDegree > 240f) {
                        isRotate = false;
                        newDegree = curDegree;
                    }
                }
            }
        }
        return newDegree;
    }

    /**
     * Posts what=1 with the boxed Float; without a handler set through setmHandler it does
     * nothing.
     */
    private void updateSettingTpt(float tpt) {
        if (mHandler!=null){
            Message msg = new Message();
            msg.what = 1;
            msg.obj = tpt;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * 重写此方法事件不再向下传递
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // All of these are computed for every action. computeNewRotateDegree may change isRotate,
        // and ACTION_DOWN then sets it again.
        float x = event.getX();
        float y = event.getY();
        double distance = computeDistance(x, y);
        int degree = computeTouchDegree(x, y, distance);
        float newDegree = computeNewRotateDegree(x, y, degree);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRotate = true;
                // Touches farther out than radius (half the unscaled bitmap width) are ignored.
                if (distance > radius) {
                    isRotate = false;
                } else if (newDegree != curDegree) {
                    curDegree = newDegree;
                    lastX = x;
                    lastY = y;
                    invalidate();
                    getTptByDegree(minTpt);
                    // Snapped and kept below the device maximum as in ACTION_MOVE, since a tap
                    // without a drag is committed on ACTION_UP too.
                    if (curTpt * 10 % 10 != 0){
                        // For example, 23.7 gives 7, so it becomes 23.5; 23.3 gives 3 and becomes
                        // 23. If the maximum is 30, a value of 30.5 drops to 29.5.
                        if(curTpt * 10 % 10>=5) {
                            curTpt = (int)curTpt + (float)0.5;
                            if (device != null && curTpt > device.getMaxTptSetting()) {
                                curTpt = curTpt -1;
                            }
                        }else {
                            curTpt = (int)curTpt;
                        }
                    }

                    if (device != null && curTpt > device.getMaxTptSetting()) {
                        curTpt = curTpt -1;
                    }
                    updateSettingTpt(curTpt);

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRotate = false;
                // Commits only when the value differs from the last committed one. lastTpt is
                // updated before the send; a failed commit shows a toast and puts the previous
                // lastTpt back, so releasing at the same value sends it again.
                if (device!=null&&curTpt != lastTpt) {
                    // Captured so the failure callback can restore the previous committed value.
                    float preLastTpt = lastTpt;
                    isUpdate = false;
                    lastTpt = curTpt;
                    device.setTptSetting(curTpt);

                    device.commit(new DataSendDelegate() {
                        @Override
                        public void notifyTcpPacketSendSucceed(Object dataField) {
                        }

                        @Override
                        public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                            // The failure handler posts to the main looper, so lastTpt and the
                            // toast are handled on the UI thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    lastTpt = preLastTpt;
                                    Toast.makeText(ThermalControlView.this.getContext(), R.string.network_error_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    // Unlike the move broadcast, this one asks for a refresh.
                    Intent broad=new Intent();
                    //智能设备数据结构改变时的回调
                    broad.setAction("smartdevice.data.change");
                    broad.putExtra("refresh", true);
                    broad.putExtra("changeTpt", true);
                    getContext().sendBroadcast(broad);
                    // The analytics event carries the temperature as text and the device's product
                    // type.
                    HashMap<String,String> map=new HashMap<>();
                    map.put("T", curTpt + "");
                    map.put("device", device.getDeviceEntity().getPrdtype());
                    UmengUtil.Event(this.getContext(),UmengUtil.UmengEventId.EventChangeT,map);

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (distance > radius) {
                    isRotate = false;
                } else if (isRotate && newDegree != curDegree) {
                    curDegree = newDegree;
                    lastX = x;
                    lastY = y;
                    invalidate();
                    getTptByDegree(minTpt);
                    Log.e("e","set t = " + curTpt);
                    if (curTpt * 10 % 10 != 0){
                        if(curTpt * 10 % 10>=5) {
                            curTpt = (int)curTpt + (float)0.5;
                            if (device != null && curTpt > device.getMaxTptSetting()) {
                                curTpt = curTpt -1;
                            }
                        }else {
                            curTpt = (int)curTpt;
                        }
                    }

                    if (device != null && curTpt > device.getMaxTptSetting()) {
                        curTpt = curTpt -1;
                    }

                    updateSettingTpt(curTpt);
                    //智能设备数据结构改变时的回调
                    broadcaseSettings(false);
                }
                break;
        }
        // Every event is consumed, so the view always keeps the gesture.
        return true;
    }

    private void broadcaseSettings(boolean refresh) {
        Intent broad=new Intent();
        //智能设备数据结构改变时的回调
        broad.setAction("smartdevice.data.change");
        broad.putExtra("refresh",refresh);
        broad.putExtra("changeTpt", true);
        getContext().sendBroadcast(broad);
    }

    /**
     * 根据当前的degree，换算出对应的温度
     */
    private void getTptByDegree(float minTpt) {
        // Adding 60 maps the minimum position (300) to 0. For example, with delta 6, minimum 16
        // and curDegree 30: degree is 90, 90/6 is 15 steps of 0.5, so the result is 23.5.
        float degree = curDegree + 60;
        if (degree >= 360f) degree = degree - 360f;
        curTpt = (float)(minTpt + (degree / degreeDelta * 0.5));
        // The bounds are exclusive, so an angle of exactly 150 or 200 gets no extra amount.
        if(curDegree > 100 && curDegree < 150) curTpt +=(float)0.8;
        else if(curDegree > 150 && curDegree < 200) curTpt+=(float)1.0;
        else if(curDegree > 200 && curDegree < 240) curTpt+=(float)1.5;
        System.out.println("curDegree = " + curDegree + " , curTpt = " + curTpt);
    }

    /**
     * 根据温度，换算出对应的角度
     */
    private void getDegreeByTpt(float tpt,float minTpt) {
        // Inverse of getTptByDegree without its extra amounts. For example, with minimum 16 and
        // delta 6, 16 gives -60, which wraps to 300, and 23.5 gives 30. Nothing happens when tpt
        // already equals curTpt.
        if (tpt != curTpt) {
            float degree = -60 + ((tpt-minTpt)/0.5f)*degreeDelta;
            if (degree < 0f) {
                degree += 360f;
            }
            curDegree = (int) degree;
            invalidate();
        }
    }

    public void getDegreeByTpt(float tpt) {
        if (tpt != curTpt) {
            // Same as the private overload, but uses the stored minTpt.
            float degree = -60 + ((tpt-minTpt)/0.5f)*degreeDelta;
            if (degree < 0f) {
                degree += 360f;
            }
            curDegree = (int) degree;
            invalidate();
        }
    }


    public boolean isRotate() {
        return isRotate;
    }

    public double getCurTpt() {
        return curTpt;
    }

    /**
     * Last value committed to the device; at construction it takes curTpt's initial 0.
     */
    public float lastTpt=curTpt;
    public void initData(SmartDevice device) {
        if (device==null){
            lastTpt=20;
            curTpt=20;
            degreeDelta = 6;
            getDegreeByTpt(curTpt,minTpt);
        }else {
            this.device = device;
            minTpt = device.getMinTptSetting();

            // Per-0.5 and per-1 degree spans over the 300-degree arc. For example, minimum 16 and
            // maximum 30 give 21.43 and 10.71. That is not divisible by 2, so the value is floored
            // to 10.7, reduced to 10.6 and rounded to 11. A range of 15 gives 20 and 10, so delta
            // is 10.
            float tempDegree = 300f / (device.getMaxTptSetting()-device.getMinTptSetting()) / 2;
            float degreePerTpt = 300f / (device.getMaxTptSetting()-device.getMinTptSetting());
            if(degreePerTpt%2 == 0)
            {
                DecimalFormat decimalFormat=new DecimalFormat("##0.0");//保留一位小数
                tempDegree =(float)(Math.floor(tempDegree*10))/10;
                String formatted=decimalFormat.format(tempDegree);//format 返回的是字符串
                // DecimalFormat uses the locale's decimal separator, which may be a comma, but
                // Float.valueOf needs a dot.
                formatted = formatted.replace(",",".");
                tempDegree = Float.valueOf(formatted);
                degreeDelta = Math.round(tempDegree);
            }else
            {
                // 最高温度与最低温度相同时结果为无穷大
                if (Float.isInfinite(tempDegree)) tempDegree = 0f;
                DecimalFormat decimalFormat=new DecimalFormat("##0.0");//保留一位小数
                tempDegree =(float)(Math.floor(tempDegree*10))/10;
                tempDegree = tempDegree-0.1f;
                String formatted=decimalFormat.format(tempDegree);//format 返回的是字符串
                formatted = formatted.replace(",",".");
                tempDegree = Float.valueOf(formatted);
                degreeDelta = Math.round(tempDegree);
            }
            // Runs before curTpt is assigned, so the guard in getDegreeByTpt compares against the
            // previous value.
            getDegreeByTpt(device.getTptSetting(),minTpt);
            lastTpt = device.getTptSetting();
            curTpt = device.getTptSetting();
        }

        init(getContext(),deviceType);
    }


    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
