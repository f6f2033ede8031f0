package com.velsarex.camera.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velsarex.camera.R;
import com.velsarex.camera.main.effect.EffectAdapter;
import com.velsarex.camera.main.effect.EffectAdapter2;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter2;
import com.velsarex.camera.main.effect.OnlineEffectAdapter3;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.ui.module.CollageIndicatorView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {
    public GLRootView glRootView;
    public GLRender glRender;
    int cameraId;
    int beautyLevel;
    public boolean recording = false;
    boolean beautyActive = false;
    boolean beautyLevelActive = false;
    public boolean captureInProgress;
    String currentMode;
    EffectLists.EffectItem beautyParams = null;
    EffectLists.StickerItem currentPackage = null;
    EffectLists.BeautyItem currentSticker = null;
    EffectLists.EffectItem activeEffect = null;
    List<String> settingValues;
    boolean burstEnabled;
    ImageButton beautyButton;
    ImageButton stickerButton;
    ImageButton clearFilterButton;
    private FrameLayout beautyContainer;
    LinearLayout bottomBar2;
    private FrameLayout frameOne, frameTwo, frameThree, frameFour;
    private ImageView beautyNoneIconBeauty, beautyNoneIconTone, beautyNoneIconFacelift, beautyNoneIconBigEyes;
    private TextView textOne, textTwo, textThree, textFour, textFive;
    private TextView textSix, textSeven, textEight, textNine, textTen;
    private TextView textEleven, textTwelve, textThirteen, textFourteen, textFifteen;
    private TextView textSixteen, textSeventeen, textEighteen, textNineteen, textTwenty;
    private View viewOne, viewTwo, viewThree, viewFour;

    EffectAdapter2 effectGroupAdapter;
    OnlineEffectAdapter2 effectAdapter;
    private EffectAdapter cameraHelper;
    OnlineEffectAdapter3 glassesAdapter;
    SceneEffectAdapter sceneAdapter;
    FrameEffectAdapter frameAdapter;
    OnlineEffectAdapter downloadAdapter;
    EffectListAdapter newEffectAdapter;
    private CollageIndicatorView collageIndicator;

    boolean isBeautyTab = true;
    boolean isCountingDown2 = false;
    boolean isFaceliftTab = false;
    boolean isBigEyesTab = false;

    /**
     * Runs on the Timer thread and only posts message 274. Handling that message is left to
     * flashHandler. If flashHandler is null, nothing is sent.
     */
    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {
        }

        @Override
        public final void run() {
            if (flashHandler != null) {
                flashHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * Pages a fixed list of views. Each view is its own page key, so isViewFromObject only needs
     * to compare identity.
     */
    final class ViewListPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can only be added here if it has no parent. This relies on destroyItem having
            // removed the view before the same position is instantiated again.
            View child = this.views.get(position);
            container.addView(child);
            return child;
        }

        @Override
        public int getCount() {
            return this.views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Marks one button as selected in the level row of whichever tab is active. The tab flags are
     * checked in a fixed order (beauty, isCountingDown2, facelift, big eyes), and the first one
     * that is true wins.
     */
    private void highlightBeautyLevel(int level) {
        if (isBeautyTab) {
            // Every button in the row is reset to the unselected look before one is highlighted,
            // so at most one button in the row ever shows as selected.
            beautyNoneIconBeauty.setImageResource(R.drawable.ic_beauty_none);

            frameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textOne.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textThree.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFour.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFive.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textOne.setTextColor(Color.WHITE);
            textTwo.setTextColor(Color.WHITE);
            textThree.setTextColor(Color.WHITE);
            textFour.setTextColor(Color.WHITE);
            textFive.setTextColor(Color.WHITE);

            // Level 0 selects the "none" frame and its icon, and levels 1 to 5 select textOne to
            // textFive. Any other value leaves the whole row unselected.
            switch (level) {
                case 0:
                    frameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconBeauty.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textOne.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textOne.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTwo.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textThree.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textThree.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textFour.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFour.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textFive.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFive.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isCountingDown2) {
            // The isCountingDown2 tab uses frameTwo and textSixteen to textTwenty.
            beautyNoneIconTone.setImageResource(R.drawable.ic_beauty_none);

            frameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSixteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSeventeen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEighteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textNineteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTwenty.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSixteen.setTextColor(Color.WHITE);
            textSeventeen.setTextColor(Color.WHITE);
            textEighteen.setTextColor(Color.WHITE);
            textNineteen.setTextColor(Color.WHITE);
            textTwenty.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    frameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconTone.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textSixteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSixteen.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textSeventeen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSeventeen.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textEighteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textEighteen.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textNineteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textNineteen.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textTwenty.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTwenty.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isFaceliftTab) {
            // The facelift tab uses frameThree and textSix to textTen.
            beautyNoneIconFacelift.setImageResource(R.drawable.ic_beauty_none);

            frameThree.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSix.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSeven.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEight.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textNine.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSix.setTextColor(Color.WHITE);
            textSeven.setTextColor(Color.WHITE);
            textEight.setTextColor(Color.WHITE);
            textNine.setTextColor(Color.WHITE);
            textTen.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    frameThree.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconFacelift.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textSix.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSix.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textSeven.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSeven.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textEight.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textEight.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textNine.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textNine.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textTen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTen.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isBigEyesTab) {
            // The big eyes tab uses frameFour and textEleven to textFifteen.
            beautyNoneIconBigEyes.setImageResource(R.drawable.ic_beauty_none);

            frameFour.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEleven.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTwelve.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textThirteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFourteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFifteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEleven.setTextColor(Color.WHITE);
            textTwelve.setTextColor(Color.WHITE);
            textThirteen.setTextColor(Color.WHITE);
            textFourteen.setTextColor(Color.WHITE);
            textFifteen.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    frameFour.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconBigEyes.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textEleven.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textEleven.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textTwelve.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTwelve.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textThirteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textThirteen.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textFourteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFourteen.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textFifteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFifteen.setTextColor(Color.YELLOW);
                    break;
            }
        }
    }

    /**
     * Highlights the level, stores it under the preference key for the active tab, and then
     * reapplies every beauty setting from preferences.
     */
    private void saveBeautyLevel(int level) {
        highlightBeautyLevel(level);
        // The beauty level is kept separately for the front and rear cameras. If glRender is null,
        // the camera is unknown and nothing is stored for this tab.
        if (isBeautyTab) {
            if (glRender != null) {
                if (glRender.frontCamera) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_front_beauty_level", level).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_rear_beauty_level", level).apply();
                }
            }
        } else if (isCountingDown2) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_tone_level", level).apply();
        } else if (isFaceliftTab) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_facelift_level", level).apply();
        } else if (isBigEyesTab) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_bigeyes_level", level).apply();
        }
        // This must come after the write above, because applyBeautySettings reads the levels back
        // from preferences. apply() updates the in-memory preferences at once, so the new value is
        // already visible there.
        applyBeautySettings();
    }

    /**
     * Rebuilds the whole beauty state from the four stored levels. The clear button stays visible
     * while any of beautyActive, beautyLevelActive, recording or a nonzero tone is in effect. Each
     * step may only hide it when none of those flags is set.
     */
    private void applyBeautySettings() {
        int beautyLevel = 0;
        if (glRender != null) {
            if (glRender.frontCamera) {
                // The default beauty level is 5 for the front camera and 0 for the rear camera.
                beautyLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_front_beauty_level", 5);
            } else {
                beautyLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_rear_beauty_level", 0);
            }
        }
        int toneLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_tone_level", 0);
        int faceliftLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_facelift_level", 0);
        int bigEyesLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_bigeyes_level", 0);

        if (beautyLevel == 0) {
            beautyLevelActive = false;
            if (!beautyActive && !recording) {
                clearFilterButton.setVisibility(View.INVISIBLE);
            }
            this.beautyLevel = 0;
        } else {
            beautyLevelActive = true;
            clearFilterButton.setVisibility(View.VISIBLE);
            updateHdrState();
            this.beautyLevel = beautyLevel;
        }
        glRender.setBeautyLevel(this, beautyLevel);

        // When neither face effect is set, the remembered effect is applied again. The priority
        // order is beautyParams, then currentPackage, then currentSticker.
        if (faceliftLevel == 0 && bigEyesLevel == 0) {
            if (beautyParams != null) {
                applyEffect(beautyParams);
                recording = true;
            } else if (currentPackage != null) {
                applyEffect(currentPackage);
                recording = true;
            } else if (currentSticker != null) {
                // A remembered currentSticker is not applied again. It is replaced by the first
                // entry of beauties and then forgotten.
                applyEffect(EffectLists.beauties.get(0));
                recording = false;
                currentSticker = null;
            }
            // This runs after recording has been updated, so the clear button is hidden only when
            // no effect is in use at all.
            if (!beautyActive && !beautyLevelActive) {
                clearFilterButton.setVisibility(View.INVISIBLE);
            }
            if (recording) {
                clearFilterButton.setVisibility(View.VISIBLE);
            }
        } else {
            recording = true;
            clearFilterButton.setVisibility(View.VISIBLE);
            // face effects are looked up by their combined big-eyes and facelift levels
            String faceliftBigEyesId = "eyes" + bigEyesLevel + "face" + faceliftLevel;
            // For example, big eyes 2 and facelift 3 give "eyes2face3". If no id matches, index 0
            // stays selected. If several ids match, the last one wins.
            int selectedId = 0;
            for (int i = 0; i < EffectLists.beauties.size(); i++) {
                if (EffectLists.beauties.get(i).id.equals(faceliftBigEyesId)) {
                    selectedId = i;
                }
            }
            applyEffect(EffectLists.beauties.get(selectedId));
            // A face effect excludes every other effect, so the selection is cleared in every
            // effect list and the sticker button goes back to its unselected icon.
            cameraHelper.clearSelection();
            effectAdapter.resetSelection();
            glassesAdapter.resetSelection();
            sceneAdapter.clearSelection();
            frameAdapter.resetSelection();
            newEffectAdapter.resetSelection();
            effectGroupAdapter.resetSelection();
            downloadAdapter.clearSelection();
            stickerButton.setImageResource(R.drawable.selector_sticker);
            CameraApplication.stickerActive = false;
        }

        if (toneLevel == 0) {
            if (!beautyActive && !recording && !beautyLevelActive) {
                clearFilterButton.setVisibility(View.INVISIBLE);
            }
            // cameraId holds the tone level here, and it is 0 when tone is off.
            cameraId = 0;
        } else {
            clearFilterButton.setVisibility(View.VISIBLE);
            cameraId = toneLevel;
        }
        glRender.setToneLevel(toneLevel);

        // The beauty button shows as selected if any of the four levels is nonzero.
        if (beautyLevel == 0 && toneLevel == 0 && faceliftLevel == 0 && bigEyesLevel == 0) {
            beautyButton.setImageResource(R.drawable.selector_beauty);
        } else {
            beautyButton.setImageResource(R.drawable.selector_beauty_slt);
        }

        // viewOne to viewFour mark the beauty, tone, facelift and big eyes tabs that have a
        // nonzero level.
        if (beautyLevel == 0) {
            viewOne.setVisibility(View.INVISIBLE);
        } else {
            viewOne.setVisibility(View.VISIBLE);
        }
        if (toneLevel == 0) {
            viewTwo.setVisibility(View.INVISIBLE);
        } else {
            viewTwo.setVisibility(View.VISIBLE);
        }
        if (faceliftLevel == 0) {
            viewThree.setVisibility(View.INVISIBLE);
        } else {
            viewThree.setVisibility(View.VISIBLE);
        }
        if (bigEyesLevel == 0) {
            viewFour.setVisibility(View.INVISIBLE);
        } else {
            viewFour.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The next call to applyBeautySettings reads both levels back as 0, which turns the face
     * effect off. apply() writes to disk asynchronously, but in-memory reads see the new value at
     * once.
     */
    private void resetFaceliftAndBigEyes() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_facelift_level", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_bigeyes_level", 0).apply();
    }

    private void updateBeautyLevel(int adjustAction) {
        if (isBeautyTab) {
            return;
        } else if (isCountingDown2) {
            return;
        } else if (isFaceliftTab) {
            return;
        } else if (isBigEyesTab) {
        }
    }

    /**
     * The timer fires off the UI thread, so the view changes are posted with runOnUiThread.
     */
    final class HideHintTask extends TimerTask {
        private HideHintTask() {
        }

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The check is repeated on the UI thread. If hideTimerTask is null by the time
                    // the runnable runs, the runnable does nothing.
                    if (hideTimerTask != null) {
                        cancelHintTimer();
                        hideHint();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Closes the collage background panel. The bottom bar is shown again only during capture, in
     * video mode, or when entry 12 of settingValues is "night_on", so settingValues must hold at
     * least 13 entries. The collage indicator comes back only when burst is enabled.
     */
    public void clickCollageBg(View view) {
        if (isCaptureInProgress() || isVideoMode() || settingValues.get(12).equals("night_on")) {
            bottomBar2.setVisibility(LinearLayout.VISIBLE);
        }
        findViewById(R.id.rl_collage_bg).setVisibility(View.GONE);
        if (burstEnabled) {
            collageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the same pattern as HideHintTask, but it resets the hint state instead of hiding the
     * hint.
     */
    final class ResetHintTask extends TimerTask {
        private ResetHintTask() {
        }

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        cancelHintTimer();
                        resetHintState();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Reports whether camera "0" declares the FULL hardware level; no other camera is checked.
     * Before API 21, and on any Exception or Error (for example, no camera with id "0"), the
     * result is false. The returned Boolean is never null.
     */
    final Boolean isCamera2FullSupported() {
        boolean isSupported = false;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                isSupported = ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics("0").get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                        == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
            } catch (Exception | Error e) {
            }
        }
        return isSupported;
    }
}
