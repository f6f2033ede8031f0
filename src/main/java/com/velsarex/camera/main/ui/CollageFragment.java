/*
 * Shows a panel of three preview-ratio buttons and six collage-layout buttons and keeps their
 * images in step with the camera activity's current mode. When the view is built, one ratio button
 * is highlighted from the saved resolution of the default camera. Taps then go through one shared
 * click listener, which tells CameraPreviewActivity to switch ratio or collage type, marks the
 * tapped button selected and the other eight unselected, updates the activity's mode and
 * auto-collage buttons, and hides the panel. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, repaints the same buttons when the activity reports a ratio
 * change. updateSwitchVideoButton enables the activity's switch-video button for plain ratios and
 * greys it out for collages.
 */
package com.velsarex.camera.main.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.velsarex.camera.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CollageFragment extends Fragment {

    /**
     * Inflated panel layout; the nine buttons below are looked up in it, while every other view
     * this class touches belongs to the activity.
     */
    private View rootView;
    /**
     * Host activity, cast in onCreateView. Both the click listener and updateSwitchVideoButton use
     * it, so they depend on onCreateView having run first.
     */
    private CameraPreviewActivity activity;
    /**
     * Each click or state broadcast resets the images of all nine buttons, so that just one of
     * them shows its _slt (selected) drawable.
     */
    private ImageButton ratio16x9Button, ratio1x1Button, ratio4x3Button;
    /**
     * The listener passes the grid text of each collage button, for example "1x2" for
     * ib_collage_1x2, to setCollageType.
     */
    private ImageButton collage1x2Button, collage2x1Button, collage2x2Button;
    private ImageButton collage1x3Button, collage3x1Button, collage3x3Button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here rather than in onCreateView, so it lives as long as the
        // fragment instance and matches the unregister in onDestroy. These three actions are the
        // only ones stateReceiver tells apart.
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_4x3_btn_state");
        filter.addAction("update_1x1_btn_state");
        filter.addAction("update_fs_btn_state");
        // Local broadcasts stay inside the app process. A sender must use this same
        // LocalBroadcastManager for these actions to arrive.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stateReceiver,filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage, container, false);

        // Throws ClassCastException if any other activity hosts the fragment, since the listener
        // needs setPreviewRatio and setCollageType from it.
        activity = (CameraPreviewActivity) getActivity();
        ratio16x9Button = (ImageButton) rootView.findViewById(R.id.ib_ratio_16x9);
        ratio1x1Button = (ImageButton) rootView.findViewById(R.id.ib_ratio_1x1);
        ratio4x3Button = (ImageButton) rootView.findViewById(R.id.ib_ratio_4x3);
        collage1x2Button = (ImageButton) rootView.findViewById(R.id.ib_collage_1x2);
        collage2x1Button = (ImageButton) rootView.findViewById(R.id.ib_collage_2x1);
        collage2x2Button = (ImageButton) rootView.findViewById(R.id.ib_collage_2x2);
        collage1x3Button = (ImageButton) rootView.findViewById(R.id.ib_collage_1x3);
        collage3x1Button = (ImageButton) rootView.findViewById(R.id.ib_collage_3x1);
        collage3x3Button = (ImageButton) rootView.findViewById(R.id.ib_collage_3x3);

        // All nine buttons share one listener, which dispatches on the view id.
        ratio16x9Button.setOnClickListener(collageClickListener);
        ratio1x1Button.setOnClickListener(collageClickListener);
        ratio4x3Button.setOnClickListener(collageClickListener);
        collage1x2Button.setOnClickListener(collageClickListener);
        collage2x1Button.setOnClickListener(collageClickListener);
        collage2x2Button.setOnClickListener(collageClickListener);
        collage1x3Button.setOnClickListener(collageClickListener);
        collage3x1Button.setOnClickListener(collageClickListener);
        collage3x3Button.setOnClickListener(collageClickListener);
        // Highlight the ratio matching the saved resolution of the default camera
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default-camera preference picks which resolution key to read. Any value other than
        // default_rear_camera reads front_camera_resolution. A resolution that was never saved
        // comes back as the single-space default.
        String resolution = sharedPreferences.getString(sharedPreferences.getString("preference_default_camera", "default_rear_camera")
                .equals("default_rear_camera") ? "rear_camera_resolution" : "front_camera_resolution", " ");
        String ratio;
        // The single-space default means no resolution is stored, and it is treated as the
        // full-screen ratio "fs".
        if (resolution.equals(" ")) {
            ratio = "fs";
        }
        else {
            // Otherwise the activity turns the stored resolution string into a ratio name. Only
            // "fs", "1x1" and "4x3" get a specific highlight below.
            ratio = CameraPreviewActivity.parseAspectRatio(resolution);
        }
        // The case numbers are only a quick pre-check on the string's hash code. The equals test
        // inside each case decides, and a hash match with a different string, or any other ratio,
        // falls back to highlighting 16x9. Only one button is changed here; the other eight keep
        // the images from the layout.
        switch (ratio.hashCode()) {
            case 3277:
                if (ratio.equals("fs")) {
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    break;
                }
                ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                break;
            case 50858:
                if (ratio.equals("1x1")) {
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                    break;
                }
                ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                break;
            case 53743:
                if (ratio.equals("4x3")) {
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);
                    break;
                }
                ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                break;
            default:
                ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
        }
        return rootView;
    }

    /**
     * Enabling makes the activity's switch-video button clickable with its normal icon. Disabling
     * makes it unclickable with the _useless icon, so taps are ignored while a collage is chosen.
     * The button is looked up in the activity on every call, so the activity layout must contain
     * ib_switch_video.
     */
    public final void updateSwitchVideoButton(final boolean enable) {
        final CircleImageView btn;
        btn = (CircleImageView) activity.findViewById(R.id.ib_switch_video);
        if (enable) {
            btn.setClickable(true);
            btn.setImageResource(R.drawable.ic_switch_video);
            // The background follows the activity-wide aspectRatio, here and in the disabled
            // branch. A value above 1.9, such as 2.0, picks the _s8 background, while 1.78, or
            // exactly 1.9, picks the plain one.
            if (CameraPreviewActivity.aspectRatio > 1.9) {
                btn.setBackgroundResource(R.drawable.bg_switch_video_s8);
            } else {
                btn.setBackgroundResource(R.drawable.bg_switch_video);
            }
        } else {
            btn.setClickable(false);
            btn.setImageResource(R.drawable.ic_switch_video_useless);
            if (CameraPreviewActivity.aspectRatio > 1.9) {
                btn.setBackgroundResource(R.drawable.bg_switch_video_useless_s8);
            } else {
                btn.setBackgroundResource(R.drawable.bg_switch_video_useless);
            }
        }
    }
    
    /**
     * Each branch first changes the camera mode in the activity, then updates the switch-video
     * button, the activity's mode icon (ib_collage) and the auto-collage button. It then repaints
     * all nine panel buttons so only the tapped one shows selected.
     */
    private View.OnClickListener collageClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Both buttons are in the activity layout, not in this fragment's view, so they are
            // looked up through activity on every click.
            ImageButton btn = (ImageButton) activity.findViewById(R.id.ib_collage);
            ImageButton autoCollageBtn = (ImageButton) activity.findViewById(R.id.ib_auto_collage);
            switch (v.getId()) {
                case R.id.ib_ratio_16x9:
                    // The 16x9 button maps to the ratio name "fs"; all three ratio branches pass 0
                    // as the second argument.
                    activity.setPreviewRatio("fs", 0);
                    updateSwitchVideoButton(true);
                    btn.setImageResource(R.drawable.ic_ratio_fs);
                    // All three ratio branches hide the auto-collage button, and every collage
                    // branch shows it.
                    autoCollageBtn.setVisibility(View.INVISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    break;

                case R.id.ib_ratio_1x1:
                    // The scene-effect removal broadcast goes out only when a full-screen effect
                    // is active and a non-full ratio (1x1 or 4x3) is chosen. The 16x9 branch never
                    // sends it.
                    if (CameraApplication.fullScreenEffect) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("remove_scenes_effect_when_not_full_mode"));
                    }
                    activity.setPreviewRatio("1x1", 0);
                    updateSwitchVideoButton(true);
                    btn.setImageResource(R.drawable.ic_ratio_1x1);
                    autoCollageBtn.setVisibility(View.INVISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    // The 1x1 and 4x3 branches hide the panel background themselves and return, so
                    // they skip the shared hide after the switch with the same result.
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    return;

                case R.id.ib_ratio_4x3:
                    if (CameraApplication.fullScreenEffect) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("remove_scenes_effect_when_not_full_mode"));
                    }
                    activity.setPreviewRatio("4x3", 0);
                    updateSwitchVideoButton(true);
                    btn.setImageResource(R.drawable.ic_ratio_4x3);
                    autoCollageBtn.setVisibility(View.INVISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    return;

                // Collage branches change the collage type rather than the preview ratio, and grey
                // out the switch-video button.
                case R.id.ib_collage_1x2:
                    activity.setCollageType("1x2");
                    updateSwitchVideoButton(false);
                    btn.setImageResource(R.drawable.ic_collage_1x2);
                    autoCollageBtn.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2_slt);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    break;

                case R.id.ib_collage_2x1:
                    activity.setCollageType("2x1");
                    updateSwitchVideoButton(false);
                    btn.setImageResource(R.drawable.ic_collage_2x1);
                    autoCollageBtn.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1_slt);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    break;

                case R.id.ib_collage_2x2:
                    activity.setCollageType("2x2");
                    updateSwitchVideoButton(false);
                    btn.setImageResource(R.drawable.ic_collage_2x2);
                    autoCollageBtn.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2_slt);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    break;

                case R.id.ib_collage_1x3:
                    activity.setCollageType("1x3");
                    updateSwitchVideoButton(false);
                    btn.setImageResource(R.drawable.ic_collage_1x3);
                    autoCollageBtn.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3_slt);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    break;

                case R.id.ib_collage_3x1:
                    activity.setCollageType("3x1");
                    updateSwitchVideoButton(false);
                    btn.setImageResource(R.drawable.ic_collage_3x1);
                    autoCollageBtn.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1_slt);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    break;

                case R.id.ib_collage_3x3:
                    activity.setCollageType("3x3");
                    updateSwitchVideoButton(false);
                    btn.setImageResource(R.drawable.ic_collage_3x3);
                    autoCollageBtn.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3_slt);
                    break;

                // Taken for any id other than the nine handled above. It only resets the highlight
                // to 16x9 and leaves the activity's mode, ib_collage and the auto-collage button
                // unchanged.
                default:
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    break;
            }
            // Closes the panel after every choice that reaches here. The 1x1 and 4x3 branches
            // already did this before returning.
            activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Repaints the panel when the activity announces a ratio by broadcast. Unlike the click
     * listener, it calls no activity mode method and does not touch ib_collage, the auto-collage
     * button or the panel background. It only re-enables switch-video and moves the highlight to
     * the named ratio, and any other action is ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Each branch resets all nine images, so a broadcast also clears a collage
                // highlight. For example, update_4x3_btn_state after a 2x2 choice leaves only the
                // 4x3 button selected.
                if (action.equals("update_4x3_btn_state")) {
                    updateSwitchVideoButton(true);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                } else if (action.equals("update_1x1_btn_state")) {
                    updateSwitchVideoButton(true);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                } else if (action.equals("update_fs_btn_state")) {
                    updateSwitchVideoButton(true);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                }
            }
        }
    };

    /**
     * Pairs with the registration in onCreate, using the LocalBroadcastManager obtained through
     * the host activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateReceiver);
        }
    }
}
