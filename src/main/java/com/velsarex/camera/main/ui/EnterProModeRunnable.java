/*
 * Moves the camera screen into pro mode in one pass. It shows the pro panel, marks the settings
 * list and hides the filter, beauty and sticker controls. It labels each manual setting from the
 * default shared preferences and fills the ISO, scene, white balance, color and focus lists from
 * cameraEngine. A list is filled only while empty and, except ISO, only with values its adapter's
 * itemMap holds. It updates views, so it must run on the main thread.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsarex.camera.main.util.ClickUtil;

import java.util.List;

/**
 * Switches the UI into pro mode. It hides the filter, beauty and sticker buttons, shows the stored
 * manual settings, and fills each option list from what the camera engine reports.
 */
final class EnterProModeRunnable
    implements Runnable
{

    EnterProModeRunnable(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // When a key is missing, the defaults below are used: auto scene, white balance, ISO and
        // focus, and a color of "none". ColorPanelClickListener uses the same color default.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        ((RelativeLayout)activity.findViewById(com.velsarex.camera.R.id.pro_mode)).setVisibility(View.VISIBLE);
        // Index 2 is set to "pro_on", and the adapter is notified so the settings list redraws.
        activity.settingValues.set(2, "pro_on");
        activity.settingsAdapter.notifyDataSetChanged();
        // hideMorePanel is called here and again at the end, after the sticker view may have been
        // shown.
        activity.hideMorePanel();
        ((TextView)activity.findViewById(com.velsarex.camera.R.id.tv_pro_mode)).setText(activity.getResources().getString(com.velsarex.camera.R.string.pro_mode));
        activity.bottomBar2.setVisibility(View.VISIBLE);
        activity.cameraOverlay.updateFloatingButton();
        activity.clearFilterButton.setVisibility(View.INVISIBLE);
        activity.beautyButton.setVisibility(View.INVISIBLE);
        activity.filterButton.setVisibility(View.INVISIBLE);
        activity.stickerButton.setVisibility(View.INVISIBLE);
        // bottomBar3 is the only bar here that is checked for null.
        if(activity.bottomBar3 != null)
            activity.bottomBar3.setVisibility(View.INVISIBLE);
        // On the front camera, the exposure controls are reset if the button is selected. The
        // button is then made unclickable and shown with the unavailable icon.
        if(activity.glRender != null && activity.glRender.isFrontCamera)
        {
            if(activity.exposureButton.isSelected())
                activity.resetExposureControls();
            activity.exposureButton.setClickable(false);
            activity.exposureButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_useless);
        }
        // These values only label the controls; no camera setting is applied from them here.
        String scene = preferences.getString("preference_scene", "auto");
        String whiteBalance = preferences.getString("preference_white_balance", "auto");
        String color = preferences.getString("preference_color", "none");
        String iso = preferences.getString("preference_iso", "auto");
        // The stored focus value is shown without its 11-character "focus_mode_" prefix, so
        // "focus_mode_auto" shows as "auto". A value shorter than 11 characters throws.
        String focusMode = preferences.getString("preference_focus_mode", "focus_mode_auto");
        activity.photoModeLabel.setText(ClickUtil.getDisplayName(scene));
        activity.videoModeLabel.setText(ClickUtil.getDisplayName(whiteBalance));
        TextView colorLabel = activity.collageModeLabel;
        String colorName = color;
        // A stored color of "none" is shown as "standard".
        if(color.equals("none"))
            colorName = "standard";
        colorLabel.setText(ClickUtil.getDisplayName(colorName));
        activity.isoText.setText(ClickUtil.getDisplayName(iso));
        // Exposure always starts labelled 0 instead of a stored value.
        activity.exposureText.setText("0");
        // Strip the "focus_mode_" prefix
        activity.focusText.setText(ClickUtil.getDisplayName(focusMode.substring(11, focusMode.length())));
        List<String> list;
        try
        {
            // The try covers only the ISO block; a failure in the scene, color or focus steps
            // below is not caught here.
            if(activity.cameraEngine != null)
            {
                // ISO values are copied as given, without the itemMap filter applied to the other
                // lists.
                list = activity.cameraEngine.isoValues;
                if(list != null)
                {
                    // Each list is filled only while it is empty, so running this again does not
                    // duplicate entries. A null list from the engine hides its row or bar instead
                    // (8 = GONE).
                    if(activity.isoItems.size() == 0)
                    {
                        for(String value : list)
                            activity.isoItems.add(value);
                        activity.isoAdapter.notifyDataSetChanged();
                    }
                } else
                {
                    activity.isoLayout.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception exception)
        {
            // Any failure while reading the ISO values hides the ISO row.
            activity.isoLayout.setVisibility(View.GONE);
        }
        // Scene, white balance and color share one null check on the engine. Each null list hides
        // its own bar: scene hides photoModeBar, white balance hides videoModeBar and color hides
        // collageModeBar.
        if(activity.cameraEngine != null)
        {
        list = activity.cameraEngine.supportedSceneModes;
        if(list != null)
        {
            if(activity.sceneItems.size() == 0)
            {
                for(String value : list)
                {
                    // Only values present in the adapter's itemMap are listed; other engine values
                    // are dropped.
                    if(activity.sceneAdapter2.itemMap.containsKey(value))
                        activity.sceneItems.add(value);
                }
                activity.sceneAdapter2.notifyDataSetChanged();
            }
        } else
        {
            activity.photoModeBar.setVisibility(View.GONE);
        }
        list = activity.cameraEngine.supportedWhiteBalanceModes;
        if(list != null)
        {
            if(activity.whiteBalanceItems.size() == 0)
            {
                for(String value : list)
                {
                    if(activity.whiteBalanceAdapter.itemMap.containsKey(value))
                        activity.whiteBalanceItems.add(value);
                }
                activity.whiteBalanceAdapter.notifyDataSetChanged();
            }
        } else
        {
            activity.videoModeBar.setVisibility(View.GONE);
        }
        list = activity.cameraEngine.supportedColorEffects;
        if(list != null)
        {
            if(activity.colorItems.size() == 0)
            {
                for(String value : list)
                {
                    if(activity.colorAdapter.itemMap.containsKey(value))
                        activity.colorItems.add(value);
                }
                activity.colorAdapter.notifyDataSetChanged();
            }
        } else
        {
            activity.collageModeBar.setVisibility(View.GONE);
        }
        }
        // With no glRender, focusLayout keeps whatever visibility it had.
        if(activity.glRender != null)
        {
            // Focus options are shown for the rear camera only.
            if(activity.glRender.isFrontCamera)
                activity.focusLayout.setVisibility(View.GONE);
            else
                activity.focusLayout.setVisibility(View.VISIBLE);
        }
        // setupExposureSeekBar is a static activity helper and runs only when an engine exists.
        if(activity.cameraEngine != null)
            CameraPreviewActivity.setupExposureSeekBar(activity);
        // A null focus list leaves focusLayout alone; its visibility depends only on the camera
        // side set above.
        list = activity.cameraEngine != null ? activity.cameraEngine.focusModes : null;
        if(list != null && activity.focusItems.size() == 0)
        {
            for(String value : list)
            {
                if(activity.focusAdapter.itemMap.containsKey(value))
                    activity.focusItems.add(value);
            }

            activity.focusAdapter.notifyDataSetChanged();
        }
        // Setting isAutoFocusOn to true lets BeautyButtonClickListener apply level 10001 on the
        // next beauty click that happens while not capturing or recording.
        activity.selectBeautyLevel(0);
        activity.isAutoFocusOn = true;
        // The sticker view is shown again only when the activity reports stickers.
        if(activity.hasStickers())
            activity.stickerView.show();
        activity.hideMorePanel();
    }

    final CameraPreviewActivity activity;
}
