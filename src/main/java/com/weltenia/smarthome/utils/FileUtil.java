package com.weltenia.smarthome.utils;

import java.io.File;

public class FileUtil {

    /**
     * Creates the directory and its parents when missing. Runs in static initializers, so it never
     * throws: a directory that cannot be made is left missing.
     */
    public static void createDirIfMissed(String path) {
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                // A plain file that has this path also counts as existing, and then nothing is
                // created.
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
