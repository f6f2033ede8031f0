/*
 * Keeps small feedback text files in one fixed folder under external storage and reads or writes
 * each file whole. ensureFile creates the folder and the empty file, and readFile and writeFile
 * then use the same folder and name pair. Every IOException is swallowed, so a caller sees a
 * failed read only as null and a failed write only as an unchanged file.
 */
package com.velsarex.camera.main.feedback;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class FeedbackFileUtil {

    /**
     * Built from the external storage root on each call; the folder itself may not exist until
     * ensureFile has run.
     */
    public static String getFeedbackDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/ExampleStudio/FeedBack";
    }

    public static String getFeedbackFile(String fileName) {
        return getFeedbackDir() + "/" + fileName;
    }

    /**
     * Missing parent folders are made first, because createNewFile fails when the folder is
     * absent; an existing file is left as it is.
     */
    public static void ensureFile(String dir, String fileName) {
        try {
            File cacheDir = new File(dir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File file = new File(dir + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
        }
    }

    /**
     * readLine strips line breaks, so a file holding "a\nb" comes back as "ab"; null is returned
     * when the file cannot be opened or read.
     */
    public static String readFile(String dir, String fileName) {
        String res = null;
        try {
            File file = new File(dir, fileName);
            BufferedReader bfr = new BufferedReader(new FileReader(file));
            String line;
            StringBuffer strBuffer = new StringBuffer();
            while ((line = bfr.readLine()) != null) {
                strBuffer.append(line);
            }
            res = strBuffer.toString();
            bfr.close();
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Replaces the whole file with content in UTF-8. IOException is ignored.
     */
    public static void writeFile(String content, String dir, String fileName) {
        try {
            File file = new File(dir, fileName);
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            BufferedWriter bfw = new BufferedWriter(writer);
            bfw.write(content);
            bfw.flush();
            bfw.close();
        } catch (IOException e) {
            e.toString();
        }
    }
}
