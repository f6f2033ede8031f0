/*
 * Sends the chosen image path as a local broadcast with action refresh_gallery_image, then returns
 * result code 17 to the caller and closes the activity with the activity_out exit animation; a
 * null activity does nothing.
 */
package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.base.common.R;

/** 图片选择结果分发帮助类 */
public final class ImageResultHelper {

  /**
   * 通知图片选择完成
   *
   * @param activity 图片选择Activity
   * @param imagePath 选中的图片路径
   */
  public static void notifyImageSelected(Activity activity, String imagePath) {
    if (activity == null) {
      return;
    }

    Intent intent = new Intent("refresh_gallery_image");
    intent.putExtra("save_image_path", imagePath);
    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

    // The result is set before finish so that it reaches the calling activity.
    activity.setResult(17, new Intent("reselect_image_Action"));
    activity.finish();
    activity.overridePendingTransition(0, R.anim.activity_out);
  }
}
