/*
 * Runs the application's onCreate with 3 GB of reported memory. It checks the singleton, the
 * start-time value, the process name, the crash handler and the libraries that receive the
 * application context. It then confirms that the launcher intent resolves to CameraPreviewActivity
 * and that this activity starts without finishing.
 */
package com.velsarex.camera.main.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraApplicationTest {

    @Test
    public void appSetsItselfUpAndTheLauncherOpens() {
        CameraApplication app = (CameraApplication) RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB in bytes; getStartTime is expected to be 3L*1024*1024*1024 / 1024 / 1024 = 3072,
        // the total memory in MiB.
        memory.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // onCreate is called again after the memory info is set, so it reads the 3 GiB value.
        app.onCreate();

        assertSame(app, CameraApplication.getInstance());
        assertEquals(3072, CameraApplication.getStartTime());
        assertEquals(app.getPackageName(), CameraApplication.processName);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertSame(app, OkGo.getInstance().getContext());
        assertSame(app, Utils.getApp());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The first activity matching the launcher intent must be the camera screen.
        assertEquals(CameraPreviewActivity.class.getName(), launchers.get(0).activityInfo.name);
        Activity launcher = Robolectric.buildActivity(CameraPreviewActivity.class, main).setup().get();
        assertFalse(launcher.isFinishing());
    }
}
