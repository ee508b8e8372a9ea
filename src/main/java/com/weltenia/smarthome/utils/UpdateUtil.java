/*
 * Shows a two-button dialog announcing a newer app version; the positive button hands the download
 * address to whatever app handles ACTION_VIEW for it, the negative one only closes the dialog.
 */
package com.weltenia.smarthome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.weltenia.smarthome.R;

public class UpdateUtil {

    /**
     * Tells that a newer version exists; "install now" opens the download address R.string.apk_url.
     */
    public static void showHasUpdate(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Button texts come from string resources, so the dialog follows the app's language.
        builder.setPositiveButton(activity.getString(R.string.install_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first keeps the dialog from staying open behind the app that
                        // is launched.
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(activity.getString(R.string.apk_url)));
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton(activity.getString(R.string.install_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
