/*
 * Static helper that places a fragment into an activity's container view with one fragment
 * transaction.
 */
package com.weltenia.smarthome.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ActivityUtils {

    /**
     * Adds the fragment into the container view of the activity.
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit only schedules the transaction, so the fragment is not yet attached when this
        // returns.
        transaction.commit();
    }
}
