/*
 * Exports the selected clips as one square MP4 inside a foreground IntentService, keeping a wake
 * lock and sending progress and state through AppFlags. onHandleIntent opens the music grabber if
 * a track was given, then the recorder. It starts an ImageGrabber thread that decodes and rotates
 * each clip's trimmed frames into a 12-slot IPLBuffer queue, while the worker thread takes them,
 * reshapes each one for the clip's output type and records it. After all video is written, it
 * appends each clip's own sound or a fill sound from AppFlags.getAudioPath(), then loops the music
 * track to cover the video. On cancel it deletes the output file, then drains the queue, releases
 * everything and posts a closing notification.
 */
package com.fenrevel.joinvideos;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.fenrevel.joinvideos.mycreations.ActivityMyCreations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.CvRect;
import org.bytedeco.opencv.opencv_core.IplImage;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FFmpegLogCallback;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;

/**
 * Two threads use one instance: the IntentService worker in onHandleIntent and the ImageGrabber
 * thread. The grabber thread alone writes imageGrabber, orientation and the old/new size fields;
 * the two share only iplBuffer and the AppFlags cancel flag.
 */
public class ServiceVideoProcessing extends IntentService {
    /**
     * Opened again for each clip by prepareImageGrabber on the grabber thread, and stopped and
     * released at the end of that clip.
     */
    public FFmpegFrameGrabber imageGrabber;
    /**
     * Output timestamp, in microseconds, of the last video frame recorded; it is the numerator of
     * the progress percentage.
     */
    public static long processingFrame = 0;
    IPLBuffer iplBuffer;
    /**
     * Holds either the music track or the fill-sound file, and is closed and reopened at the start
     * of every looping pass.
     */
    public FFmpegFrameGrabber soundGrabber;
    public FFmpegFrameRecorder recorder;
    File dir;
    /**
     * musicPosition is compared as musicPosition * 1000 against microsecond grabber timestamps, so
     * it is read in milliseconds. dimension is the edge of the square output.
     */
    int musicPosition = 0, imageWidth, imageHeight, dimension = 540;
    boolean flag = false;
    /**
     * Set by getHeightWidth for the current clip; the grabber thread resizes frames only when the
     * new size differs from the old one.
     */
    int oldH = 0, oldW = 0, newH = 0, newW = 0;

    /**
     * Per-clip trim bounds in microseconds, reused while summing the total duration.
     */
    long min, max;
    /**
     * Sum of all trimmed clip durations in microseconds; the denominator of the progress
     * percentage.
     */
    static long totalVideoTime = 0;
    static long totalTime = 0;
    String inputAudioFile, outputVideoFile, fname;
    boolean isOriginalSound = false;
    static int progressPercent;
    Thread grabberThread;
    /**
     * progressTemp counts frames up to 50 for the early-progress nudge; outputType is the current
     * clip's frame mode.
     */
    int progressTemp = 0, prevProgress = 0, outputType = 0;
    /**
     * Background fill read by createSquaredBitmap; set per clip before that clip's frames are
     * handled.
     */
    String colorFinal = "#000000";
    /**
     * Result of the per-frame transform; cropSquareImage writes it directly instead of returning a
     * value.
     */
    IplImage currentImage = null;
    /**
     * Rotation metadata of the clip being decoded; when the metadata cannot be read or parsed, the
     * previous clip's value stays in place.
     */
    int orientation;
    public static ServiceVideoProcessing serviceObj;

    /**
     * One recorder timestamp per clip, taken when that clip's video ends; the audio phase uses it
     * as that clip's bound.
     */
    List<Long> recorderTimeStamp = new ArrayList<Long>();
    PowerManager.WakeLock wakeLock;


