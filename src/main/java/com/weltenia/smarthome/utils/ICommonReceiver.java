/*
 * Callback taking a context and intent, shaped like a broadcast receiver's onReceive.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.content.Intent;

public interface ICommonReceiver {
	void onReceive(Context context, Intent intent);
}
