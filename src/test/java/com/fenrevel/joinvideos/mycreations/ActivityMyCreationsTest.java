/*
 * Checks under Robolectric that the creations screen lists only the .mp4 exports in
 * Movies/CE_MergeVideos, newest first, and that tapping a row starts a viewer for that file. The
 * test seeds the folder with files of chosen modification times and runs the launcher activity
 * first. It then opens the screen and reads its list adapter and the next started activity.
 */
package com.fenrevel.joinvideos.mycreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.fenrevel.joinvideos.ActivityMainLauncher;
import com.fenrevel.joinvideos.AppFlags;
import com.fenrevel.joinvideos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyCreationsTest {

    /**
     * Makes an empty file and stamps its modification time, so list order comes from the given
     * timestamps rather than from the order the files were written.
     */
    private static File export(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsExportsNewestFirstAndTapOpensOneInThePlayer() throws Exception {
        // On a device the public Movies folder lies under the storage root; the host keeps them
        // apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CE_MergeVideos");
        dir.mkdirs();
        export(dir, "myVideo_1000.mp4", 1000000L);
        export(dir, "myVideo_2000.mp4", 2000000L);
        // The non-video file gets the newest time, so it would sit at position 0 if it were
        // listed; the count of 2 and the first item together show it is filtered out.
        export(dir, "notes.txt", 3000000L);
        Robolectric.buildActivity(ActivityMainLauncher.class).setup();

        ActivityMyCreations screen = Robolectric.buildActivity(ActivityMyCreations.class).setup().get();
        assertEquals(1, AppFlags.ActivityMyCreations_Interstitial);
        ListView list = screen.findViewById(R.id.creationsList);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: 2000000 ms beats 1000000 ms, so myVideo_2000.mp4 heads the list.
        assertEquals("myVideo_2000.mp4", list.getAdapter().getItem(0));

        // Position 1 is the older export, myVideo_1000.mp4, which the data URI check below
        // expects.
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().toString().endsWith("/myVideo_1000.mp4"));
        // The read grant lets the receiving player open the file URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
