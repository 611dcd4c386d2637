/*
 * Follows a clip from the launcher through the video gallery to the list screen and trimmer, then
 * checks the trimmer's own behaviour. That covers range dragging, mode and colour buttons, saving
 * into AppFlags.VIDEO_DETAILS_LIST, length limits, the screen wake lock and unreadable clips.
 * setUp clears the shared segment list and the fake media store and resets the interstitial
 * counter. It also registers CLIP with ShadowMediaPlayer as a 10 s clip.
 */
package com.fenrevel.joinvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrevel.joinvideos.ui.RangeSeekBar;
import com.fenrevel.joinvideos.videogallery.ActivityVideoGallery;
import com.fenrevel.joinvideos.videotrimmer.myslider.ActivityTrimmerNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PickAndTrimTest {

    private static final String CLIP = "/sdcard/DCIM/clip.mp4";

    @Before
    public void setUp() {
        AppFlags.VIDEO_DETAILS_LIST.clear();
        FakeMediaStore.clear();
        AppFlags.ActivityVideoGallery_Interstitial = 0;
        // MediaInfo(10000, 0) means a duration of 10000 ms and no preparation delay, which is why
        // the trimmer's bar tops out at 10000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void pickFromLauncherReachesTrimmerWithThePath() {
        ActivityMainLauncherTest.grantPermissions();
        ActivityMainLauncher launcher = Robolectric.buildActivity(ActivityMainLauncher.class).setup().get();
        launcher.findViewById(R.id.btnImport).performClick();
        Intent galleryIntent = shadowOf(launcher).getNextStartedActivity();

        // The gallery's list comes from the base Uri (id 7, clip.mp4); the path comes from a
        // second table keyed by that id. Both are needed for videoUri to equal CLIP.
        FakeMediaStore.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new Object[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME },
                new Object[] { 7L, "clip.mp4" });
        FakeMediaStore.put(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7),
                new Object[] { MediaStore.Video.Media.DATA }, new Object[] { CLIP });

        ActivityVideoGallery gallery = Robolectric.buildActivity(ActivityVideoGallery.class, galleryIntent).setup().get();
        // Opening the gallery moves the interstitial counter from the 0 set in setUp to 1.
        assertEquals(1, AppFlags.ActivityVideoGallery_Interstitial);
        ListView list = gallery.findViewById(R.id.videoList);
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
        assertEquals(CLIP, ActivityVideoGallery.videoUri);

        // A 10000 ms duration lets the launcher accept the clip, unlike the 1500 ms one in the
        // next test.
        ShadowMediaMetadataRetriever.addMetadata(CLIP, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // The result intent is null, because the picked path travels through the static
        // ActivityVideoGallery.videoUri.
        shadowOf(launcher).receiveResult(galleryIntent, Activity.RESULT_OK, null);
        Intent listIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivitySelectedVideoList.class.getName(), listIntent.getComponent().getClassName());

        // Built with the launcher's intent, the list screen starts the trimmer at once, passing
        // the path as "videouripath".
        ActivitySelectedVideoList listScreen = Robolectric.buildActivity(ActivitySelectedVideoList.class, listIntent).setup().get();
        Intent trimmerIntent = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(ActivityTrimmerNew.class.getName(), trimmerIntent.getComponent().getClassName());
        assertEquals(CLIP, trimmerIntent.getStringExtra("videouripath"));
    }

    @Test
    public void launcherTurnsAwayShortAndUnreadableClips() {
        ActivityMainLauncher launcher = Robolectric.buildActivity(ActivityMainLauncher.class).setup().get();
        Intent pick = new Intent(launcher, ActivityVideoGallery.class);

        ActivityVideoGallery.videoUri = "/sdcard/DCIM/short.mp4";
        // 1500 ms is too short, so the launcher shows an "Info" dialog. Its positive button starts
        // the gallery again for the same request code 1111.
        ShadowMediaMetadataRetriever.addMetadata(ActivityVideoGallery.videoUri, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        launcher.onActivityResult(1111, Activity.RESULT_OK, pick);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(info).getTitle().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult again = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ActivityVideoGallery.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(1111, again.requestCode);

        // No duration metadata is registered for this path, so the launcher reports it as
        // unsupported.
        ActivityVideoGallery.videoUri = "/sdcard/DCIM/broken.mp4";
        launcher.onActivityResult(1111, Activity.RESULT_OK, pick);
        assertEquals("Selected video not supported.", ShadowToast.getTextOfLatestToast());
    }

    private static ActivityTrimmerNew openTrimmer(boolean editMode, int listIndex) {
        return openTrimmer(CLIP, editMode, listIndex).get();
    }

    /**
     * The extras select the clip, whether an existing row is edited, and which row. idle runs
     * main-looper work posted during setup before callers read the screen.
     */
    private static ActivityController<ActivityTrimmerNew> openTrimmer(String path, boolean editMode, int listIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTrimmerNew.class);
        intent.putExtra("videouripath", path);
        intent.putExtra("editMode", editMode);
        intent.putExtra("listIndex", listIndex);
        ActivityController<ActivityTrimmerNew> trimmer = Robolectric.buildActivity(ActivityTrimmerNew.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return trimmer;
    }

    @SuppressWarnings("unchecked")
    private static RangeSeekBar<Integer> bar(ActivityTrimmerNew trimmer) {
        // The range bar is the first child of seekLayout; the cast assumes Integer values.
        return (RangeSeekBar<Integer>) ((ViewGroup) trimmer.findViewById(R.id.seekLayout)).getChildAt(0);
    }

    /** Drags from one fraction of the bar to another, as a finger would. */
    private static void drag(RangeSeekBar<Integer> bar, double from, double to) {
        // Thumbs are taken to sit 12 dp in from each end, so a fraction f maps to x = radius + f *
        // width. One down, one halfway move and one up event move a thumb from its start to its
        // target.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 2 * radius;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (radius + from * width), radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (float) (radius + (from + to) / 2 * width), radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, (float) (radius + to * width), radius, 0));
    }

    @Test
    public void dragAndSaveAddsSegmentWithRangeModeAndColour() {
        ActivityTrimmerNew trimmer = openTrimmer(false, 0);
        RangeSeekBar<Integer> bar = bar(trimmer);
        assertEquals(10000, (int) bar.getSelectedMaxValue());

        // On the 10 s clip, fraction 0.25 moves the low thumb to 2500 ms and 0.75 moves the high
        // thumb to 7500 ms; the 100 ms tolerance covers pixel rounding.
        drag(bar, 0, 0.25);
        drag(bar, 1, 0.75);
        // Fit saves output type 0; the ci5 colour button saves "#E91E63" and its own id.
        trimmer.findViewById(R.id.btnViewSquareFit).performClick();
        trimmer.findViewById(R.id.ci5).performClick();
        trimmer.findViewById(R.id.btSave).performClick();

        assertEquals(1, AppFlags.VIDEO_DETAILS_LIST.size());
        VideoSegmentsDetails segment = AppFlags.VIDEO_DETAILS_LIST.get(0);
        assertEquals(2500, segment.getStartTime(), 100);
        assertEquals(7500, segment.getEndTime(), 100);
        assertEquals(0, segment.getOutputType());
        assertEquals("#E91E63", segment.getBgColor());
        assertEquals(R.id.ci5, segment.getColorBtnId());
        assertEquals(CLIP, segment.getVideoPath());
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
    }

    @Test
    public void editModeRestoresAndChangesOnlyTheNamedRow() {
        // Editing row 1 must load its 2000 to 6000 range into the bar and save Stretch (type 2)
        // over that row in place. The list stays at two rows and row 0 keeps type 1.
        AppFlags.VIDEO_DETAILS_LIST.add(new VideoSegmentsDetails("a", CLIP, 0, 4000, 1, "#000000", true, R.id.ci3));
        AppFlags.VIDEO_DETAILS_LIST.add(new VideoSegmentsDetails("b", CLIP, 2000, 6000, 0, "#FFFFFF", true, R.id.ci0));
        ActivityTrimmerNew trimmer = openTrimmer(true, 1);
        assertEquals(2000, (int) bar(trimmer).getSelectedMinValue());
        assertEquals(6000, (int) bar(trimmer).getSelectedMaxValue());

        trimmer.findViewById(R.id.btnViewSquareStretch).performClick();
        trimmer.findViewById(R.id.btSave).performClick();

        assertEquals(2, AppFlags.VIDEO_DETAILS_LIST.size());
        assertEquals(2, AppFlags.VIDEO_DETAILS_LIST.get(1).getOutputType());
        assertEquals(6000, AppFlags.VIDEO_DETAILS_LIST.get(1).getEndTime());
        assertEquals(1, AppFlags.VIDEO_DETAILS_LIST.get(0).getOutputType());
    }

    @Test
    public void selectionUnderOneSecondOrTotalOverOneHourAddsNothing() {
        ActivityTrimmerNew trimmer = openTrimmer(false, 0);
        // Dragging the high thumb from the end to 0.05 leaves 0 to 500 ms, under the 1 s minimum,
        // so nothing is saved.
        drag(bar(trimmer), 1, 0.05);
        trimmer.findViewById(R.id.btSave).performClick();
        assertEquals("Video should be more than 1 second.Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppFlags.VIDEO_DETAILS_LIST.size());

        // 3595000 ms is 59 min 55 s; adding the whole 10 s clip would make 3605000 ms, over the
        // 3600000 ms hour.
        AppFlags.VIDEO_DETAILS_LIST.add(new VideoSegmentsDetails("long", CLIP, 0, 3595000, 1, "#000000", true, R.id.ci3));
        trimmer = openTrimmer(false, 1);
        trimmer.findViewById(R.id.btSave).performClick();
        assertEquals("Video limit reached. Maximum video limit is 1 hr. Please reselect.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppFlags.VIDEO_DETAILS_LIST.size());
    }

    @Test
    public void trimmerKeepsTheScreenOnOnlyWhileItIsShown() {
        ActivityController<ActivityTrimmerNew> trimmer = openTrimmer(CLIP, false, 0);
        // The latest wake lock is the trimmer's: held while shown, released on pause and stop, and
        // taken again on start and resume.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        trimmer.pause().stop();
        assertFalse("left with the home button", screenOn.isHeld());
        trimmer.start().resume();
        assertTrue(screenOn.isHeld());
    }

    @Test
    public void unreadableClipEndsTheWaitWithAMessage() {
        String broken = "/sdcard/DCIM/broken.mp4";
        // Makes setting this path as the player's source throw an IOException, so the trimmer must
        // close its waiting dialog and show a message.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        openTrimmer(broken, false, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video have some problem retry", ShadowToast.getTextOfLatestToast());
    }
}
