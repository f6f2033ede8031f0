/*
 * Robolectric tests for AppHelper: listing installed apps, reading an image's EXIF rotation,
 * turning a bitmap and checking connectivity. Native graphics mode gives real bitmap encoding and
 * rotation. The rotated JPEG comes from the package-private helper in MediaStoreUtilsTest.
 */
package com.base.common.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.base.common.AppInfo;
import com.velsarex.camera.HostMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHelperTest {

    @Test
    public void listsInstalledUserApps() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Installing through the shadow package manager is what makes the package appear in the
        // list.
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        List<String> names = new ArrayList<>();
        for (AppInfo app : AppHelper.getInstalledApps(context)) {
            names.add(app.packageName);
        }
        assertTrue(names.contains("com.whatsapp"));
    }

    @Test
    public void readsTheExifRotationAndTurnsBitmaps() throws Exception {
        HostMediaStore.register();
        Context context = RuntimeEnvironment.getApplication();
        String photo = MediaStoreUtilsTest.rotatedJpeg(context, "turned.jpg").getPath();
        // The helper stores ORIENTATION_ROTATE_90 in the EXIF, which must come back as 90 degrees.
        assertEquals(90, AppHelper.getExifRotation(context, photo));
        Bitmap turned = AppHelper.rotateBitmap(90, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Turning a 40 x 30 bitmap by 90 degrees swaps its sides to 30 x 40.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void seesWhetherANetworkIsAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppHelper.isNetworkConnected(context));
        // With no active network info the helper must report no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(AppHelper.isNetworkConnected(context));
    }
}
