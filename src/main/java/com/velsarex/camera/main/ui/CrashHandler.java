/*
 * Uncaught-exception handler that ends the process at once for a TimeoutException, or for a
 * DeadSystemException on API 24 and above. It hands every other throwable, including null, to the
 * handler CameraApplication saved before installing this one.
 */
package com.velsarex.camera.main.ui;

import android.os.Build;
import android.os.DeadSystemException;

import java.util.concurrent.TimeoutException;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    final CameraApplication application;

    CrashHandler(CameraApplication application) {
        this.application = application;
    }

    // TimeoutException 与 DeadSystemException 直接结束进程，其余交给默认处理器
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // An Error thrown while handling, including one from the saved handler, is swallowed.
        try {
            if (throwable != null) {
                if (throwable instanceof TimeoutException) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    // Runs only if killProcess has not already ended the process.
                    System.exit(0);
                    return;
                } else if (Build.VERSION.SDK_INT >= 24) {
                    if (throwable instanceof DeadSystemException) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        return;
                    } else {
                        application.defaultExceptionHandler.uncaughtException(thread, throwable);
                        return;
                    }
                } else {
                    application.defaultExceptionHandler.uncaughtException(thread, throwable);
                    return;
                }
            } else {
                application.defaultExceptionHandler.uncaughtException(thread, throwable);
                return;
            }
        } catch (Error ignored) {
        }
    }

}
