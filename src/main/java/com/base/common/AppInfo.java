/*
 * Plain data holder for one app: its icon, its shown label and its package name, all public
 * fields.
 */
package com.base.common;

import android.graphics.drawable.Drawable;

/** One installed app, as listed by AppHelper.getInstalledApps. */
public class AppInfo {
    public Drawable icon;
    public String label;
    public String packageName;
}
