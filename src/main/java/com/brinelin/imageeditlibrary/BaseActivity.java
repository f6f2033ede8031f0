/*
 * Both factories return a new, separate LoadingDialog for the given activity, so the loading and
 * saving dialogs look the same; callers show and dismiss them.
 */
package com.brinelin.imageeditlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.base.common.loading.LoadingDialog;

/**
 * Base of the editing screens: the loading and saving dialogs they show over their work space.
 */
public class BaseActivity extends AppCompatActivity {

    public static Dialog createLoadingDialog(Activity activity) {
        return new LoadingDialog(activity);
    }

    public static Dialog createSavingDialog(Activity activity) {
        return new LoadingDialog(activity);
    }
}
