package com.weltenia.smarthome.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    /**
     * The picture Uri of a pick result. A file Uri of a picture the media store knows is turned
     * into its content Uri; anything else is returned as it came.
     */
    public static Uri getUri(Context context, Intent intent) {
        Uri uri = intent.getData();
        // Only file Uris are looked up, since content Uris already name a store entry. An opaque
        // Uri has no path and is returned unchanged.
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=?", new String[]{uri.getPath()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 0 is _ID, the only column requested.
                    long id = cursor.getLong(0);
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri;
    }

    /**
     * The file path of a picture Uri (file or content); "" when it cannot be read.
     */
    public static String getFilePathByFileUri(Context context, Uri uri) {
        return SDcardUtil.getAbsoluteFilePath(context, uri);
    }

    /**
     * Writes the bitmap as a PNG into the app's picture folder on external storage; false when it
     * could not be written.
     */
    public static boolean saveImageToSdcard(Bitmap bitmap, Context context) {
        // Nothing is written unless external storage is mounted.
        if (!SDcardUtil.sdcardExists()) {
            return false;
        }
        File dir = new File(SDcardUtil.getRoot(), "2026/app/pics");
        // FileUtil does not throw. If the folder could not be made, FileOutputStream fails below
        // and this returns false.
        FileUtil.createDirIfMissed(dir.getAbsolutePath());
        // The name comes from the millisecond clock, so two saves in the same millisecond write to
        // the same file.
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the bitmap to the phone's picture gallery.
     */
    public static void saveImageToCamera(Bitmap bitmap, Context context) {
        try {
            // The gallery stores its own copy, titled with the millisecond time and with no
            // description.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "qrcode_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
