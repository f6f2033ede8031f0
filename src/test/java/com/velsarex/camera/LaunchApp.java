/*
 * Boots one activity under Robolectric and reports what it shows. First it registers the host
 * media store and points the feedback_server setting at a local FeedbackServer. launch then builds
 * an intent from system properties and falls back to the package's launcher activity when none is
 * named. It runs the activity through setup and drains the main looper. Finally it hands the decor
 * view to print, which dumps the tree recursively, and to writeScreenshot, which renders it to a
 * PNG.
 */
package com.velsarex.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feedbackserver.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the manifest's launcher, or the screen named by
 * -Dactivity=<class>, with -Daction, -Ddata and -Dextra.<name>=<value> for its intent
 * ("true"/"false" become booleans). Prints the view tree and writes target/launch.png.
 * Run with: mvn -q test -Dtest=LaunchApp [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        HostMediaStore.register();
        // the feedback screens post to the address in this setting: a loopback replacement here
        FeedbackServer feedback = new FeedbackServer(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("feedback_server", feedback.getUrl()).commit();
        // The action defaults to ACTION_MAIN when -Daction is not given.
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        String data = System.getProperty("data");
        if (data != null) intent.setData(Uri.parse(data));
        String activity = System.getProperty("activity");
        // Without -Dactivity, the first MAIN/LAUNCHER match is used. setPackage limits the query
        // to this app's own activities. The launcher category is also added to the outgoing
        // intent, so it matches the query that chose the activity.
        if (activity == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher in the manifest: give -Dactivity");
            activity = found.get(0).activityInfo.name;
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Every system property with the prefix "extra." becomes an extra, and substring(6) strips
        // that six-character prefix. So -Dextra.mode=video puts "mode" as the String "video", and
        // -Dextra.flash=true puts "flash" as boolean true. Any other spelling, such as "TRUE" or
        // "1", stays a String.
        for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
            String key = property.getKey().toString();
            if (!key.startsWith("extra.")) continue;
            String value = property.getValue().toString();
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key.substring(6), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key.substring(6), value);
            }
        }
        // The intent becomes explicit here. Class.forName needs the same name, so a -Dactivity
        // value must be fully qualified.
        intent.setClassName(RuntimeEnvironment.getApplication(), activity);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activity);
        // setup runs create, start, postCreate, resume and visible. Idling the main looper
        // afterwards runs work those steps posted, so the printed tree and screenshot include it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity started = controller.get();
        System.out.println("Started " + started.getClass().getName()
                + (started.isFinishing() ? " (finishing)" : ""));
        View root = started.getWindow().getDecorView();
        print(root, "");
        writeScreenshot(root, new File("target/launch.png"));
    }

    /**
     * Prints one line per view, depth first, indenting each level of children by two more spaces.
     * A line holds the simple class name, "#" with the id's entry name, the quoted text of a
     * non-empty TextView and a visibility marker, for example "  TextView #title "Hello" (gone)".
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids not defined as resources have no entry name, so the lookup throws and the
                // raw integer id is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // A view is VISIBLE, INVISIBLE or GONE, so anything neither VISIBLE nor GONE is labelled
        // invisible.
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its laid-out size and saves it as PNG. The
     * sizes are clamped to at least 1 because createBitmap rejects zero. A view that was never
     * laid out therefore yields a 1x1 image rather than an exception.
     */
    private static void writeScreenshot(View root, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent here is "target", so getParentFile is non-null. The result of mkdirs is
        // ignored because an existing directory is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
