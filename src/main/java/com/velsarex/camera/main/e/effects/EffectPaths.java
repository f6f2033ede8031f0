/*
 * Builds the storage paths for local effects, online effects and stickers, each a Scamera
 * subfolder of an app files directory. The constants are fixed at class load on internal storage,
 * while each getter prefers the external app files directory when external storage is mounted and
 * otherwise, or on any exception, falls back to the internal one. A constant and its getter can
 * therefore name different folders.
 */
package com.velsarex.camera.main.e.effects;

import android.os.Environment;

import com.velsarex.camera.main.ui.CameraApplication;

import java.io.File;

public final class EffectPaths {

  public static final String LOCAL_EFFECT_DIR;

  public static final String ONLINE_EFFECT_DIR;

  public static final String STICKER_DIR;


    static {
        // Evaluated once when the class loads, using internal storage regardless of external
        // storage state.
        LOCAL_EFFECT_DIR = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
        ONLINE_EFFECT_DIR = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
        STICKER_DIR = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";


    }

  public static String getLocalEffectDir() {
    try {
      // "mounted" is the value of Environment.MEDIA_MOUNTED, meaning external storage is readable
      // and writable.
      if (Environment.getExternalStorageState().equals("mounted")) {
        try {
          // Gives e.g. the external files dir followed by /Scamera/LocalEffect; an exception from
          // the external lookup drops to the internal path.
          return CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "LocalEffect";
        } catch (Exception e) {
          return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
        }
      } else {
        return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
      }
    } catch (Exception e) {
      return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
    }
    catch (ExceptionInInitializerError e){
        // ExceptionInInitializerError is an Error, so the Exception branch above would not catch
        // it; it gets the same internal path.
        return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
    }
  }

  /**
   * Same selection as getLocalEffectDir, with OnlineEffect as the last folder.
   */
  public static String getOnlineEffectDir() {
    try {
      if (Environment.getExternalStorageState().equals("mounted")) {
        try {
          return CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "OnlineEffect";
        } catch (Exception e) {
          return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
        }
      } else {
        return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
      }
    } catch (Exception ignored) {
      return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";

    }catch (ExceptionInInitializerError e){
        return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
    }
  }
    /**
     * Same selection as getLocalEffectDir, with Sticker as the last folder.
     */
    public static String getStickerDir() {

        try {
        if (Environment.getExternalStorageState().equals("mounted")) {
            try {
                return CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "Sticker";
            } catch (Exception e) {
                return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
            }
        } else {
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
        }
    } catch (Exception ignored) {
        return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";

    }catch (ExceptionInInitializerError e){
        return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
    }

    }
}
