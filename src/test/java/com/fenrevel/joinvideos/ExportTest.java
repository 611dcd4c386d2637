/*
 * Builds real clips and music files with JavaCV recorders in a temporary folder, then exports
 * them. Each export starts from an intent made by clicking through the list screen and sound
 * dialog, as a user would. The service's onHandleIntent then runs, either directly or on a daemon
 * thread that can be cancelled. The output file named by AppFlags.strname is read back with
 * FFmpegFrameGrabber to check its size, length, colours and sound. The tests share static state:
 * the AppFlags fields and FakeMediaStore. setUp resets the progress value and the fake store, and
 * tearDown clears the in-progress flag.
 */
package com.fenrevel.joinvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.fenrevel.joinvideos.mycreations.ActivityMyCreations;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * With 44100 samples a second at 15 frames a second, each recorded frame gets RATE / FPS =
     * 2940 samples of tone, so a clip's sound and picture end together.
     */
    private static final int RATE = 44100, FPS = 15;
    /**
     * Channels are in BGR byte order, matching how clip writes each pixel byte by byte: BLUE has
     * its first byte at 255 and GREEN its second.
     */
    private static final int[] BLUE = { 255, 0, 0 }, GREEN = { 0, 255, 0 }, MAGENTA = { 255, 0, 255 };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Absolute paths of the two clips that setUp records fresh for every test.
     */
    private String landscapeWithSound, portraitSilent;

    @Before
    public void setUp() throws Exception {
        // Reset so that each later "progressVal > 80" check can only be met by the export in the
        // same test.
        AppFlags.progressVal = 0;
        FakeMediaStore.clear();
        // A 320x240 clip with one audio channel and no green rows, and a silent 240x320 clip whose
        // top 80 rows (a quarter of its height) are green.
        landscapeWithSound = clip("landscape.mp4", 320, 240, 1, 0);
        portraitSilent = clip("portrait.mp4", 240, 320, 0, 80);
    }

    @After
    public void tearDown() {
        AppFlags.isVideoConversionProgress = false;
    }

    /** A blue clip of 2 s whose top greenRows rows are green, with a tone when it has sound. */
    private String clip(String name, int width, int height, int channels, int greenRows) throws Exception {
        File file = folder.newFile(name);
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, width, height, channels);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        recorder.setVideoQuality(1);
        recorder.setFrameRate(FPS);
        recorder.setSampleRate(RATE);
        recorder.start();
        // Three unsigned-byte channels per pixel, filled once and then recorded for every frame.
        Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
        ByteBuffer pixels = (ByteBuffer) frame.image[0];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] bgr = y < greenRows ? GREEN : BLUE;
                for (int c = 0; c < 3; c++) {
                    // Absolute puts at y * imageStride + x * 3 + c honour any row padding in the
                    // stride and leave the buffer position untouched.
                    pixels.put(y * frame.imageStride + x * 3 + c, (byte) bgr[c]);
                }
            }
        }
        // 2 * FPS = 30 frames, that is 2 s of picture; sound is added only when the clip has a
        // channel.
        for (int i = 0; i < 2 * FPS; i++) {
            recorder.record(frame);
            if (channels > 0) {
                recorder.recordSamples(RATE, 1, tone(RATE / FPS));
            }
        }
        recorder.stop();
        recorder.release();
        return file.getAbsolutePath();
    }

    /**
     * A 440 Hz sine of peak 12000, which is well above the 5000 that read's loudness checks need,
     * while silence peaks at 0. The buffer is flipped so the recorder reads it from index 0.
     */
    private static ShortBuffer tone(int samples) {
        ShortBuffer buffer = ShortBuffer.allocate(samples);
        for (int i = 0; i < samples; i++) {
            buffer.put((short) (12000 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        buffer.flip();
        return buffer;
    }

    /** 1 s of silence, then 3 s of tone. */
    private String music() throws Exception {
        File file = folder.newFile("music.wav");
        // A recorder with one audio channel and no picture size, so the WAV holds sound only.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 1);
        recorder.setFormat("wav");
        recorder.setAudioCodec(avcodec.AV_CODEC_ID_PCM_S16LE);
        recorder.setSampleRate(RATE);
        recorder.start();
        // A freshly allocated ShortBuffer is all zeros, so RATE samples give 1 s of silence before
        // 3 * RATE = 132300 samples of tone.
        recorder.recordSamples(RATE, 1, ShortBuffer.allocate(RATE));
        recorder.recordSamples(RATE, 1, tone(3 * RATE));
        recorder.stop();
        recorder.release();
        return file.getAbsolutePath();
    }

    /**
     * Lists the segments on the list screen, picks the music if any, and presses OK in the sound
     * dialog, as a user does.
     */
    private Intent exportIntent(String music, int musicPosition, VideoSegmentsDetails... segments) {
        // The list screen is created before the segments are added; the finish click then finds
        // them in the shared list.
        ActivitySelectedVideoList screen = Robolectric.buildActivity(ActivitySelectedVideoList.class).setup().get();
        for (VideoSegmentsDetails segment : segments) {
            AppFlags.VIDEO_DETAILS_LIST.add(segment);
        }
        screen.findViewById(R.id.btnfinish).performClick();
        Dialog sound = ShadowDialog.getLatestDialog();
        // Choosing custom sound starts the audio picker. Its result is fed back with the "path"
        // and "minTime" extras the picker returns.
        if (music != null) {
            sound.findViewById(R.id.radio_custom).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("path", music).putExtra("minTime", musicPosition));
        }
        sound.findViewById(R.id.btn_ok).performClick();
        return shadowOf(screen).getNextStartedService();
    }

    /** The service as Robolectric creates it; the export itself is its onHandleIntent. */
    private static ServiceVideoProcessing service(Intent intent) {
        // create() runs only the service's creation; the tests call onHandleIntent themselves so
        // the export runs synchronously or on their own thread.
        return Robolectric.buildService(ServiceVideoProcessing.class, intent).create().get();
    }

    /** Starts the export on a thread of its own, as the service's worker thread runs it. */
    private static Thread exporting(final Intent intent) {
        final ServiceVideoProcessing service = service(intent);
        Thread exporting = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleIntent(intent);
            }
        });
        // As a daemon, an export that never ends does not keep the test JVM alive after the join
        // times out.
        exporting.setDaemon(true);
        exporting.start();
        return exporting;
    }

    /**
     * The time of the last video frame, the loudest sample in the first half second and the time of
     * the last sound, in that order.
     */
    private static long[] read(File output) throws Exception {
        // Frame timestamps are in microseconds, so 500000 below is the first half second. A frame
        // counts as video if it has an image, otherwise as audio if it has samples.
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(output);
        grabber.start();
        long lastVideo = 0, loudestEarly = 0, lastAudio = 0;
        Frame frame;
        while ((frame = grabber.grabFrame()) != null) {
            if (frame.image != null) {
                lastVideo = frame.timestamp;
            } else if (frame.samples != null) {
                lastAudio = frame.timestamp;
            }
            if (frame.samples != null && frame.timestamp < 500000) {
                // Only the first sample plane is read; Math.abs works on the short widened to int,
                // so -32768 does not overflow.
                ShortBuffer samples = (ShortBuffer) frame.samples[0];
                while (samples.hasRemaining()) {
                    loudestEarly = Math.max(loudestEarly, Math.abs(samples.get()));
                }
            }
        }
        grabber.stop();
        grabber.release();
        return new long[] { lastVideo, loudestEarly, lastAudio };
    }

    private static int[] pixel(FFmpegFrameGrabber grabber, long timestamp, int x, int y) throws Exception {
        grabber.setTimestamp(timestamp);
        Frame frame = grabber.grabImage();
        ByteBuffer pixels = (ByteBuffer) frame.image[0];
        // The offset uses the decoded frame's own channel count and stride; & 0xff turns each
        // signed byte back into 0 to 255.
        int at = y * frame.imageStride + x * frame.imageChannels;
        return new int[] { pixels.get(at) & 0xff, pixels.get(at + 1) & 0xff, pixels.get(at + 2) & 0xff };
    }

    private static void assertColour(int[] expected, int[] actual) {
        for (int c = 0; c < 3; c++) {
            // Allows 60 levels per channel for lossy encoding and scaling.
            assertEquals("BGR channel " + c, expected[c], actual[c], 60);
        }
    }

    @Test
    public void joinsSegmentsIntoSquareMp4WithEachModeAndSoundWhileProgressShows() throws Exception {
        // Three 1 s segments in modes 0 (Fit), 1 (Crop Sides) and 2 (Stretch) give an output of
        // about 3 s. The stretch segment takes 500 to 1500 ms of the portrait clip.
        Intent intent = exportIntent(null, 0,
                // The host's bitmaps keep BGRA where a device keeps RGBA, so a drawn background has red and
                // blue swapped here: magenta reads the same either way.
                new VideoSegmentsDetails("fit", landscapeWithSound, 0, 1000, 0, "#FF00FF", true, R.id.ci6),
                new VideoSegmentsDetails("crop", portraitSilent, 0, 1000, 1, "#000000", false, R.id.ci3),
                new VideoSegmentsDetails("stretch", portraitSilent, 500, 1500, 2, "#000000", false, R.id.ci3));
        // The progress screen must exist before the export so it can receive the finish and open
        // My Creations.
        ActivityProgressShow progress = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
        service(intent).onHandleIntent(intent);
        // Runs main-looper work posted by the export, up to 1 s of virtual time, before the
        // progress screen's result is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        assertEquals(ActivityMyCreations.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());

        File output = new File(AppFlags.strname);
        assertTrue(output.getParentFile().getPath().endsWith("CE_MergeVideos"));
        assertFalse(AppFlags.isVideoConversionProgress);
        assertTrue(AppFlags.progressVal > 80);
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(output);
        grabber.start();
        assertEquals(540, grabber.getImageWidth());
        assertEquals(540, grabber.getImageHeight());
        assertTrue(grabber.getAudioChannels() > 0);
        long[] read = read(output);
        assertEquals(3000000, read[0], 200000);
        // The first clip, the only one with sound, fills 0 to 1 s, so its 12000-peak tone is the
        // early sound.
        assertTrue("the first clip's own sound", read[1] > 5000);

        // Fit: the landscape clip whole, with the chosen colour above and below it.
        assertColour(MAGENTA, pixel(grabber, 500000, 270, 10));
        assertColour(BLUE, pixel(grabber, 500000, 270, 270));
        // Crop Sides: the portrait clip's middle square, so its green top is cut away.
        assertColour(BLUE, pixel(grabber, 1500000, 270, 110));
        assertColour(BLUE, pixel(grabber, 1500000, 10, 270));
        // Stretch: the whole portrait clip squeezed to a square, green top included.
        assertColour(GREEN, pixel(grabber, 2500000, 270, 110));
        assertColour(BLUE, pixel(grabber, 2500000, 10, 270));
        grabber.stop();
        grabber.release();
    }

    @Test
    public void musicPlaysFromItsStartPositionUnderEveryClip() throws Exception {
        // The music starts at 1000 ms, past its 1 s of silence. Its tone is therefore the only
        // loud sound in the first half second, since the first clip is silent.
        Intent intent = exportIntent(music(), 1000,
                new VideoSegmentsDetails("silent", portraitSilent, 0, 1000, 1, "#000000", false, R.id.ci3),
                new VideoSegmentsDetails("sound", landscapeWithSound, 0, 1000, 1, "#000000", true, R.id.ci3));
        service(intent).onHandleIntent(intent);

        long[] output = read(new File(AppFlags.strname));
        assertEquals(2000000, output[0], 200000);
        assertTrue("the music's tone from 1 s on", output[1] > 5000);
    }

    @Test
    public void cancelOnProgressScreenStopsExportAndLeavesNoFile() throws Exception {
        // Two 2 s segments give the export enough frames to still be running when cancel is
        // pressed.
        Intent intent = exportIntent(null, 0,
                new VideoSegmentsDetails("a", landscapeWithSound, 0, 2000, 0, "#FFFFFF", true, R.id.ci0),
                new VideoSegmentsDetails("b", portraitSilent, 0, 2000, 0, "#FFFFFF", false, R.id.ci0));
        // The device's media index, which the service removes the cancelled file from.
        FakeMediaStore.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[] { MediaStore.Video.Media._ID });
        ActivityProgressShow progress = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
        Thread exporting = exporting(intent);
        // Polls every 10 ms until the export has processed a frame, or has already ended, so the
        // cancel lands mid-export.
        while (ServiceVideoProcessing.processingFrame == 0 && exporting.isAlive()) {
            Thread.sleep(10);
        }
        progress.findViewById(R.id.btnCancel).performClick();
        // Waits at most a minute; the assertions below then show whether the cancel stopped the
        // export and removed its file.
        exporting.join(TimeUnit.MINUTES.toMillis(1));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        assertTrue(progress.isFinishing());
        assertFalse(new File(AppFlags.strname).exists());
        assertFalse(AppFlags.isVideoConversionProgress);
    }

    @Test
    public void silentClipTrimmedToStartLaterGetsOnlyItsOwnLengthOfBlankSound() throws Exception {
        // The middle clip is silent and starts at 1000 ms of its source. Its blank sound must last
        // only its 1 s, keeping the last sound near the last frame of the roughly 3 s output.
        Intent intent = exportIntent(null, 0,
                new VideoSegmentsDetails("a", landscapeWithSound, 0, 1000, 1, "#000000", true, R.id.ci3),
                new VideoSegmentsDetails("b", portraitSilent, 1000, 2000, 1, "#000000", false, R.id.ci3),
                new VideoSegmentsDetails("c", landscapeWithSound, 0, 1000, 1, "#000000", true, R.id.ci3));
        service(intent).onHandleIntent(intent);

        long[] output = read(new File(AppFlags.strname));
        // Each clip boundary drops a frame and the last sound may run a few frames over.
        assertEquals(output[0], output[2], 250000);
    }

    @Test
    public void silentFirstClipStillGivesTheOthersSound() throws Exception {
        Intent intent = exportIntent(null, 0,
                new VideoSegmentsDetails("silent", portraitSilent, 0, 1000, 1, "#000000", false, R.id.ci3),
                new VideoSegmentsDetails("sound", landscapeWithSound, 0, 1000, 1, "#000000", true, R.id.ci3));
        // The first segment has no sound, yet the output must still carry an audio stream for the
        // second one.
        service(intent).onHandleIntent(intent);

        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(AppFlags.strname);
        grabber.start();
        assertTrue(grabber.getAudioChannels() > 0);
        grabber.stop();
        grabber.release();
    }

    @Test
    public void nextExportsProgressScreenStartsAtZero() throws Exception {
        VideoSegmentsDetails a = new VideoSegmentsDetails("a", landscapeWithSound, 0, 1000, 1, "#000000", true, R.id.ci3);
        // The same segment twice makes a 2 s export that runs to completion and leaves progressVal
        // above 80.
        Intent earlier = exportIntent(null, 0, a, a);
        service(earlier).onHandleIntent(earlier);
        assertTrue(AppFlags.progressVal > 80);

        Intent next = exportIntent(null, 0, a, a);
        // Only creates the next service without exporting, so the progress screen must show 0%
        // even though the earlier export's value is still high.
        service(next);
        ActivityProgressShow progress = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
        assertEquals("Exporting Video... 0%", ((TextView) progress.findViewById(R.id.txtProgress)).getText().toString());
    }

    /** An mp4 with a tone of the given seconds and no picture. */
    private String soundOnly(String name, int seconds) throws Exception {
        File file = folder.newFile(name);
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 1);
        recorder.setFormat("mp4");
        recorder.setSampleRate(RATE);
        recorder.start();
        recorder.recordSamples(RATE, 1, tone(seconds * RATE));
        recorder.stop();
        recorder.release();
        return file.getAbsolutePath();
    }

    /** Tells whether the export, on a thread of its own, ended within a minute. */
    private static boolean ends(Intent intent) throws InterruptedException {
        // The join waits up to a minute; a thread still alive afterwards means the export did not
        // end.
        Thread exporting = exporting(intent);
        exporting.join(TimeUnit.MINUTES.toMillis(1));
        return !exporting.isAlive();
    }

    @Test
    public void unreadableClipOrMusicStillLetsTheExportEnd() throws Exception {
        VideoSegmentsDetails a = new VideoSegmentsDetails("a", landscapeWithSound, 0, 1000, 1, "#000000", true, R.id.ci3);
        // The music path names a file that was never created in the folder. The export still ends,
        // with its 2 s of two clips.
        assertTrue("music gone after it was chosen", ends(exportIntent(new File(folder.getRoot(), "gone.mp3").getPath(), 0, a, a)));
        assertEquals(2000000, read(new File(AppFlags.strname))[0], 200000);
        assertTrue("music with no sound in it", ends(exportIntent(soundOnly("empty.mp4", 0), 0, a, a)));

        String missing = new File(folder.getRoot(), "deleted.mp4").getPath();
        // The second clip's file does not exist, so only the first 1 s segment reaches the output.
        assertTrue("a clip gone after it was listed", ends(exportIntent(null, 0,
                a, new VideoSegmentsDetails("b", missing, 0, 1000, 1, "#000000", false, R.id.ci3))));
        assertEquals(1000000, read(new File(AppFlags.strname))[0], 200000);

        // The first clip has sound but no picture; the output keeps only the 1 s from the second
        // segment.
        assertTrue("a first clip with no picture", ends(exportIntent(null, 0,
                new VideoSegmentsDetails("voice", soundOnly("voice.mp4", 2), 0, 1000, 1, "#000000", true, R.id.ci3), a)));
        assertEquals(1000000, read(new File(AppFlags.strname))[0], 200000);
    }
}