    /**
     * Statics outlive a single service instance, so each new instance resets the progress state.
     * serviceObj lets serviceClose() reach it.
     */
    public ServiceVideoProcessing() {
        super("ServiceVideoProcessing");
        processingFrame = 0;
        totalVideoTime = 0;
        totalTime = 0;
        serviceObj = this;
        progressPercent = 0;
        AppFlags.progressVal = 0;
        AppFlags.vidProcess = 0;
        recorderTimeStamp.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground();
        } else {
            Notification noti = new Notification(R.drawable.ic_launcher, "Merge Videos", System.currentTimeMillis());
            Intent in = new Intent(this, ActivityProgressShow.class);

            PendingIntent pend;
            // API 31 and up require a mutability flag on PendingIntents, hence the separate
            // branch.
            if (Build.VERSION.SDK_INT >= 31)
                pend = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pend = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder nb = new Notification.Builder(this).setContentIntent(pend)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Merge Videos")
                    .setContentText("Exporting Video...");

            noti = nb.getNotification();
            startForeground(4531, noti);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the device awake for the whole export; releaseResource
        // releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "app:MergeVideo");

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // A cancel flag left set by an earlier export is cleared here, so this export is not
        // stopped straight away.
        AppFlags.isVideoConversionProgress = true;
        AppFlags.isVideoDeleteConversionProgress = false;
        // A null "audioUri" means no music track; "isOrignalSound" defaults to true, so each
        // clip's own sound is kept unless the caller says otherwise.
        inputAudioFile = intent.getStringExtra("audioUri");
        musicPosition = intent.getIntExtra("musicPosition", 0);
        isOriginalSound = intent.getBooleanExtra("isOrignalSound", true);

        OpenCVFrameConverter.ToIplImage converterToIpl = new OpenCVFrameConverter.ToIplImage();

        AppFlags.strVidPath = AppFlags.VIDEO_DETAILS_LIST.get(0).getVideoPath();
        // Order matters: prepareRecorder reads the channel count from soundGrabber when music is
        // given, so the sound grabber must be opened first.
        if (inputAudioFile!=null) {
            prepareSoundGrabber();
        }

        prepareRecorder();

        // Trim times are in milliseconds and are scaled to microseconds. Example: clips trimmed
        // 0–4000 ms and 1000–3000 ms give 4,000,000 + 2,000,000 = 6,000,000 µs.
        for (int p = 0; p < AppFlags.VIDEO_DETAILS_LIST.size(); p++) {
            min = AppFlags.VIDEO_DETAILS_LIST.get(p).getStartTime() * 1000L;
            max = AppFlags.VIDEO_DETAILS_LIST.get(p).getEndTime() * 1000L;
            totalTime += max - min;
        }
        totalVideoTime = totalTime;


        iplBuffer = new IPLBuffer();
        // The producer thread starts before the consumer loop and blocks on put once 12 frames are
        // waiting.
        grabberThread = new Thread(new ImageGrabber(iplBuffer));
        grabberThread.start();

        IplImageWithInfo iplImageWithInfo = null;

        // Both threads walk VIDEO_DETAILS_LIST in the same order. The consumer ends a clip when a
        // frame's sourceTime reaches that clip's end, so each clip's frames pair up with the right
        // outputType and colorFinal.
        for (int p = 0; p < AppFlags.VIDEO_DETAILS_LIST.size(); p++) {
            outputType = AppFlags.VIDEO_DETAILS_LIST.get(p).getOutputType();
            colorFinal = AppFlags.VIDEO_DETAILS_LIST.get(p).getBgColor();

            garbageCollectMethod();

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {

            }
            long startTime = AppFlags.VIDEO_DETAILS_LIST.get(p).getStartTime() * 1000L;
            long endTime = AppFlags.VIDEO_DETAILS_LIST.get(p).getEndTime() * 1000L;
            int nullCount = 0;
            // The loop has no increment: frameTime moves only when an item from the queue carries
            // a new sourceTime.
            for (long frameTime = startTime; frameTime < endTime; ) {
                currentImage = null;
                if (AppFlags.isVideoDeleteConversionProgress) {
                    break;
                }

                try {
                    // This pause is paid on every frame, so a 10-second clip at 30 fps (300
                    // frames) spends at least 6 seconds sleeping here.
                    Thread.sleep(20);
                } catch (InterruptedException e) {

                }

                try {
                    // Blocks until the grabber thread queues a frame or an empty marker.
                    iplImageWithInfo = iplBuffer.get();
                    if (iplImageWithInfo.iplImage != null) {
                        frameTime = iplImageWithInfo.sourceTime;
                        nullCount = 0;
                        // timeStamp is the frame's place in the merged output. Example: after a
                        // first clip that spanned 4,000,000 µs, a frame at 1,500,000 µs in a clip
                        // trimmed from 1,000,000 µs is stamped 500,000 + 4,000,000 = 4,500,000.
                        recorder.setTimestamp(iplImageWithInfo.timeStamp);
                        // Mode 0 pads to a square in colorFinal and scales it to dimension. Mode
                        // 1 centre-crops to a square at source size. Mode 2 keeps the frame as the
                        // grabber thread delivered it.
                        if (outputType == 0) {
                            currentImage = iplImageWithInfo.iplImage;
                            // Returns a new four-channel image; the source frame is freed
                            // separately below.
                            currentImage = createSquaredBitmap(currentImage, dimension, dimension);

                        } else if (outputType == 1) {
                            // Sets currentImage to a new cropped copy and releases the source
                            // image itself.
                            cropSquareImage(iplImageWithInfo.iplImage);
                        } else if (outputType == 2) {
                            currentImage = iplImageWithInfo.iplImage;
                        }


                        recorder.record(converterToIpl.convert(currentImage));


                        // Both the queued image and the transformed one are native memory and are
                        // freed after each frame.
                        iplImageWithInfo.iplImage.release();
                        currentImage.release();
                        processingFrame = iplImageWithInfo.timeStamp;
                    } else {
                        // An empty marker still moves frameTime forward. Ten empty markers in a
                        // row end the clip, which matches the grabber thread's own limit, so both
                        // sides move to the next clip together.
                        nullCount++;
                        if (nullCount >= 10)
                            break;
                        frameTime = iplImageWithInfo.sourceTime;
                    }

                    // Example: 4,500,000 * 100 / 6,000,000 = 75.0.
                    double percentVal = ((processingFrame * 100.0) / totalVideoTime);
                    try {
                        // In a locale that writes a comma as the decimal mark, the formatted text
                        // does not parse, and the catch truncates the value instead.
                        percentVal = Double.parseDouble(String.format("%.1f", percentVal));
                    } catch (Exception e) {
                        percentVal = (int) (percentVal);
                    }
                    // 0 marks the video phase; the original-sound copy sets it to 1.
                    AppFlags.vidProcess = 0;

                    progressPercent = (int) percentVal;

                    // progressVal never goes down: with prevProgress 40, a computed 39 leaves it
                    // at 40.
                    if (prevProgress <= progressPercent) {
                        AppFlags.progressVal = progressPercent;
                        prevProgress = progressPercent;
                    }

                    progressTemp++;
                    // Every 50 frames, while both values are below 8, prevProgress is raised by
                    // one. Example: at a real 2 %, prevProgress becomes 3, and progressVal stays 2
                    // until the real value reaches 3.
                    if (progressTemp == 50) {
                        if (prevProgress < 8 && progressPercent < 8) {
                            prevProgress++;
                            progressPercent = prevProgress;
                        }
                        progressTemp = 0;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    garbageCollectMethod();
                } catch (FrameRecorder.Exception e) {
                    if (iplImageWithInfo.iplImage != null) {
                        iplImageWithInfo.iplImage.release();
                    }
                    e.printStackTrace();
                    garbageCollectMethod();
                } finally {
                    // This also matches 0, so while progress is below 1 % a collection is
                    // requested on every frame.
                    if (progressPercent % 8 == 0) {
                        garbageCollectMethod();
                    }
                }

            }
            // A cancel breaks only the inner loop, so this list still gets exactly one entry per
            // clip, as the audio phase indexes it by clip.
            recorderTimeStamp.add(recorder.getTimestamp());

            garbageCollectMethod();
        }

        // Runs only after all video has been recorded, one clip after another, so each clip's
        // audio follows the previous one's.
        for (int p = 0; p < AppFlags.VIDEO_DETAILS_LIST.size(); p++) {

            // A clip with its audio flag set gets its own sound copied when original sound is
            // kept. A clip without it gets the fill sound instead. With original sound off,
            // neither happens and only the music phase adds audio.
            if (AppFlags.VIDEO_DETAILS_LIST.get(p).getAudioFlag()) {
                try {
                    if (isOriginalSound && !AppFlags.isVideoDeleteConversionProgress) {
                        FFmpegFrameGrabber clipGrabber = new FFmpegFrameGrabber(AppFlags.VIDEO_DETAILS_LIST.get(p).getVideoPath());
                        try {
                            clipGrabber.start();
                        } catch (FrameGrabber.Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            long trimStartTime = AppFlags.VIDEO_DETAILS_LIST.get(p).getStartTime() * 1000L;
                            // Seeks to the trim start so the copied sound lines up with the
                            // trimmed video.
                            if (trimStartTime > 0)
                                clipGrabber.setTimestamp(trimStartTime);
                        } catch (FrameGrabber.Exception e) {

                        }
                        // Example: a first clip trimmed 2000–5000 ms ends video at about 3,000,000
                        // µs; after the seek the grabber is at 2,000,000, so the bound is
                        // 5,000,000, equal to the trim end.
                        long timestamp = recorderTimeStamp.get(p) + clipGrabber.getTimestamp();
                        long lenTime = clipGrabber.getLengthInTime();
                        long trimEndTime = AppFlags.VIDEO_DETAILS_LIST.get(p).getEndTime() * 1000L;

                        while (true) {
                            if (clipGrabber.getTimestamp() > timestamp) break;
                            if (clipGrabber.getTimestamp() >= lenTime) break;
                            if (clipGrabber.getTimestamp() > trimEndTime) break;

                            if (AppFlags.isVideoDeleteConversionProgress) {
                                break;
                            }

                            Frame frm = null;
                            try {
                                frm = clipGrabber.grabFrame();
                                // Only audio frames are recorded, and video frames from this
                                // grabber are dropped. At the end of the stream grabFrame returns
                                // null, the dereference throws, and the catch ends the loop.
                                if (frm.image == null) {
                                    recorder.record(frm);
                                    AppFlags.vidProcess = 1;
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                        try {
                            clipGrabber.stop();
                            clipGrabber.release();
                        } catch (FrameGrabber.Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
            } else if (isOriginalSound) {
                // fillBlankAudio() overwrites inputAudioFile with AppFlags.getAudioPath() and sets
                // it to null on return, so it runs only when no music is laid under the clips. The
                // blank sound lasts as long as the trimmed clip.
                fillBlankAudio(recorderTimeStamp.get(p), (AppFlags.VIDEO_DETAILS_LIST.get(p).getEndTime()
                        - AppFlags.VIDEO_DETAILS_LIST.get(p).getStartTime()) * 1000L);
            }


        }


        // Plays only when music was given and no fill-sound pass has run, since fillBlankAudio
        // leaves inputAudioFile null.
        if (inputAudioFile != null) {

            try {
                long lenTime = 0;
                long audioFrameTime = 0;
                long videoframeTime = 0;
                long totalAudFrTime = 0;
                boolean isFirstPass = true;
                do {

                    // Each pass reopens the track, so it restarts from its beginning and the music
                    // loops until the video is covered.
                    if (inputAudioFile != null) {
                        try {
                            if (soundGrabber != null) {
                                soundGrabber.stop();
                                soundGrabber.release();
                                try {
                                    soundGrabber = null;
                                    garbageCollectMethod();
                                } catch (Exception ex) {

                                }
                            }
                        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {

                        }
                        prepareSoundGrabber();
                    }

                    // skip ahead to the chosen start position, giving up after 11 empty frames in a row
                    if (musicPosition > 0) {
                        audioFrameTime = 0;
                        int nullFrameCount = 0;
                        // Example: musicPosition 15000 skips to 15,000,000 µs.
                        while (musicPosition * 1000 > audioFrameTime) {
                            Frame frm = soundGrabber.grabFrame();
                            audioFrameTime = soundGrabber.getTimestamp();
                            if (frm != null) {
                                nullFrameCount = 0;
                            } else {
                                nullFrameCount++;
                                if (nullFrameCount > 10) {
                                    break;
                                }
                            }
                        }
                    }

                    // The track length and the target, the recorder's timestamp at the end of all
                    // video, are taken once and reused on every pass.
                    if (isFirstPass) {
                        lenTime = soundGrabber.getLengthInTime();
                        videoframeTime = recorder.getTimestamp();
                        isFirstPass = false;
                    }
                    int exCounter = 0;
                    while (true) {

                        // Example: a target of 6,000,000, a 4,000,000-long track and a 1,000,000
                        // skip give 3,000,000 per pass. After two passes the total is 6,000,000,
                        // which is not yet greater, so a third short pass runs until the total
                        // passes the target.
                        if ((totalAudFrTime + soundGrabber.getTimestamp() - audioFrameTime) > videoframeTime)
                            break;
                        if (soundGrabber.getTimestamp() >= lenTime) break;
                        if (AppFlags.isVideoDeleteConversionProgress) {
                            break;
                        }

                        Frame frm = null;
                        try {
                            frm = soundGrabber.grabFrame();
                            // At the end of the stream frm is null and the dereference lands in
                            // the generic catch; the third such failure ends the pass.
                            if (frm.image == null)
                                recorder.record(frm);
                        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
                            // releaseResource stops and releases the recorder, so nothing more can
                            // be written in this pass.
                            e.printStackTrace();
                            releaseResource();
                            break;
                        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
                            e.printStackTrace();
                            releaseResource();
                            break;
                        } catch (Exception e) {
                            exCounter++;
                            if (exCounter > 2)
                                break;
                        }
                    }
                    // Only the part played after the skip point counts toward the covered time. A
                    // pass that covers nothing, as with a track that holds no sound or no longer
                    // opens, ends the loop.
                    totalAudFrTime += (soundGrabber.getTimestamp() - audioFrameTime);

                } while (totalAudFrTime <= videoframeTime && soundGrabber.getTimestamp() > audioFrameTime);
            } catch (Exception e) {
                // A track that did not open throws here too, from getLengthInTime(), and the
                // export goes on without it.

                e.printStackTrace();
            }
        }
        try {
            if (AppFlags.isVideoDeleteConversionProgress) {
                // AppFlags.strname holds the output path set in prepareRecorder.
                deleteFileFromSDCard(AppFlags.strname);
            }
        } catch (Exception e) {

        }


        // On cancel the grabber thread is woken from a full queue and waited for while the cancel
        // flag still stops it, so that nothing is queued after the drain.
        if (AppFlags.isVideoDeleteConversionProgress) {
            grabberThread.interrupt();
            try {
                grabberThread.join();
            } catch (InterruptedException e) {

            }
            // The grabber thread has ended, so this thread alone drains the queue and frees the
            // frames left in it.
            iplBuffer.releaseQueue();
        }

        AppFlags.isVideoConversionProgress = false;
        try {
            // Runs before the recorder is stopped; the second scan at the end runs after
            // releaseResource has finished the file.
            scanMediaCard();
        } catch (Exception e) {

        }
        String CHANNEL_ID = "my_channel_01";
        CharSequence name = getString(R.string.app_name);
        String msg = "Export Successful";
        // The cancel flag is read before releaseResource clears it, so the message still reflects
        // a cancel.
        if (AppFlags.isVideoDeleteConversionProgress) {
            msg = "Exporting video Cancel";
        }
        NotificationCompat.Builder notificationBuilder = new   NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Merge Videos")
                .setContentText(msg);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Uses the same channel ID as the foreground notification.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder.setContentText(msg).setProgress(0, 0, false);
        notificationBuilder.setAutoCancel(true);
        // Tapping opens My Creations, with ActivityMainLauncher placed under it in the back stack.
        Intent resultIntent = new Intent(this, ActivityMyCreations.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ActivityMainLauncher.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= 31)
            resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // The notification with ID 1 is posted and then cancelled right away.
        notificationManager.notify(1, notificationBuilder.build());
        notificationManager.cancel(1);
        // Stopping the recorder here completes the MP4 file and clears the shared flags.
        releaseResource();
        try {
            scanMediaCard();
        } catch (Exception e) {

        }
    }

    /**
     * The folder exports are saved in, which My Creations lists.
     */
    public static File getSaveFileDir() {

        String saveFileDir = "";
        // Above Android 10 the folder is under the public Movies directory; otherwise it is at the
        // root of external storage.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            saveFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/CE_MergeVideos";
        } else {

            saveFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_MergeVideos";
        }
        return new File(saveFileDir);
    }

    /**
     * Creates the save folder if needed, names the output with the current time in milliseconds
     * and stores that path in AppFlags.strname for a later cancel. It then opens the first clip
     * only to probe it and sets up a 540×540 MPEG-4 recorder.
     */
    private void prepareRecorder() {

        dir = getSaveFileDir();
        if (!dir.exists())
            dir.mkdirs();

        // Example: a folder of /storage/emulated/0/Movies/CE_MergeVideos gives
        // .../CE_MergeVideos/myVideo_<millis>.mp4.
        outputVideoFile = dir.getAbsolutePath() + "/myVideo_" + System.currentTimeMillis() + ".mp4";
        AppFlags.strname = outputVideoFile;
        FFmpegFrameGrabber frameGrabber = null;
        try {
            OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();
            frameGrabber = new FFmpegFrameGrabber(AppFlags.VIDEO_DETAILS_LIST.get(0).getVideoPath());
            frameGrabber.start();
            Frame grabbed = frameGrabber.grab();
            IplImage thumbnail = converter.convert(grabbed);
            // Keeps grabbing until one frame converts to an image or the clip ends. The probe
            // grabber is always stopped in finally.
            while (thumbnail == null && grabbed != null) {
                thumbnail = converter.convert(grabbed = frameGrabber.grab());
            }

            // The recorder is always square at dimension, whatever the source size; each frame is
            // reshaped for this in the consumer loop.
            imageHeight = dimension;
            imageWidth = dimension;

            // Without a music file, the channel count comes from the first clip, and is at least
            // one, so that a silent first clip still leaves room for the others' sound.
            if (inputAudioFile == null) {
                recorder = new FFmpegFrameRecorder(outputVideoFile, imageWidth, imageHeight, Math.max(1, frameGrabber.getAudioChannels()));
            } else {
                // With music given, the output takes the music track's channel count.
                recorder = new FFmpegFrameRecorder(outputVideoFile, imageWidth, imageHeight, soundGrabber.getAudioChannels());
            }

            FFmpegLogCallback.set();
            // MPEG-4 Part 2 video in an MP4 container at 3.5 Mbit/s and 30 fps.
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setFormat("mp4");
            recorder.setVideoBitrate(3500000);
            recorder.setFrameRate(30);
            recorder.start();

        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        } finally {
            if (null != frameGrabber) {
                try {
                    frameGrabber.stop();
                    frameGrabber.release();
                } catch (FrameGrabber.Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void prepareImageGrabber(String vPath) {
        try {
            // The field is assigned before start, so if start fails it still holds a grabber that
            // was never started.
            imageGrabber = new FFmpegFrameGrabber(vPath);
            imageGrabber.start();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the wake lock and closes the sound grabber (music or blank fill) and recorder, then
     * resets the shared flags. It runs from several places on the export's own thread.
     */
    private void releaseResource() {
        try {

            // Checked first, because releasing a reference-counted wake lock that is not held
            // throws.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            if (soundGrabber != null) {
                soundGrabber.stop();
                soundGrabber.release();
            }
            garbageCollectMethod();

            try {
                // Stopping the recorder finishes the MP4 container; a file that was not stopped is
                // left incomplete.
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
            } catch (FrameRecorder.Exception e) {

            }
        } catch (FrameGrabber.Exception e) {

        }

        // Clearing the flags here is also what ends fillBlankAudio's outer loop after an error.
        AppFlags.isVideoConversionProgress = false;
        AppFlags.isVideoDeleteConversionProgress = false;
        AppFlags.vidProcess = 0;
    }

    private void scanMediaCard() {
        try {
            // Asks the media scanner to index the output file so other apps can see it; on
            // completion it clears the in-progress flag again.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{outputVideoFile}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            AppFlags.isVideoConversionProgress = false;
                        }
                    });


        } catch (Exception ex) {

        }
    }

    private void prepareSoundGrabber() {
        try {
            // The field is assigned before start, so a failed start leaves a grabber that was
            // never started in soundGrabber.
            soundGrabber = new FFmpegFrameGrabber(inputAudioFile);
            soundGrabber.start();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }
    }

    public static void serviceClose() {
        // Stops whichever instance the constructor last stored.
        serviceObj.stopSelf();
    }


    private void deleteFileFromSDCard(final String filePath) {
        // MediaStore.Video.Media.DATA holds the absolute path of the file.
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{filePath});
        // The MediaStore row is removed first, then the file, then a background rescan of the path
        // updates the index.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        new Thread(new Runnable() {
            public void run() {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path,
                                                        Uri uri) {
                            }
                        });
            }
        }).start();
    }

    public IplImage bitmaptoIpl(Bitmap bitmap) {
        // Copies the bitmap's bytes as they are into an 8-bit, four-channel image, so the result
        // keeps the bitmap's RGBA byte order rather than the grabber's three-channel layout.
        IplImage iplImage = IplImage.create(bitmap.getWidth(), bitmap.getHeight(), opencv_core.IPL_DEPTH_8U, 4);
        bitmap.copyPixelsToBuffer(iplImage.getByteBuffer());
        return iplImage;
    }

    public Bitmap ipltoBitmap(IplImage iplImage) {
        IplImage colorbasedImg = IplImage.create(iplImage.width(), iplImage.height(),
                iplImage.depth(), 4);
        // Takes a three-channel BGR input and converts it to RGBA, the byte layout an ARGB_8888
        // bitmap expects.
        opencv_imgproc.cvCvtColor(iplImage, colorbasedImg, opencv_imgproc.CV_BGR2RGBA);

        Bitmap bitmap = Bitmap.createBitmap(colorbasedImg.width(), colorbasedImg.height(),
                Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(colorbasedImg.getByteBuffer());
        return bitmap;
    }

    public IplImage createSquaredBitmap(IplImage originalImage, int width, int height) {

        Bitmap originalBit = ipltoBitmap(originalImage);
        // Example: a 1280×720 frame gets a 1280×1280 canvas filled with colorFinal. The frame is
        // drawn at (0, 280) and the result is scaled to 540×540, so the whole frame stays visible
        // between bands of colour.
        int dstWidth = Math.max(originalBit.getWidth(), originalBit.getHeight());
        int dstHeight = dstWidth;


        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor(colorFinal));
        canvas.drawBitmap(
                originalBit,
                (dstWidth - originalBit.getWidth()) / 2,
                (dstHeight - originalBit.getHeight()) / 2,
                null);

        ScalingUtilities scalingUtilities = new ScalingUtilities();
        // The padded bitmap is already square, so CROP scaling to a square target removes nothing.
        Bitmap scaledBitmap = scalingUtilities.createScaledBitmap(bitmap, width, height, ScalingUtilities.ScalingLogic.CROP);
        IplImage iplimg = bitmaptoIpl(scaledBitmap);
        bitmap.recycle();
        scaledBitmap.recycle();
        return iplimg;
    }


    /**
     * Probes up to 11 grabs for a frame that converts to an image and records its size. If none
     * does, the previous clip's oldH and oldW stay in place.
     */
    public void getHeightWidth(String path) {

        OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();
        FFmpegFrameGrabber frameGrab = new FFmpegFrameGrabber(path);
        try {
            frameGrab.start();
            IplImage image;
            int count = 0;
            do {
                image = converter.convert(frameGrab.grab());
                if (image != null) {
                    oldH = image.height();
                    oldW = image.width();
                    break;
                }
                count++;
            } while (count <= 10);

            try {
                frameGrab.stop();
                frameGrab.release();
            } catch (FrameGrabber.Exception e) {
                e.printStackTrace();
            }
            garbageCollectMethod();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
            try {
                frameGrab.release();
            } catch (FrameGrabber.Exception ex) {
                ex.printStackTrace();
            }
        }
        garbageCollectMethod();
        newH = oldH;
        newW = oldW;

        // Only a clip whose short side is at least 720 is shrunk, with the short side set to
        // dimension and the aspect ratio kept. Example: 1080 wide × 1920 high gives 540 × 960;
        // 1280 × 720 gives 960 × 540; a 1080 × 1080 square is left unchanged.
        if (oldH > oldW && oldW >= 720) {
            newW = dimension;
            newH = (dimension * oldH) / oldW;
        } else if (oldW > oldH && oldH >= 720) {
            newH = dimension;
            newW = (dimension * oldW) / oldH;
        }
        garbageCollectMethod();
    }


    /**
     * Writes audio from the file at AppFlags.getAudioPath(), reopening it from its start on each
     * pass. It stops once the covered time passes notAudioStartTime or notAudioEndTime.
     */
    public void fillBlankAudio(long notAudioStartTime, long notAudioEndTime) {

        // Overwrites the music path; inputAudioFile is set to null at the end, so the music phase
        // is skipped afterwards.
        inputAudioFile = AppFlags.getAudioPath();
        boolean isFirstPass = true;
        long lenTime = 0;
        long videoframeTime = 0;
        long totalAudFrTime = 0;
        try {
            do {
                if (inputAudioFile != null) {
                    try {
                        if (soundGrabber != null) {
                            soundGrabber.stop();
                            soundGrabber.release();
                            soundGrabber = null;
                            garbageCollectMethod();
                        }
                    } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {

                    }
                    prepareSoundGrabber();

                }
                int exCounter = 0;
                if (isFirstPass) {
                    lenTime = soundGrabber.getLengthInTime();
                    // The target is the recorder timestamp at the end of this clip's video.
                    // notAudioEndTime is the clip's trimmed length, and whichever limit is reached
                    // first ends the loop.
                    videoframeTime = notAudioStartTime;
                    isFirstPass = false;
                }
                while (true) {

                    // Unlike the music loop, there is no skip point here: each pass counts from
                    // the file's start.
                    if ((soundGrabber.getTimestamp() + totalAudFrTime) > videoframeTime) {
                        break;
                    }
                    if (soundGrabber.getTimestamp() >= lenTime) {
                        break;
                    }
                    if (soundGrabber.getTimestamp() + totalAudFrTime > notAudioEndTime) {
                        break;
                    }
                    if (AppFlags.isVideoDeleteConversionProgress) {
                        break;
                    }

                    Frame frm = null;
                    try {
                        frm = soundGrabber.grabFrame();
                        if (frm.image == null)
                            recorder.record(frm);
                    } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
                        e.printStackTrace();
                        releaseResource();
                        break;
                    } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
                        e.printStackTrace();
                        releaseResource();
                        break;
                    } catch (Exception e) {
                        exCounter++;
                        if (exCounter > 2)
                            break;
                    }
                }
                // Example: a 3,000,000 µs clip and a 1,000,000 µs file give three full passes
                // reaching 3,000,000, which is not yet greater. A fourth pass stops after its
                // first frame, so about 3 seconds of this sound are written.
                totalAudFrTime += soundGrabber.getTimestamp();

                if (totalAudFrTime > videoframeTime || totalAudFrTime > notAudioEndTime) {
                    break;
                }

                // releaseResource() clears this flag after a recorder or grabber error, which ends
                // the loop; so does a cancel.
                if (!AppFlags.isVideoConversionProgress || AppFlags.isVideoDeleteConversionProgress) {
                    break;
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputAudioFile = null;

    }


    /**
     * A 12-slot blocking queue between the grabber thread (put) and the worker thread (get). Each
     * side waits for the other, which caps how many decoded frames sit in native memory at once.
     */
    private class IPLBuffer {

        private static final int BUFFER_SIZE = 12;

        private ArrayBlockingQueue<IplImageWithInfo> queue = new ArrayBlockingQueue<IplImageWithInfo>(BUFFER_SIZE);

        public void put(IplImageWithInfo iplImg) throws InterruptedException {
            queue.put(iplImg);
        }

        public IplImageWithInfo get() throws InterruptedException {
            return queue.take();
        }

        public void releaseQueue() {
            // Drains only the items present when it starts, so take never waits. It is run after
            // the producer has been joined.
            for (int i = queue.size(); i > 0; i--) {
                try {
                    IplImageWithInfo iplimginfo = queue.take();
                    if (iplimginfo.iplImage != null) {
                        iplimginfo.iplImage.release();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * timeStamp is the frame's position in the merged output and sourceTime its position in the
     * source clip, both in microseconds. A null image marks an empty grab and carries timeStamp 0.
     */
    private class IplImageWithInfo {
        IplImage iplImage;
        long timeStamp;
        long sourceTime;

        public IplImageWithInfo(IplImage image, long timeStamp, long sourceTime) {
            this.iplImage = image;
            this.timeStamp = timeStamp;
            this.sourceTime = sourceTime;

        }
    }

    /**
     * Producer for the export: for each clip it reads the size and rotation, opens a grabber,
     * seeks to the trim start and queues rotated video frames until the trim end, 10 empty grabs
     * in a row or a cancel.
     */
    private class ImageGrabber implements Runnable {
        IPLBuffer iplBuffer;

        public ImageGrabber(IPLBuffer iplBuffer) {
            this.iplBuffer = iplBuffer;
        }

        @Override
        public void run() {
            OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();
            long rescaleFrameTime = 0, oldFrameTime = 0;


            IplImage resizedImage = null;

            for (int p = 0; p < AppFlags.VIDEO_DETAILS_LIST.size(); p++) {
                // Sets oldH, oldW, newH and newW for this clip before any frame is decoded.
                getHeightWidth(AppFlags.VIDEO_DETAILS_LIST.get(p).getVideoPath());

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(AppFlags.VIDEO_DETAILS_LIST.get(p).getVideoPath());
                    String mOrientation = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // The rotation text is null when the key is missing; parsing it then throws,
                    // and orientation keeps its previous value.
                    orientation = Short.parseShort(mOrientation);
                } catch (Exception e) {

                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {

                    }
                }


                prepareImageGrabber(AppFlags.VIDEO_DETAILS_LIST.get(p).getVideoPath());

                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                try {
                    long trimStartTime = AppFlags.VIDEO_DETAILS_LIST.get(p).getStartTime() * 1000L;
                    // Seeks only when the trim starts after 0; a clip trimmed from its start is
                    // read from where the grabber opens.
                    if (trimStartTime > 0)
                        imageGrabber.setTimestamp(trimStartTime);
                } catch (Exception e) {

                }

                int nullCount = 0;
                long startTime = AppFlags.VIDEO_DETAILS_LIST.get(p).getStartTime() * 1000L;
                long frameTime = startTime;
                long endTime = AppFlags.VIDEO_DETAILS_LIST.get(p).getEndTime() * 1000L;
                while (frameTime < endTime && !AppFlags.isVideoDeleteConversionProgress) {
                    Frame frame;
                    // A failed grab is retried once. A second failure counts as an empty grab, so
                    // both sides end the clip after 10 in a row, and the recorder stays with the
                    // consumer.
                    try {
                        frame = imageGrabber.grab();
                    } catch (FrameGrabber.Exception e) {
                        try {
                            frame = imageGrabber.grab();
                        } catch (FrameGrabber.Exception f) {
                            frame = null;
                            f.printStackTrace();
                        }
                    }

                    try {
                        if (frame != null) {

                            // Audio frames from the clip are skipped here and do not advance
                            // frameTime.
                            if (frame.audioChannels < 1) {

                                IplImage image = converter.convert(frame);

                                if (image != null) {
                                    if (oldH != newH || oldW != newW) {
                                        // A new resized image is created for each frame and is
                                        // freed after the frame is queued.
                                        resizedImage = IplImage.create(newW, newH, image.depth(), image.nChannels());
                                        opencv_imgproc.cvResize(image, resizedImage);
                                        image = resizedImage;
                                    }
                                }
                                frameTime = imageGrabber.getTimestamp();
                                // Clamped at zero, because a seek can land slightly before the
                                // trim start.
                                rescaleFrameTime = frameTime - startTime;
                                if (rescaleFrameTime < 0) {
                                    rescaleFrameTime = 0;
                                }

                                if (image != null) {
                                    nullCount = 0;
                                    // Transpose plus flip around the vertical axis (code 1) turns
                                    // the frame 90° clockwise; flip around the horizontal axis
                                    // (code 0) turns it 90° counter-clockwise. 270 gets the
                                    // counter-clockwise turn and every other value the clockwise
                                    // one.
                                    IplImage temp = IplImage.create(image.height(), image.width(), image.depth(), image.nChannels());
                                    opencv_core.cvTranspose(image, temp);
                                    if (orientation == 270) {
                                        opencv_core.cvFlip(temp, temp, 0);
                                    } else {
                                        opencv_core.cvFlip(temp, temp, 1);
                                    }
                                    // For 0 a second turn counter-clockwise cancels the first,
                                    // leaving the frame as decoded; for 180 a second turn
                                    // clockwise gives 180° in all.
                                    if (orientation == 0 || orientation == 180) {
                                        IplImage temp1 = IplImage.create(temp.height(), temp.width(), temp.depth(), temp.nChannels());
                                        opencv_core.cvTranspose(temp, temp1);
                                        if (orientation == 180) {
                                            opencv_core.cvFlip(temp1, temp1, 1);
                                        } else {
                                            opencv_core.cvFlip(temp1, temp1, 0);
                                        }
                                        this.iplBuffer.put(new IplImageWithInfo(temp1, rescaleFrameTime + oldFrameTime, frameTime));

                                        temp.release();
                                    } else {

                                        this.iplBuffer.put(new IplImageWithInfo(temp, rescaleFrameTime + oldFrameTime, frameTime));
                                    }
                                    if (resizedImage != null) {
                                        resizedImage.release();
                                    }
                                } else {
                                    nullCount++;
                                    // Empty markers let the consumer count empty grabs in step
                                    // with this loop.
                                    this.iplBuffer.put(new IplImageWithInfo(null, 0, frameTime));
                                    if (nullCount >= 10)
                                        break;
                                }
                            }
                        } else {
                            nullCount++;
                            this.iplBuffer.put(new IplImageWithInfo(null, 0, frameTime));
                            if (nullCount >= 10)
                                break;
                        }
                    } catch (InterruptedException e) {
                        // On cancel, the interrupt from onHandleIntent ends up here while this
                        // thread waits on a full queue. The while condition then sees the cancel
                        // flag and stops.
                        e.printStackTrace();
                    }
                }

                // The next clip's frames are stamped after this clip's last output timestamp.
                oldFrameTime += rescaleFrameTime;



                try {
                    imageGrabber.stop();
                    imageGrabber.release();
                } catch (FrameGrabber.Exception ex) {
                    ex.printStackTrace();
                }
                garbageCollectMethod();
            }
        }


    }

    void cropSquareImage(IplImage image) {
        int w = 0, h = 0;
        CvRect roi = null;

        if (image != null) {
            w = image.width();
            h = image.height();
        }

        // The target ratio is always 1, so the crop is the centred square of the short side, kept
        // at source size. Example: 1280×720 crops (280, 0, 720, 720); 720×1280 crops (0, 280, 720,
        // 720).
        float ar_original = (float) w / (float) h;
        float ar = (float) dimension / (float) dimension;
        if (ar_original > ar) {
            h = h * dimension / dimension;
            roi = opencv_core.cvRect((w - h) / 2, 0, h, h);
        } else {
            w = w * dimension / dimension;
            roi = opencv_core.cvRect(0, (h - w) / 2, w, w);
        }
        opencv_core.cvSetImageROI(image, roi);

        // With the ROI set, cvCopy copies only that region into the new image, and the source
        // image is released afterwards.
        currentImage = IplImage.create(roi.width(), roi.height(), image.depth(), image.nChannels());
        opencv_core.cvCopy(image, currentImage);
        image.release();
        garbageCollectMethod();
    }

    /**
     * Only requests a garbage collection. It is called after frames and clips while the export
     * runs; every path calls gc.
     */
    public void garbageCollectMethod() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {

                try {
                    Runtime.getRuntime().gc();
                } catch (Exception e) {
                    System.gc();
                }

            } else {
                System.gc();
            }
        } catch (Exception e) {
            System.gc();
        }
    }


    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        String channelName = "My Background Service";
        // The channel has no importance, so the ongoing export notification stays quiet.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Intent in = new Intent(this, ActivityProgressShow.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31)
            pendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification;
        notification = notificationBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Merge Videos")
                .setContentText("Exporting Video...")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Merge Videos")
                .setPriority(Notification.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // From Android 14 on, startForeground is passed the special-use service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(4531, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {

            startForeground(4531, notification);
        }
    }



}
