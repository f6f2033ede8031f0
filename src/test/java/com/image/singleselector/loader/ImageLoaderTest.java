/*
 * Puts one video and one image row whose file has been deleted into the media store, runs
 * ImageLoader once and checks the folder list its callback delivers.
 */
package com.image.singleselector.loader;

import android.app.Activity;

import com.image.singleselector.R;
import com.image.singleselector.TestMedia;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.util.SelectionStore;
import com.velsarex.camera.HostMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    // The gallery opens folders.get(1) and the folder list words a folder as videos only when its
    // name is all_videos: the loader keeps both places even with nothing but a video, and leaves
    // out rows whose file is gone.
    @Test
    public void keepsTheFixedFoldersAndLeavesOutMissingFiles() throws Exception {
        HostMediaStore.register();
        // The favourites list is static shared state, and resetting it keeps favourites left by
        // other tests out of this run.
        SelectionStore.favorites = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String video = TestMedia.addVideo("Movies", "VID_1.mp4", 86400);
        // The image row stays in the store after its file is deleted, which is the case the loader
        // must drop.
        new File(TestMedia.addImage("Camera", "IMG_1.jpg", 2 * 86400, 0xFFFF0000)).delete();

        final ArrayList<ArrayList<Folder>> result = new ArrayList<>();
        ImageLoader.load(activity, result::add);
        TestMedia.waitFor(() -> !result.isEmpty());
        ArrayList<Folder> folders = result.get(0);

        // Four folders come back: favourites, folder 1 holding only the video, all_videos, and
        // Movies. No Camera folder appears because its one file is gone.
        assertEquals(4, folders.size());
        assertEquals(activity.getString(R.string.my_favorite), folders.get(0).name);
        assertEquals(video, folders.get(1).images.get(0).path);
        assertEquals(1, folders.get(1).images.size());
        assertEquals(activity.getString(R.string.all_videos), folders.get(2).name);
        assertEquals(3000, folders.get(2).images.get(0).duration);
        assertEquals("Movies", folders.get(3).name);
    }
}
