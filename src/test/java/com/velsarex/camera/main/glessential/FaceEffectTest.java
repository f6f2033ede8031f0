/*
 * Follows a bundled face effect from the assets to the renderer. The test fills the effect and
 * beauty lists, copies the asset effects to the local effect directory, and checks that each
 * listed effect folder has a params.txt. It then clicks item 1 in an EffectAdapter and checks
 * which item was picked. Next it parses that folder's params.txt into FaceLandmarkParams, builds a
 * FaceLandmarkFilter with a lifecycle and a state listener, and sets it on the renderer. After one
 * frame and a short looper run, the renderer holds the effect and the listener has seen its state.
 */
package com.velsarex.camera.main.glessential;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.effects.EffectLoader;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.velsarex.camera.main.e.util.FileUtils;
import com.velsarex.camera.main.e.zip.LifecycleBase;
import com.velsarex.camera.main.effect.EffectAdapter;
import com.velsarex.camera.main.effect.render.filter.base.ParamsParser;
import com.velsarex.camera.main.effect.render.filter.face.FaceLandmarkFilter;
import com.velsarex.camera.main.effect.render.filter.face.FaceLandmarkParams;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Bundled face effects: unpacked from the assets, picked in the list, handed to the renderer. */
@RunWith(RobolectricTestRunner.class)
public class FaceEffectTest {

    @Test
    public void bundledEffectsUnpackAndThePickedOneReachesTheRenderer() throws Exception {
        CameraPreviewActivity activity = CameraRig.start();
        // The lists are filled before copying, and the loop below reads EffectLists.effects from
        // them.
        EffectLists.initEffects();
        EffectLists.initBeauties();
        EffectLoader.copyAssetEffects(activity);
        for (EffectLists.EffectItem item : EffectLists.effects) {
            assertTrue(item.key, new File(EffectPaths.getLocalEffectDir(), item.key + "/params.txt").isFile());
        }
        // This folder is checked by name in addition to the folders in the effect list.
        assertTrue(new File(EffectPaths.getLocalEffectDir(), "eyes5face5/params.txt").isFile());

        // The preference is stored before the adapter is built and the item clicked.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).apply();
        EffectAdapter picker = new EffectAdapter(activity, EffectLists.effects);
        final EffectLists.EffectItem[] picked = new EffectLists.EffectItem[1];
        picker.setOnEffectChangeListener(item -> picked[0] = item);
        RecyclerView.ViewHolder holder = picker.onCreateViewHolder(new FrameLayout(activity), 0);
        // The holder is bound to position 1, so the click refers to the second effect. A
        // one-element array carries the pick out of the lambda, which cannot assign a local.
        picker.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.effect_root).performClick();
        assertSame(EffectLists.effects.get(1), picked[0]);
        // selectedIndex is expected to match the clicked position.
        assertEquals(1, picker.selectedIndex);

        // A type 3 effect as the camera screen builds it: landmark stickers from params.txt.
        String folder = EffectPaths.getLocalEffectDir() + "/" + picked[0].key;
        // The parser is given both the folder path and the full text of its params.txt.
        FaceLandmarkParams params = ParamsParser.parseFaceLandmarkParams(folder,
                FileUtils.readAll(new FileInputStream(new File(folder, "params.txt"))));
        assertEquals(1, params.items.size());
        // The chosen effect's params hold one sticker item, anchored at landmark 43.
        assertEquals(43, params.items.get(0).anchor);
        FaceLandmarkFilter effect = new FaceLandmarkFilter(folder, params);
        // The lifecycle is attached before the filter reaches the renderer.
        effect.setLifecycle(new LifecycleBase());
        final Object[] state = new Object[2];
        // The listener stores its two arguments in an array so the assertions below can read them.
        effect.setStateListener((level, need) -> {
            state[0] = level;
            state[1] = need;
        });
        activity.glRender.setEffect(effect);
        // The state is checked only after one drawn frame and 50 ms of main-looper time.
        activity.glRender.onDrawFrame(null);
        CameraRig.idle(50);
        assertSame(effect, activity.glRender.effectFilter);
        // The expected report is level 2 with "need_face".
        assertEquals(2, state[0]);
        assertEquals("need_face", state[1]);
    }
}
