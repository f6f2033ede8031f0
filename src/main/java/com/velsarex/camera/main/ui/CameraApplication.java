/*
 * Application entry point that records total device memory, finds the current process name and,
 * only in the app's main process, installs a crash handler, a Samsung-specific lifecycle callback,
 * an OkGo HTTP client with a custom hostname verifier, and Utils. Many public static fields are
 * process-wide state that other classes read and write. They start at Java defaults and nothing
 * here resets them. onCreate stores the instance before anything else, so getInstance returns null
 * until it runs.
 */
package com.velsarex.camera.main.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;

public class CameraApplication extends Application {

    /**
     * Despite its name, holds total device memory in megabytes, set once in onCreate and zero
     * before then.
     */
    public static long startTime;
    // 上次检查时间
    private long lastCheckTime;
    // 内存管理器
    private ActivityManager activityManager;
    /**
     * Assigned in onCreate before the main-process check, so it is set in every process of the
     * app.
     */
    public static CameraApplication instance;
    // 进程名称
    public static String processName;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    public static boolean flagI;
    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;
    // 内存信息
    private ActivityManager.MemoryInfo memoryInfo;
    // Camera-screen state shared between the camera screen, its listeners and the engine.
    public static boolean recordingActive;
    public static boolean videoSavePending;
    public static boolean continuousShooting;
    public static boolean fullScreenEffect;
    public static boolean frontFlashOn;
    public static boolean noNeedFace;
    public static boolean previewActive;
    public static boolean stickerActive;
    public static boolean makeupActive;
    public static boolean useCameraCapture;
    public static boolean rearCameraRotated;
    public static boolean frontCameraRotated;
    public static boolean skipShutterAnimation;
    public static boolean isPauseUnsupported;
    public static boolean recordUiLocked;
    public static String busyState;
    public static long lastClickTime;

    static {
        // Runs once when the class is loaded, before attachBaseContext or onCreate.
        loadNativeLibrary("rs.blurry");
    }

    // 加载原生库
    private static void loadNativeLibrary(String library) {
        // A failure to load is swallowed, so startup carries on without the library.
        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    // 预览尺寸列表
    public static List<Camera.Size> previewSizes;

    // 获取实例
    public static CameraApplication getInstance() {
        return instance;
    }

    // 获取启动时间
    public static long getStartTime() {
        return startTime;
    }

    // Multidex 支持
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets the rest of startup load classes from secondary
        // dex files.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division truncates to whole megabytes, for example 4,294,967,296 bytes /
        // 1,048,576 = 4096.
        startTime = memoryInfo.totalMem / (1024 * 1024);
        processName = getCurrentProcessName();
        // Other processes stop here, so the crash handler, lifecycle callback, HTTP client and
        // Utils exist only in the main process.
        if (!isMainProcess()) {
            return;
        }
        // The previous handler must be saved before it is replaced, because CrashHandler forwards
        // most throwables to it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        SamsungLifecycleWorkaround.install(this);
        // Every OkGo request then goes through a client whose hostname check is HostVerifierFirst.
        OkGo.getInstance().init(this).setOkHttpClient(new OkHttpClient.Builder()
                .hostnameVerifier(new HostVerifierFirst(this)).build());
        Utils.init(this);
    }

    /**
     * The handler in place before CrashHandler, left null in non-main processes because onCreate
     * returns before setting it.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Walks all running app processes looking for this pid, so the last match wins and null is
     * returned when none match.
     */
    private String getCurrentProcessName() {

        String currentProcName = null;
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager
                .getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcName = processInfo.processName;
            }
        }
        return currentProcName;
    }

    /**
     * The name is looked up again on each call. A null name or any exception counts as the main
     * process, so main-process setup is not skipped on failure.
     */
    private boolean isMainProcess() {

        try {
            if (getCurrentProcessName() != null) {
                return getApplicationContext().getPackageName().equals(
                        getCurrentProcessName());
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Registered only on Samsung devices with API level 19 through 24 inclusive, and acts on the
     * first activity destroyed.
     */
    public static final class SamsungLifecycleWorkaround implements ActivityLifecycleCallbacks {

        private Application application;

        private SamsungLifecycleWorkaround(Application application) {
            this.application = application;
        }

        public static void install(Application application) {
            // Example: a Samsung device on API 24 registers the callback, while API 25 or any
            // other manufacturer registers nothing.
            if (Build.MANUFACTURER.equals("samsung") && Build.VERSION.SDK_INT >= 19) {
                if (Build.VERSION.SDK_INT <= 24) {
                    application.registerActivityLifecycleCallbacks(
                            new SamsungLifecycleWorkaround(application));
                }
            }
        }

        // 将 SemEmergencyManager 持有的 Context 替换为 Application，之后注销自身
        @Override
        public final void onActivityDestroyed(Activity activity) {
            // Any reflection failure, such as the class or either field being absent, is ignored,
            // and the callback still unregisters itself below.
            try {
                Class<?> semEmergencyManagerClass = Class.forName("com.samsung.android.emergencymode.SemEmergencyManager");
                Field sInstanceField = semEmergencyManagerClass.getDeclaredField("sInstance");
                sInstanceField.setAccessible(true);
                Object o = sInstanceField.get(null);
                Field mContextField = semEmergencyManagerClass.getDeclaredField("mContext");
                mContextField.setAccessible(true);
                mContextField.set(o, application);
            } catch (Exception ignored) {
            }
            application.unregisterActivityLifecycleCallbacks(this);
        }

        /**
         * The remaining lifecycle callbacks intentionally do nothing.
         */
        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }
    }
}
