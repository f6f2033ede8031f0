/*
 * Builds and shows the app's rating prompts as custom Dialogs, choosing layout, fonts and wording
 * from the running package name through PackageNames. Both show methods follow the same order:
 * inflate a layout, set it on a Dialog with a transparent background, style and fill the text, and
 * wire the later and go-rate controls. They then show the dialog and only after that resize its
 * window to 330dp wide. Go-rate opens the rating page through AppLinkSender.openRatePage, and both
 * controls dismiss the dialog. The prime variant also records a go-rate tap in default
 * SharedPreferences and keeps the shared static isPrimeRateClicked.
 */
package com.base.common.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.R;

public final class RateDialogs {
    public static int shownCount = 0;
    /**
     * The prime dialog's listeners share this flag: go-rate sets it true, later sets it false, and
     * the dismiss listener clears it again. It therefore reads true only between a go-rate tap and
     * the dismissal that follows.
     */
    static boolean isPrimeRateClicked = false;
    public static void preloadRateDialog(Activity activity) {
    }
    /**
     * Shows the standard rating prompt. Mix, S9 and VelsaRex get the mix layout; One S10, One Hw
     * and One S20 get the s10 layout; Mi, Ios, S20 and the photo editor get the os layout.
     */
    public static void showRateDialog(final Context context) {
        View view = null;
        if (PackageNames.isMixCamera(context.getPackageName())
                || PackageNames.isS9Camera(context.getPackageName())
                || PackageNames.isVelsaRexCamera(context.getPackageName())) {
            view = View.inflate(context, R.layout.dialog_mix_rate, null);
        } else if (PackageNames.isOneS10Camera(context.getPackageName())
                || PackageNames.isOneHwCamera(context.getPackageName())
                || PackageNames.isOneS20Camera(context.getPackageName())) {
            view = View.inflate(context, R.layout.dialog_s10_rate, null);
        } else if (PackageNames.isMiCamera(context.getPackageName())
                || PackageNames.isIosCamera(context.getPackageName())
                || PackageNames.isS20Camera(context.getPackageName())
                || PackageNames.isPhotoEditor(context.getPackageName())) {
            view = View.inflate(context, R.layout.dialog_os_rate, null);
        }
        // The Dialog holds the inflated view. The transparent window background lets only the
        // layout's own background show instead of the default dialog frame.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // getIdentifier with the full name android:id/titleDivider looks up the platform's title
        // divider at runtime. Where no such view exists the lookup finds nothing and the null
        // check skips it.
        View dividerView = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }
        WindowManager.LayoutParams mLayoutParams;
        // This check must list the same packages that got the mix or s10 layout above. This branch
        // reads go_rate as a LinearLayout with a separate go_rate_text label, while the else
        // branch casts go_rate itself to TextView, so a package in the wrong branch gets a
        // ClassCastException or a null view.
        if (PackageNames.isMixCamera(context.getPackageName())
                || PackageNames.isS9Camera(context.getPackageName())
                || PackageNames.isOneS10Camera(context.getPackageName())
                || PackageNames.isOneHwCamera(context.getPackageName())
                || PackageNames.isVelsaRexCamera(context.getPackageName())
                || PackageNames.isOneS20Camera(context.getPackageName())) {
            TextView detail_titleTV = (TextView) view.findViewById(R.id.detail_title);
            TextView detail_textTV = (TextView) view.findViewById(R.id.detail_text);
            final TextView laterTV = (TextView) view.findViewById(R.id.later);
            LinearLayout goRateLayout = (LinearLayout) view.findViewById(R.id.go_rate);
            TextView goRateTV = (TextView) view.findViewById(R.id.go_rate_text);
            // createFromAsset throws if a font file is missing from assets. The catch then skips
            // the remaining setTypeface calls, and those views keep the layout's default font
            // while the dialog still shows.
            try {
                detail_titleTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-Medium.ttf"));
                detail_textTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "google_font/Roboto-Regular.ttf"));
                goRateTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-Medium.ttf"));
                laterTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "google_font/Roboto-Regular.ttf"));
            } catch (Exception e) {
            }
            // Only the detail text differs between the mix and s10 groups, since the title and
            // button labels are left as the layouts define them.
            if (PackageNames.isMixCamera(context.getPackageName()) || PackageNames.isS9Camera(context.getPackageName())
                    || PackageNames.isVelsaRexCamera(context.getPackageName())) {
                detail_textTV.setText("Do you like this product?  Please give us a good rate to " +
                        "encourage us, we are working hard to make this app better and better for you," +
                        " thanks a lot!");
            } else if (PackageNames.isOneS10Camera(context.getPackageName())
                    || PackageNames.isOneHwCamera(context.getPackageName()) || PackageNames.isOneS20Camera(context.getPackageName())) {
                detail_textTV.setText("If you like this camera, please give us a good rate to encourage us, thanks a lot!");
            }
            // Later only closes the dialog and does not open the rating page.
            laterTV.setOnClickListener(new View.OnClickListener() {
                // recording of the enter time is switched off
                final boolean recordEnterTime = false;
                @Override
                public void onClick(View view) {
                    if (recordEnterTime) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                    }
                    dialog.dismiss();
                }
            });
            // Go-rate opens the rating page for this app's own package through
            // AppLinkSender.openRatePage and then dismisses, so the dialog is gone when the user
            // returns.
            goRateLayout.setOnClickListener(new View.OnClickListener() {
                final boolean recordEnterTime = false;
                @Override
                public void onClick(View view) {

                    if (recordEnterTime) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_click_btn_to_rate", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("click_btn_to_rate_time", System.currentTimeMillis()).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                    }
                    AppLinkSender.openRatePage(context, context.getPackageName());
                    dialog.dismiss();
                }
            });
            // Runs on every dismissal, whether it comes from later, from go-rate or from the back
            // key.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                final boolean recordEnterTime = false;
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (recordEnterTime) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                    }
                }
            });
        } else {
            // The os layout has no go_rate_text, so go_rate is itself the TextView that takes both
            // the font and the click.
            TextView detail_titleTV = (TextView) view.findViewById(R.id.detail_title);
            TextView detail_textTV = (TextView) view.findViewById(R.id.detail_text);
            final TextView laterTV = (TextView) view.findViewById(R.id.later);
            TextView goRateTV = (TextView) view.findViewById(R.id.go_rate);
            try {
                detail_titleTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                detail_textTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                goRateTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                laterTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
            } catch (Exception e) {
            }
            // Of the packages that reach this branch only the photo editor gets editor wording,
            // while Mi, Ios and S20 share the camera text.
            if (PackageNames.isPhotoEditor(context.getPackageName())) {
                detail_textTV.setText("If you like this photo editor, please give us a good rate to encourage us, thanks a lot!");
            } else {
                detail_textTV.setText("If you like this camera, please give us a good rate to encourage us, thanks a lot!");
            }
            laterTV.setOnClickListener(new View.OnClickListener() {
                // recording of the enter time is switched off
                final boolean recordEnterTime = false;
                @Override
                public void onClick(View view) {
                    if (recordEnterTime) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                    }
                    dialog.dismiss();
                }
            });
            // Same steps as the go-rate handler in the branch above, but bound to the go_rate
            // TextView instead of a LinearLayout.
            goRateTV.setOnClickListener(new View.OnClickListener() {
                final boolean recordEnterTime = false;
                @Override
                public void onClick(View view) {

                    if (recordEnterTime) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_show_mix_rate_dialog", false)) {
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_click_btn_to_rate", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("click_btn_to_rate_time", System.currentTimeMillis()).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                    }
                    AppLinkSender.openRatePage(context, context.getPackageName());
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                final boolean recordEnterTime = false;
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (recordEnterTime) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
                    }
                }
            });

        }
        // show must come first, because the window attributes are read and resized only once the
        // dialog is on screen. Any exception from showing, such as a window token that is no
        // longer valid, is swallowed and the caller never sees it.
        try {
            dialog.show();
            mLayoutParams = dialog.getWindow().getAttributes();
            // 330dp converted to pixels for the current density, so 990px at density 3.0, while
            // the height wraps the content.
            mLayoutParams.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // The back key cancels the dialog, but a tap outside it does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // setAttributes pushes the changed width, height and gravity to the window that is
            // already showing.
            dialog.getWindow().setAttributes(mLayoutParams);
        } catch (Exception e) {
        }
    }
    /**
     * Shows the prime variant of the rating prompt, picking the mix, s10 or os prime layout from
     * the package name. Unlike showRateDialog, a go-rate tap here also writes two
     * SharedPreferences entries.
     */
    public static void showPrimeRateDialog(final Context context) {
        View view = null;
        if (PackageNames.isMixCamera(context.getPackageName())
                || PackageNames.isS9Camera(context.getPackageName()) || PackageNames.isVelsaRexCamera(context.getPackageName())) {
            view = View.inflate(context, R.layout.dialog_mix_prime_rate, null);
        } else if (PackageNames.isOneS10Camera(context.getPackageName()) || PackageNames.isOneHwCamera(context.getPackageName())
                || PackageNames.isOneS20Camera(context.getPackageName())) {
            view = View.inflate(context, R.layout.dialog_s10_prime_rate, null);
        } else if(PackageNames.isMiCamera(context.getPackageName())
                || PackageNames.isIosCamera(context.getPackageName())|| PackageNames.isS20Camera(context.getPackageName())) {
            view = View.inflate(context, R.layout.dialog_os_prime_rate, null);
        }

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View dividerView = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }
        WindowManager.LayoutParams mLayoutParams;
        // As in showRateDialog, this list must match the packages given the mix and s10 prime
        // layouts, since only those layouts are read as a LinearLayout go_rate plus a go_rate_text
        // label.
        if (PackageNames.isMixCamera(context.getPackageName())
                || PackageNames.isS9Camera(context.getPackageName())
                || PackageNames.isOneS10Camera(context.getPackageName())
                || PackageNames.isOneHwCamera(context.getPackageName()) || PackageNames.isVelsaRexCamera(context.getPackageName())
                || PackageNames.isOneS20Camera(context.getPackageName())) {
            TextView detail_titleTV = (TextView) view.findViewById(R.id.detail_title);
            TextView detail_textTV = (TextView) view.findViewById(R.id.detail_text);
            TextView laterTV = (TextView) view.findViewById(R.id.later);
            LinearLayout goRateLayout = (LinearLayout) view.findViewById(R.id.go_rate);
            TextView goRateTV = (TextView) view.findViewById(R.id.go_rate_text);
            try {
                detail_titleTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-Medium.ttf"));
                detail_textTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "google_font/Roboto-Regular.ttf"));
                goRateTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-Medium.ttf"));
                laterTV.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "google_font/Roboto-Regular.ttf"));
                // The OneHw text override sits inside the same try as the font calls, so a missing
                // font asset skips it and the layout's own title and text stay.
                if (PackageNames.isOneHwCamera(context.getPackageName())) {
                    detail_titleTV.setText("Free some filters & stickers");
                    detail_textTV.setText("We have free some of the filters & stickers, enjoy them! " +
                            "Could you please give us 5 stars rating to encourge us? thanks a lot.");
                }
            } catch (Exception e) {
            }
            // Later clears isPrimeRateClicked and closes the dialog without writing any
            // preferences.
            laterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPrimeRateClicked = false;

                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog", false)) {
                    }
                    dialog.dismiss();
                }
            });
            // Go-rate sets the flag and stores prime_is_click_btn_to_rate as true and
            // prime_click_btn_to_rate_time as the current epoch milliseconds, each with its own
            // asynchronous apply. It then opens the rating page and dismisses.
            goRateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPrimeRateClicked = true;

                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog", false)) {
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_is_click_btn_to_rate", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prime_click_btn_to_rate_time", System.currentTimeMillis()).apply();
                    AppLinkSender.openRatePage(context, context.getPackageName());
                    dialog.dismiss();
                }
            });
            // Every dismissal resets the flag, so it never stays true after the dialog closes, and
            // the if only skips the write when it is already false.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isPrimeRateClicked) {
                        isPrimeRateClicked = false;
                    }
                }
            });
        } else {
            // In the os prime layout go_rate is itself the TextView, and only the Ios package gets
            // a replacement title and text.
            TextView detail_titleTV = (TextView) view.findViewById(R.id.detail_title);
            TextView detail_textTV = (TextView) view.findViewById(R.id.detail_text);
            TextView laterTV = (TextView) view.findViewById(R.id.later);
            TextView goRateTV = (TextView) view.findViewById(R.id.go_rate);
            try {
                detail_titleTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                detail_textTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                goRateTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                laterTV.setTypeface(Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf"));
                // Like the OneHw override above, this text change is skipped if a font asset fails
                // to load.
                if (PackageNames.isIosCamera(context.getPackageName())) {
                    detail_titleTV.setText("FREE some prime filters/stickers");
                    detail_textTV.setText("We have made some of the prime filters/stickers FREE, " +
                            "hope you will like them, could you please give us a 5 stars rating?" +
                            " Thanks a lot!");
                }
            } catch (Exception e) {
            }
            laterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPrimeRateClicked = false;

                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog", false)) {
                    }
                    dialog.dismiss();
                }
            });
            // Same steps as the other branch's go-rate handler: set the flag, write the two
            // preferences, open the rating page, dismiss.
            goRateTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPrimeRateClicked = true;

                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog", false)) {
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_is_click_btn_to_rate", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prime_click_btn_to_rate_time", System.currentTimeMillis()).apply();
                    AppLinkSender.openRatePage(context, context.getPackageName());
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isPrimeRateClicked) {
                        isPrimeRateClicked = false;
                    }
                }
            });
        }
        // Same post-show sizing as showRateDialog: 330dp wide with wrapped height, the back key
        // cancels while outside taps do not, and a failing show is swallowed.
        try {
            dialog.show();

            mLayoutParams = dialog.getWindow().getAttributes();
            mLayoutParams.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(mLayoutParams);
        } catch (Exception e) {
        }
    }
}
