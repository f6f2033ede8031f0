/*
 * Toast subclass whose makeText borrows the system toast's view, then sets the text and the
 * duration on it.
 */
package com.base.common.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast. makeText builds it from the application context, so a toast made from a
 * closing activity does not hold on to that activity.
 */
public class ToastUtil extends Toast {

    public ToastUtil(Context context) {
        super(context);
    }

    public static ToastUtil makeText(Context context, CharSequence text, int duration) {
        Context appContext = context.getApplicationContext();
        ToastUtil toast = new ToastUtil(appContext);
        // The view is taken from a standard toast because Toast.setText needs a view made by
        // makeText and throws without one.
        toast.setView(Toast.makeText(appContext, text, duration).getView());
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public static ToastUtil makeText(Context context, int resId, int duration) {
        // The text is resolved with the caller's context, before that context is swapped for the
        // application one.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
