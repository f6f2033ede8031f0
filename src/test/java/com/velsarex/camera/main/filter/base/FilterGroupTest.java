/*
 * Checks the slot layout of GLRender's user filter group and how LUT packs resolve. The first test
 * turns on one filter of every kind and draws a frame. It then checks the group keys and filter
 * classes slot by slot, replaces the color filter in place twice, and finally clears it, which
 * shrinks the group. The second test looks up a LUT pack by name while the default locale is
 * Turkish.
 */
package com.velsarex.camera.main.filter.base;

import com.velsarex.camera.main.filter.beautify.BeautifyA3Filter;
import com.velsarex.camera.main.filter.beautify.ToneFilter;
import com.velsarex.camera.main.filter.custom.CustomFilter;
import com.velsarex.camera.main.filter.effect.adjust.VignetteFilter;
import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.filter.insta.AmaroFilter;
import com.velsarex.camera.main.filter.preset.BeachFilter;
import com.velsarex.camera.main.filter.tiltshift.TiltShiftFilter;
import com.velsarex.camera.main.filter.whitebalance.WhiteBalanceFilter;
import com.velsarex.camera.main.glessential.CameraRig;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live filters the renderer keeps in its user group, one slot per kind. */
@RunWith(RobolectricTestRunner.class)
public class FilterGroupTest {

    @Test
    public void liveFiltersTakeTheirSlotsAndAreReplacedInPlace() {
        CameraPreviewActivity activity = CameraRig.start();
        GLRender renderer = activity.glRender;
        renderer.setFilterType(FilterType.AMARO);
        renderer.setBeautyMode(activity, GLRender.BEAUTY_A3);
        renderer.setToneLevel(GLRender.TONE_TWO);
        renderer.setVignette(true);
        renderer.setTiltShift(true);
        renderer.setWhiteBalance(true);
        // The group is inspected only after a frame is drawn, and the GL10 argument is null, as in
        // CameraRig's surface calls.
        renderer.onDrawFrame(null);
        // groupKeys lines up with the filters list: index 0 "none" is the base program, index 1 is
        // the color filter, then beauty, tone, vignette, tilt shift and white balance.
        assertEquals(Arrays.asList("none", "group_filter", "group_beauty", "group_tone", "group_vignette ",
                "group_tilt_shift", "group_white_balance"), renderer.groupKeys);
        Class<?>[] kinds = {BaseProgramFilter.class, AmaroFilter.class, BeautifyA3Filter.class, ToneFilter.class,
                VignetteFilter.class, TiltShiftFilter.class, WhiteBalanceFilter.class};
        // getClass is compared exactly, so a subclass in a slot would fail the check.
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], renderer.userFilterGroup.filters.get(i).getClass());
        }

        renderer.setFilterType(FilterType.BEACH);
        renderer.onDrawFrame(null);
        assertTrue(renderer.userFilterGroup.filters.get(1) instanceof BeachFilter);
        // A LUT image path with LIFE puts a CustomFilter in the color slot, still at index 1.
        renderer.setFilter("/lut/life_1.png", FilterType.LIFE);
        renderer.onDrawFrame(null);
        assertTrue(renderer.userFilterGroup.filters.get(1) instanceof CustomFilter);
        assertTrue(FilterHelper.isLutFilter(FilterType.LIFE));
        // FilterType.values() lists the built-in types first, ending with STORE at BUILT_IN_COUNT
        // - 1. The first value after them counts as a LUT type.
        assertTrue(FilterHelper.isLutFilter(FilterType.values()[FilterHelper.BUILT_IN_COUNT]));
        assertEquals(FilterType.STORE, FilterType.values()[FilterHelper.BUILT_IN_COUNT - 1]);
        renderer.setFilterType(FilterType.NONE);
        renderer.onDrawFrame(null);
        // Choosing NONE removes the color-filter slot, so the group goes from 7 filters to 6.
        assertEquals(6, renderer.userFilterGroup.filters.size());
    }

    @Test
    public void lutPacksResolveUnderATurkishLocale() {
        Locale saved = Locale.getDefault();
        // Under a Turkish locale, "life".toUpperCase() gives "LİFE" with a dotted capital İ, which
        // does not match the enum name LIFE. The lookup must not depend on the default locale to
        // pass.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(FilterType.LIFE, FilterHelper.getFilterTypes("life").get(0));
        } finally {
            // The default locale is JVM-wide, so it is restored in finally to keep it out of later
            // tests.
            Locale.setDefault(saved);
        }
    }
}
