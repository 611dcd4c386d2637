/*
 * Tests the list screen of chosen segments and its sound dialog. Each test gets a fresh screen and
 * reads its rows through the adapter. trimmerSaves copies what the trimmer does: add segments to
 * the shared AppFlags.VIDEO_DETAILS_LIST, then return RESULT_OK to the screen. Pressing finish
 * with enough segments opens the dialog, whose OK starts ServiceVideoProcessing. The tests check
 * the extras that carry the sound choice: "audioUri", "musicPosition" and "isOrignalSound".
 * Pressing OK sets AppFlags.isVideoConversionProgress, which tearDown clears for the next test.
 */
package com.fenrevel.joinvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrevel.joinvideos.audiogallery.ActivitySelectAudio;
import com.fenrevel.joinvideos.videotrimmer.myslider.ActivityTrimmerNew;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SegmentListAndSoundTest {

    private ActivitySelectedVideoList screen;
    private ListView list;

    @Before
    public void setUp() {
        FakeMediaStore.clear();
        screen = Robolectric.buildActivity(ActivitySelectedVideoList.class).setup().get();
        list = screen.findViewById(R.id.PhoneAudioList);
    }

    @After
    public void tearDown() {
        AppFlags.isVideoConversionProgress = false;
    }

    /** As the trimmer does: segments are saved, then RESULT_OK comes back. */
    private void trimmerSaves(VideoSegmentsDetails... segments) {
        for (VideoSegmentsDetails segment : segments) {
            AppFlags.VIDEO_DETAILS_LIST.add(segment);
        }
        // The screen's last started activity is the trimmer; the result is routed back to that
        // intent, as Android would.
        Intent trimmer = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(trimmer, Activity.RESULT_OK, null);
        // Runs work the result posted to the main looper before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void twoSegments() {
        // The first segment runs 5000 to 65000 ms, shown as "00:05 - 01:05 | 01:00" with its 60000
        // ms length. Type 0 reads "Fit" and type 1 "Crop Sides".
        trimmerSaves(new VideoSegmentsDetails("first", "/sdcard/a.mp4", 5000, 65000, 0, "#FFFFFF", true, R.id.ci0),
                new VideoSegmentsDetails("second", "/sdcard/b.mp4", 0, 3000, 1, "#000000", false, R.id.ci3));
    }

    private View row(int position) {
        // With no view to reuse, each call builds a fresh row from the current list, so it
        // reflects deletes straight away.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void segmentsListWithRangeAndMode() {
        twoSegments();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", text(row(0), R.id.videoName));
        assertEquals("00:05 - 01:05 | 01:00", text(row(0), R.id.videoDur));
        assertEquals("Fit", text(row(0), R.id.videoSqType));
        assertEquals("Crop Sides", text(row(1), R.id.videoSqType));
        assertEquals(2, SharedPrefsClass.getSettings(screen).getVideoCount());
        // The banner container's first child must be an AdView, and the list must still get a
        // nonzero height.
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_banner_container)).getChildAt(0) instanceof AdView);
        // The banner, online, leaves the list its room.
        assertTrue(list.getHeight() > 0);
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndEditOpensTrimmerOnIt() {
        twoSegments();

        // Edit opens the trimmer in edit mode on that row's index and path.
        row(1).findViewById(R.id.imgEdit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityTrimmerNew.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("editMode", false));
        assertEquals(1, edit.getIntExtra("listIndex", -1));
        assertEquals("/sdcard/b.mp4", edit.getStringExtra("videouripath"));

        // Delete only asks first; the list keeps both rows until the positive button is pressed.
        row(0).findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(confirm).getTitle().toString());
        assertEquals(2, AppFlags.VIDEO_DETAILS_LIST.size());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("second", text(row(0), R.id.videoName));
    }

    @Test
    public void addStopsAtFiveAndFinishNeedsTwo() {
        // With one segment, finish shows a toast and starts no service.
        trimmerSaves(new VideoSegmentsDetails("only", "/sdcard/a.mp4", 0, 3000, 1, "#000000", true, R.id.ci3));
        screen.findViewById(R.id.btnfinish).performClick();
        assertEquals("Select at least 2 Videos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedService());

        screen.findViewById(R.id.btnAddMore).performClick();
        // Default true means the extra must be present and false for this to pass.
        assertFalse(shadowOf(screen).getNextStartedActivity().getBooleanExtra("adsFlag", true));
        // Four more make five segments, after which add refuses with a toast and starts nothing.
        for (int i = 0; i < 4; i++) {
            AppFlags.VIDEO_DETAILS_LIST.add(new VideoSegmentsDetails("more", "/sdcard/a.mp4", 0, 3000, 1, "#000000", true, R.id.ci3));
        }
        screen.findViewById(R.id.btnAddMore).performClick();
        assertEquals("Maximum 5 videos added", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void okInSoundDialogStartsExportWithOriginalSound() {
        twoSegments();
        screen.findViewById(R.id.btnfinish).performClick();
        Dialog sound = ShadowDialog.getLatestDialog();
        // Original sound is checked by default. OK then sends no "audioUri", a "musicPosition" of
        // 0 and "isOrignalSound" true, and the screen finishes with RESULT_OK.
        assertTrue(((RadioButton) sound.findViewById(R.id.radio_original)).isChecked());
        sound.findViewById(R.id.btn_ok).performClick();

        Intent export = shadowOf(screen).getNextStartedService();
        assertEquals(ServiceVideoProcessing.class.getName(), export.getComponent().getClassName());
        assertNull(export.getStringExtra("audioUri"));
        assertEquals(0, export.getIntExtra("musicPosition", -1));
        assertTrue(export.getBooleanExtra("isOrignalSound", false));
        assertTrue(AppFlags.isVideoConversionProgress);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void originalSoundIsSentWhenNoTrackIsChosenOrAnEarlierOneIsDropped() {
        twoSegments();
        screen.findViewById(R.id.btnfinish).performClick();
        Dialog sound = ShadowDialog.getLatestDialog();
        sound.findViewById(R.id.radio_custom).performClick();
        // A picker result without a "path" leaves no track, so the export still uses original
        // sound.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        sound.findViewById(R.id.btn_ok).performClick();
        assertTrue(shadowOf(screen).getNextStartedService().getBooleanExtra("isOrignalSound", false));

        sound.findViewById(R.id.radio_custom).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", "/sdcard/Music/song.mp3"));
        // Cancelling the dialog after a track was picked drops it, so the next dialog's OK sends
        // no "audioUri".
        sound.cancel();
        screen.findViewById(R.id.btnfinish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent export = shadowOf(screen).getNextStartedService();
        assertNull(export.getStringExtra("audioUri"));
        assertTrue(export.getBooleanExtra("isOrignalSound", false));
    }

    @Test
    public void pickedTrackAndStartComeBackAndCancelReturnsToOriginalSound() {
        twoSegments();
        screen.findViewById(R.id.btnfinish).performClick();
        Dialog sound = ShadowDialog.getLatestDialog();
        sound.findViewById(R.id.radio_custom).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivitySelectAudio.class.getName(), pick.getComponent().getClassName());

        // One audio row: id 3, title "Song", its path and a duration of 90000 ms.
        FakeMediaStore.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new Object[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
                new Object[] { 3L, "Song", "/sdcard/Music/song.mp3", 90000 });
        ActivitySelectAudio picker = Robolectric.buildActivity(ActivitySelectAudio.class, pick).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.audioList)).performItemClick(0);
        ((SeekBar) picker.findViewById(R.id.audioStartSeek)).setProgress(15000);
        picker.findViewById(R.id.btnAudioDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("/sdcard/Music/song.mp3", picked.getStringExtra("path"));
        assertEquals(15000, picked.getIntExtra("minTime", -1));

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        // The dialog shows the file name taken from the path and reveals the music seek layout.
        assertEquals("Song Name=song.mp3", ((TextView) sound.findViewById(R.id.musicName)).getText().toString());
        assertEquals(View.VISIBLE, sound.findViewById(R.id.musicSeekLayout).getVisibility());

        sound.findViewById(R.id.radio_custom).performClick();
        // A cancelled second pick switches back to original sound and hides the seek layout, so OK
        // sends no track.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(((RadioButton) sound.findViewById(R.id.radio_original)).isChecked());
        assertEquals(View.GONE, sound.findViewById(R.id.musicSeekLayout).getVisibility());
        sound.findViewById(R.id.btn_ok).performClick();
        Intent export = shadowOf(screen).getNextStartedService();
        assertNull(export.getStringExtra("audioUri"));
        assertTrue(export.getBooleanExtra("isOrignalSound", false));
    }
}
