/*
 * Sends analytics events through MobclickAgent, each identified by the label string stored in its
 * UmengEventId constant.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengUtil {
    /**
     * The label given to each constant is the event id that gets reported, so changing a label
     * changes what is recorded.
     */
    public enum UmengEventId {
        EventLogin("登录"),
        EventLogout("退出登录"),

        EventOneKeyBindOK("一键配置成功"),
        EventOneKeyBindFail("一键配置失败"),
        EventApBindOK("AP配置成功"),
        EventApBindFail("AP配置失败"),
        EventPluginBindOk("航母温控绑定成功"),
        EventPluginBindFail("航母温控绑定失败"),

        EventSwitchDeviceGroup("切换设备分组"),
        EventChangeT("调温"),
        EventLockChild("调节儿童锁"),
        EventLock("开关"),
        EventChangeMode("调节模式"),
        EventProgram("编程"),
        EventChangeWindStrength("调节风速"),
        EventChangeWindDirect("调节风向"),
        EventPluginTimer("定时器"),

        EventBoilerT("壁挂炉调温"),
        EventBoilerLock("壁挂炉开关"),
        EventBoilerReset("壁挂炉重置"),
        EventBoilerSeason("壁挂炉冬夏模式切换"),

        EventAddFriend("添加好友"),
        EventShareDeviceToFriends("分享设备给好友");
        private final String event;

        UmengEventId(String event) {
            this.event = event;
        }

        public String getEvent() {
            return event;
        }
    }

    /**
     * Passes the constant's label as the event id, along with the caller's attribute map and a
     * fixed value of 0.
     */
    public static void Event(Context context, UmengEventId event, Map<String, String> m) {
        MobclickAgent.onEventValue(context, event.getEvent(), m, 0);
    }
}
