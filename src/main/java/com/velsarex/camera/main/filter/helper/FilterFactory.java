/*
 * Maps each FilterType to a newly built GLFilter. Every call constructs a fresh instance using the
 * context from CameraApplication.getInstance(), not one supplied by the caller. The built-in
 * styles, preset looks and colour effects each have their own class, and every other type falls
 * through to BaseProgramFilter. Callers own the returned object and whatever setup and release it
 * needs.
 */
package com.velsarex.camera.main.filter.helper;

import android.content.Context;

import com.velsarex.camera.main.filter.base.BaseProgramFilter;
import com.velsarex.camera.main.filter.base.GLFilter;
import com.velsarex.camera.main.filter.effect.GrayScaleFilter;
import com.velsarex.camera.main.filter.effect.InvertColorFilter;
import com.velsarex.camera.main.filter.effect.adjust.VignetteFilter;
import com.velsarex.camera.main.filter.insta.AmaroFilter;
import com.velsarex.camera.main.filter.insta.BrooklynFilter;
import com.velsarex.camera.main.filter.insta.CrayonFilter;
import com.velsarex.camera.main.filter.insta.FreudFilter;
import com.velsarex.camera.main.filter.insta.HudsonFilter;
import com.velsarex.camera.main.filter.insta.KevinFilter;
import com.velsarex.camera.main.filter.insta.LomoFilter;
import com.velsarex.camera.main.filter.insta.LookUpFilter;
import com.velsarex.camera.main.filter.insta.N1977Filter;
import com.velsarex.camera.main.filter.insta.NashvilleFilter;
import com.velsarex.camera.main.filter.preset.BeachFilter;
import com.velsarex.camera.main.filter.preset.BrannanFilter;
import com.velsarex.camera.main.filter.preset.CleanFilter;
import com.velsarex.camera.main.filter.preset.CoralFilter;
import com.velsarex.camera.main.filter.preset.CrispFilter;
import com.velsarex.camera.main.filter.preset.FreshFilter;
import com.velsarex.camera.main.filter.preset.FuOriginFilter;
import com.velsarex.camera.main.filter.preset.GrassFilter;
import com.velsarex.camera.main.filter.preset.InkwellFilter;
import com.velsarex.camera.main.filter.preset.LolitaFilter;
import com.velsarex.camera.main.filter.preset.NatureFilter;
import com.velsarex.camera.main.filter.preset.PinkFilter;
import com.velsarex.camera.main.filter.preset.RococoFilter;
import com.velsarex.camera.main.filter.preset.RosyFilter;
import com.velsarex.camera.main.filter.preset.SunsetFilter;
import com.velsarex.camera.main.filter.preset.SweetyFilter;
import com.velsarex.camera.main.filter.preset.UrbanFilter;
import com.velsarex.camera.main.filter.preset.ValenciaFilter;
import com.velsarex.camera.main.filter.preset.VintageFilter;
import com.velsarex.camera.main.filter.preset.VividFilter;
import com.velsarex.camera.main.filter.preset.WaldenFilter;
import com.velsarex.camera.main.ui.CameraApplication;

/**
 * Builds the filter of a type. NONE, STORE and the LUT packs (which the renderer builds from the
 * LUT's path) get a plain copy pass.
 */
public final class FilterFactory {

    /**
     * Returns a new object on every call, even for the same type, so two calls with AMARO give two
     * separate AmaroFilter instances.
     */
    public static GLFilter create(FilterType type) {
        // Every filter receives this same context, whatever screen the caller belongs to.
        Context context = CameraApplication.getInstance();
        switch (type) {
            case AMARO: return new AmaroFilter(context);
            case BROOKLYN: return new BrooklynFilter(context);
            case CRAYON: return new CrayonFilter(context);
            case FREUD: return new FreudFilter(context);
            case HUDSON: return new HudsonFilter(context);
            case KEVIN: return new KevinFilter(context);
            case LOMO: return new LomoFilter(context);
            case LOOK_UP: return new LookUpFilter(context);
            case N1977: return new N1977Filter(context);
            case NASHVILLE: return new NashvilleFilter(context);
            case BEACH: return new BeachFilter(context);
            case BRANNAN: return new BrannanFilter(context);
            case CLEAN: return new CleanFilter(context);
            case CORAL: return new CoralFilter(context);
            case CRISP: return new CrispFilter(context);
            case FRESH: return new FreshFilter(context);
            case FU_ORIGIN: return new FuOriginFilter(context);
            case GRASS: return new GrassFilter(context);
            case INKWELL: return new InkwellFilter(context);
            case LOLITA: return new LolitaFilter(context);
            case NATURE: return new NatureFilter(context);
            case PINK: return new PinkFilter(context);
            case ROCOCO: return new RococoFilter(context);
            case ROSY: return new RosyFilter(context);
            case SUNSET: return new SunsetFilter(context);
            case SWEETY: return new SweetyFilter(context);
            case URBAN: return new UrbanFilter(context);
            case VALENCIA: return new ValenciaFilter(context);
            case VINTAGE: return new VintageFilter(context);
            case VIVID: return new VividFilter(context);
            case WALDEN: return new WaldenFilter(context);
            case GRAY_SCALE: return new GrayScaleFilter(context);
            case INVERT_COLOR: return new InvertColorFilter(context);
            // VignetteFilter starts with strength 0.6; callers change it through the returned
            // object's public field.
            case VIGNETTE_FILTER: return new VignetteFilter(context);
            // Any type without its own case gets BaseProgramFilter instead of an exception, while
            // a null type throws NullPointerException at the switch.
            default: return new BaseProgramFilter(context);
        }
    }
}
