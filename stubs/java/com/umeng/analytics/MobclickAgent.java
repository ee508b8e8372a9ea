/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics): no analytics service is reachable
 * here, so events are dropped.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEventValue(Context context, String id, Map<String, String> m, int du) {
    }
}
