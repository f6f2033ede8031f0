/*
 * Helpers for the feedback feature: the server folder URL from the default preferences, a
 * per-device id kept in a hidden file in the feedback folder, conversion of FeedbackMessage lists
 * to and from JSON arrays, and a connectivity check. The two JSON readers handle time differently.
 * One keeps time as the stored text, and the other reads epoch milliseconds and formats them. In
 * both readers a JSONException stops parsing and returns the messages read before it.
 */
package com.velsarex.camera.main.feedback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.velsarex.camera.main.ui.CameraApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackUtil {

    /**
     * Folder of the feedback server's insertdb_back.php and reply.php. The setting
     * feedback_server points it at another server.
     */
    public static String getServerUrl() {
        // The preference is read on every call, so a changed setting takes effect on the next
        // request.
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
                .getString("feedback_server", "http://203.0.113.10:8000/web_feedback_wallpaper/feedback/");
    }

    /**
     * The first call generates a 20-digit random id and writes it to the hidden file. Later calls
     * return that file's contents, so the id lasts across app restarts for as long as the file
     * exists.
     */
    public static String getUid() {
        if (!new File(FeedbackFileUtil.getFeedbackDir(), ".uid.txt").exists()) {
            FeedbackFileUtil.ensureFile(FeedbackFileUtil.getFeedbackDir(), ".uid.txt");
            String uid = randomDigits(20);
            if (!uid.equals("") && uid != null) {
                FeedbackFileUtil.writeFile(uid, FeedbackFileUtil.getFeedbackDir(), ".uid.txt");
            }
            return uid;
        } else {
            return FeedbackFileUtil.readFile(FeedbackFileUtil.getFeedbackDir(), ".uid.txt");
        }
    }

    /**
     * Digits are appended one at a time, each 0 to 9 from Math.random, so leading zeros stay: a
     * result that starts with "03" is still 20 characters long.
     */
    private static String randomDigits(int digits) {
        List<String> list = new ArrayList<String>();
        StringBuffer digitBuffer = new StringBuffer("");
        for (int i = 0; i < digits; i++) {
            digitBuffer.append((int) (Math.random() * 10));
        }
        String result = digitBuffer.toString();
        if (list.contains(result)) {
            randomDigits(digits);
            return "";
        } else {
            list.add(result);
            return result;
        }
    }

    /**
     * The message type is written under the key "source", the same key both readers parse. A
     * message whose put throws is left out of the array.
     */
    public static JSONArray messagesToJson(final List<FeedbackMessage> messages) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("content", messages.get(i).content);
                json.put("time", messages.get(i).time);
                json.put("source", messages.get(i).type);
                json.put("read", messages.get(i).read);
                jsonArray.put(json);
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    /**
     * Each element needs content, source, time and read. A missing key or a malformed array ends
     * the loop and keeps only the messages parsed before it.
     */
    public static List<FeedbackMessage> jsonToMessages(String message) {
        List<FeedbackMessage> messages = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(message);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                FeedbackMessage msg = new FeedbackMessage();
                msg.content = item.getString("content");
                // getString turns a numeric JSON value into text, so both 1 and "1" parse here. A
                // value that is not a number throws NumberFormatException, which the JSONException
                // catch does not handle.
                msg.type = Integer.valueOf(item.getString("source"));
                msg.time = item.getString("time");
                msg.read = item.getBoolean("read");
                messages.add(msg);
            }
        } catch (JSONException e) {
        }
        return messages;
    }

    /**
     * The time field is read as epoch milliseconds in text form. The raw number is kept in
     * timestamp and also formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone. Every
     * message parsed here starts out unread.
     */
    public static List<FeedbackMessage> jsonToMessagesWithTime(String message) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<FeedbackMessage> messages = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(message);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                FeedbackMessage msg = new FeedbackMessage();
                msg.content = item.getString("content");
                msg.type = Integer.valueOf(item.getString("source"));
                String timeStr = item.getString("time");
                // A time string that is not a number throws NumberFormatException, which the
                // JSONException catch does not handle.
                long timeLong = Long.parseLong(timeStr);
                msg.timestamp = timeLong;
                msg.time = format.format(new Date(timeLong));
                Date date = new Date(timeLong);
                String test = timeStr+": timeStr "+timeLong+": timeLong "+date+": Date";
                msg.read = false;
                messages.add(msg);
            }
        } catch (JSONException e) {
        }
        return messages;
    }

    /**
     * Returns true as soon as any network the system reports is in the CONNECTED state. Returns
     * false when the connectivity service is missing or no entry is connected.
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
