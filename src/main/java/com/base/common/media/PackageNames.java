/*
 * Answers whether a package name is one particular app, and RateDialogs uses these checks to pick
 * a dialog layout and wording. Each method is an exact, case-sensitive equals against one fixed
 * package string, with no prefix or suffix matching.
 */
package com.base.common.media;

public final class PackageNames {
    /**
     * pkgName must not be null: equals is called on it, so a null throws NullPointerException, and
     * the same holds for every method here.
     */
    public static boolean isMixCamera(String pkgName) {
        if (pkgName.equals("com.camera.mix.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isOneS10Camera(String pkgName) {
        if (pkgName.equals("com.camera.one.s10.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isS9Camera(String pkgName) {
        if (pkgName.equals("com.camera.s9.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isVelsaRexCamera(String pkgName) {
        if (pkgName.equals("com.velsarex.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isOneHwCamera(String pkgName) {
        if (pkgName.equals("com.camera.one.hw.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isMiCamera(String pkgName) {
        if (pkgName.equals("cool.mi.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isIosCamera(String pkgName) {
        if (pkgName.equals("cool.ios.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isS20Camera(String pkgName) {
        if (pkgName.equals("cool.s20.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isOneS20Camera(String pkgName) {
        if (pkgName.equals("camera.one.s20.camera")) {
            return true;
        }
        return false;
    }
    /**
     * Matches this one package string only, so a differently suffixed editor package returns
     * false.
     */
    public static boolean isPhotoEditor(String pkgName) {
        if (pkgName.equals("com.bramerel.editor.cool")) {
            return true;
        }
        return false;
    }

    /**
     * Same exact-match test as the methods above, written as a single return, and it behaves the
     * same way.
     */
    public static boolean isS9Offline(String pkgName) {
        return pkgName.equals("com.camera.s9.offline");
    }

    public static boolean isS9PlusCamera(String pkgName) {
        return pkgName.equals("com.camera.s9.plus.camera");
    }

    public static boolean isVelsaRexOffline(String pkgName) {
        return pkgName.equals("com.velsarex.camera.offline");
    }
}
