package com.weltenia.smarthome.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SDcardUtil {

    public static boolean sdcardExists() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage root. config.Constants calls this in a static initializer, so it never
     * throws and never returns null: without external storage it gives the data directory.
     */
    public static File getRoot() {
        File root = null;
        try {
            root = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root == null) {
            // The fallback is the system data directory, not the app's own, so callers still get a
            // path here.
            root = Environment.getDataDirectory();
        }
        return root;
    }

    /**
     * The file path behind a picked picture's Uri: the path of a file Uri, the media store's path of
     * a content Uri, or else a copy of the content in the app's cache. "" when nothing can be read.
     */
    public static String getAbsoluteFilePath(Context context, Uri uri) {
        // A file Uri needs no lookup, and its path is returned even if the file is gone.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The path must exist on disk. A stale or unreadable path falls through to copying.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The name always ends in ".jpg" whatever the content is. Each call makes a new file in
        // the cache, which the system may clear when space runs low.
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream. The > 0 test stops on 0 as well.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
