/*
 * Lets the user pick a start and end time within one video, a scale mode and a background colour,
 * then saves that choice as a segment in AppFlags.VIDEO_DETAILS_LIST. In edit mode it updates the
 * segment at editListPos; otherwise it appends a new one. onCreate reads the intent extras,
 * restores any stored settings and opens a progress dialog. It then has a separate MediaPlayer
 * read the clip length, which sets startTime and endTime. videoSeekBar prepares the preview view,
 * and seekLayout builds a RangeSeekBar over the clip. The play button previews only the selected
 * range, with VideoTimeStateObserver polling the position. generateVideo checks length limits and
 * writes the segment back.
 */
package com.fenrevel.joinvideos.videotrimmer.myslider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevel.joinvideos.ActivitySelectedVideoList;
import com.fenrevel.joinvideos.AppFlags;
import com.fenrevel.joinvideos.R;
import com.fenrevel.joinvideos.SharedPrefsClass;
import com.fenrevel.joinvideos.VideoSegmentsDetails;
import com.fenrevel.joinvideos.scalablevideoview.ScalableType;
import com.fenrevel.joinvideos.scalablevideoview.ScalableVideoView;
import com.fenrevel.joinvideos.ui.RangeSeekBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

@SuppressWarnings("deprecation")
public class ActivityTrimmerNew extends Activity implements MediaPlayer.OnErrorListener {
    /**
     * Clip length in milliseconds from the preview player's latest prepare; seekLayout uses it as
     * the seek bar maximum and for the initial labels.
     */
    public static int MP_DURATION = 0;
    /**
     * Static reference used by convertToDp; it points at the latest created instance until that
     * instance is destroyed.
     */
    public static ActivityTrimmerNew con = null;
    private FrameLayout adContainerView;
    private AdView adView;
    private SharedPrefsClass setting;
    Intent intent = null;
    LinearLayout.LayoutParams prm;
    LinearLayout ll;
    String videoPath, camVideoFile;
    boolean flag = true;
    File dir;
    public Button videoPlayBtn;
    TextView txtStartTime, txtEndTime, txtMidTime;
    RangeSeekBar<Integer> rb;
    ViewGroup layout;
    Button btnSave;
    /**
     * Selected range in milliseconds. The probe in displaySelectedVideo sets it, the seek bar
     * listener updates it, and seekLayout and generateVideo read it, so a rebuilt seek bar keeps
     * the user's range.
     */
    private long startTime, endTime;
    /**
     * Shortest accepted clip and selection, in milliseconds, checked both when the clip is probed
     * and on save.
     */
    private int minCutTime = 1000;
    PowerManager.WakeLock wakeLock;
    FrameLayout frmVidViewLayout;
    Button btnViewColor, btnViewSquareFit, btnViewSquareCropside, btnViewSquareStretch;
    LinearLayout btnViewColorLayout;
    /**
     * Id of the swatch that currently carries the check margin; setCheckMark looks it up to clear
     * the old mark, so it must name a view in this layout.
     */
    int checkColorId = R.id.ci3;
    /**
     * Colour string passed to Color.parseColor; it comes from a swatch's tag or from the stored
     * segment.
     */
    String colorFinal = "#000000";
    ScalableType scalableType;
    ProgressBar vidProg;
    LinearLayout viewColor,viewSquareType;
    /**
     * Scale mode stored with the segment: 0 is FIT_CENTER, 1 is CENTER_CROP, 2 is FIT_XY. Only
     * mode 0 shows the colour button.
     */
    int viewType = 1;
    Dialog dialog, progressDialog;
    boolean editModeVal = false;
    int editListPos = 0;
    /**
     * Summed length of every stored segment except the one being edited; generateVideo adds the
     * new selection to it for the limit check.
     */
    public long totalVidTime = 0;
    private ScalableVideoView videoViewDialog;
    /**
     * Handler created with the activity on the main thread, so its polling messages run on the UI
     * thread.
     */
    private VideoTimeStateObserver videoTimeObserver = new VideoTimeStateObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer_new);
        setting = SharedPrefsClass.getSettings(this);
        con = this;
        // The dim wake lock keeps the screen on while the activity is shown. The isHeld check
        // avoids a second acquire; onStop releases it and onStart takes it again.
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "aap:MergeVideo");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        frmVidViewLayout = (FrameLayout) findViewById(R.id.frmLayout);
        prm = (LinearLayout.LayoutParams) frmVidViewLayout.getLayoutParams();
        // Both sides use the smaller screen dimension, which makes the preview frame square.
        prm.width = getDimension();
        prm.height = getDimension();
        frmVidViewLayout.setLayoutParams(prm);

        totalVidTime = 0;

        // The banner loads only when the purchase flag is unset and the device is online.
        if (!setting.getPurchaseFlag()) {
            if (AppFlags.isOnline(this)) {
                loadBanner();
            }
        }

        editModeVal = getIntent().getBooleanExtra("editMode", false);
        // Without the extra, the index equals the list size and points past the end. With three
        // stored segments it is 3, so the loop below sums all three.
        editListPos = getIntent().getIntExtra("listIndex", AppFlags.VIDEO_DETAILS_LIST.size());
        // videoPath and viewSource hold the same path; viewSource is checked for null before
        // loading.
        videoPath = viewSource = getIntent().getStringExtra("videouripath");

        // Sum the durations of all other segments, skipping the one being edited
        for (int k = 0; k < AppFlags.VIDEO_DETAILS_LIST.size(); k++) {
            if (k != editListPos)
                totalVidTime = totalVidTime + (AppFlags.VIDEO_DETAILS_LIST.get(k).getEndTime() - AppFlags.VIDEO_DETAILS_LIST.get(k).getStartTime());
        }

        btnSave = (Button) findViewById(R.id.btSave);
        buttonEffect(btnSave);

        videoViewDialog = findViewById(R.id.addcutsvideoview);

        this.videoPlayBtn = (Button) findViewById(R.id.videoplaybtn);
        videoPlayBtn.setVisibility(View.GONE);
        buttonEffect(videoPlayBtn);

        this.txtStartTime = (TextView) findViewById(R.id.left_pointer);
        this.txtMidTime = (TextView) findViewById(R.id.mid_pointer);
        this.txtEndTime = (TextView) findViewById(R.id.right_pointer);

        this.vidProg = findViewById(R.id.trimProgressShow);

        this.btnViewColorLayout = (LinearLayout) findViewById(R.id.btnViewColorTop);
        this.btnViewColor = (Button) findViewById(R.id.btnViewColor);
        this.btnViewSquareFit = (Button) findViewById(R.id.btnViewSquareFit);
        this.btnViewSquareCropside = (Button) findViewById(R.id.btnViewCropSide);
        this.btnViewSquareStretch = (Button) findViewById(R.id.btnViewSquareStretch);

        this.viewColor = (LinearLayout) findViewById(R.id.freecolorLayout);
        this.viewSquareType = (LinearLayout) findViewById(R.id.viewSquareLayout);
        viewColor.setVisibility(View.GONE);
        viewSquareType.setVisibility(View.VISIBLE);

        buttonEffect(btnViewColor);
        buttonEffect(btnViewSquareFit);
        buttonEffect(btnViewSquareCropside);
        buttonEffect(btnViewSquareStretch);

        scalableType = ScalableType.CENTER_CROP;
        viewType = 1;

        // Starting highlight only; the block below resets the icons and highlights the one that
        // matches viewType.
        resetSquareIcon();
        btnViewSquareFit.setBackgroundResource(R.drawable.square_crop_green);
        try {
            if (editModeVal) {
                // In edit mode the stored segment's colour, mode and swatch replace the defaults.
                // A bad index lands in the catch below.
                colorFinal = AppFlags.VIDEO_DETAILS_LIST.get(editListPos).getBgColor();
                viewType = AppFlags.VIDEO_DETAILS_LIST.get(editListPos).getOutputType();
                checkColorId = AppFlags.VIDEO_DETAILS_LIST.get(editListPos).getColorBtnId();
            } else {
                colorFinal = "#000000";
                scalableType = ScalableType.CENTER_CROP;
                viewType = 1;
                checkColorId = R.id.ci3;
            }
            // At this point checkColorId already equals the button's id, so setCheckMark only
            // applies the margin and clears no other swatch.
            setCheckMark((Button) findViewById(checkColorId));

            // parseColor throws on a malformed string, which also sends control to the catch
            // below.
            frmVidViewLayout.setBackgroundColor(Color.parseColor(colorFinal));

            // A stored mode outside 0 to 2 matches no branch, so scalableType keeps the crop
            // default set above.
            if (viewType == 0) {
                scalableType = ScalableType.FIT_CENTER;
                viewType = 0;
                resetSquareIcon();
                btnViewSquareFit.setBackgroundResource(R.drawable.square_filcolor_green);
            } else if (viewType == 1) {
                scalableType = ScalableType.CENTER_CROP;
                viewType = 1;
                resetSquareIcon();
                btnViewSquareCropside.setBackgroundResource(R.drawable.square_crop_green);
            } else if (viewType == 2) {
                scalableType = ScalableType.FIT_XY;
                viewType = 2;
                resetSquareIcon();
                btnViewSquareStretch.setBackgroundResource(R.drawable.square_stretch_green);
            }
        } catch (Exception e) {
            // If restoring fails, the defaults are black, crop mode and swatch ci0.
            colorFinal = "#000000";
            scalableType = ScalableType.CENTER_CROP;
            viewType = 1;
            checkColorId = R.id.ci0;
        }
        if (viewType == 0) {
            btnViewColorLayout.setVisibility(View.VISIBLE);
        } else {
            btnViewColorLayout.setVisibility(View.GONE);
        }

        // The colour button swaps the mode panel for the swatch panel; tapping the preview frame
        // swaps them back.
        btnViewColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewColor.setVisibility(View.VISIBLE);
                viewSquareType.setVisibility(View.GONE);
            }
        });

        frmVidViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewColor.setVisibility(View.GONE);
                viewSquareType.setVisibility(View.VISIBLE);
            }
        });

        // Each mode button resets all three icons, highlights itself and applies its scale type to
        // the preview at once. It also sets viewType, which generateVideo stores.
        btnViewSquareFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSquareIcon();
                btnViewSquareFit.setBackgroundResource(R.drawable.square_filcolor_green);
                scalableType = ScalableType.FIT_CENTER;
                videoViewDialog.setScalableType(scalableType);
                videoViewDialog.invalidate();
                viewType = 0;
                if (viewType == 0) {
                    btnViewColorLayout.setVisibility(View.VISIBLE);
                } else {
                    btnViewColorLayout.setVisibility(View.GONE);
                }
            }
        });
        btnViewSquareCropside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSquareIcon();
                btnViewSquareCropside.setBackgroundResource(R.drawable.square_crop_green);
                scalableType = ScalableType.CENTER_CROP;
                videoViewDialog.setScalableType(scalableType);
                videoViewDialog.invalidate();
                viewType = 1;
                if (viewType == 0) {
                    btnViewColorLayout.setVisibility(View.VISIBLE);
                } else {
                    btnViewColorLayout.setVisibility(View.GONE);
                }
            }
        });
        btnViewSquareStretch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSquareIcon();
                btnViewSquareStretch.setBackgroundResource(R.drawable.square_stretch_green);
                scalableType = ScalableType.FIT_XY;
                videoViewDialog.setScalableType(scalableType);
                videoViewDialog.invalidate();
                viewType = 2;
                if (viewType == 0) {
                    btnViewColorLayout.setVisibility(View.VISIBLE);
                } else {
                    btnViewColorLayout.setVisibility(View.GONE);
                }
            }
        });


        // Without a path the activity finishes. Otherwise the dialog stays up until the preview
        // player reports prepared or an error.
        if (viewSource != null) {
            showProgressDialog();
            displaySelectedVideo();
        } else {
            Toast.makeText(this, "Something went wrong.Pl.Try Again", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Takes the wake lock again after onStop has released it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onStop();
    }

    /**
     * Tints a view's background while it is pressed and clears the tint on release. The view must
     * have a background.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * Save handler that receives the clicked view. The total-length limit is checked before the
     * one-second minimum. With 10,000 ms already stored and a selection from 2,000 to 2,500 ms,
     * the 500 ms length is below minCutTime, so nothing is saved.
     */
    public void generateVideo(View view) {
        if (totalVidTime + (endTime - startTime) > AppFlags.maxlimit) {
            Toast.makeText(this, "Video limit reached. Maximum video limit is 1 hr. Please reselect.", Toast.LENGTH_LONG).show();
            return;
        }
        if (this.minCutTime > endTime - startTime) {
            Toast.makeText(this, "Video should be more than 1 second.Try Again", Toast.LENGTH_LONG).show();
        } else {
            // Audio presence is probed once per save and stored with a new segment.
            boolean checkAudioExists = checkVideoContainsAudio(videoPath);
            if (!editModeVal) {
                // A new segment's id is the current time in milliseconds, as a string.
                AppFlags.VIDEO_DETAILS_LIST.add(new VideoSegmentsDetails(System.currentTimeMillis()+"", viewSource, startTime, endTime, viewType, colorFinal, checkAudioExists, checkColorId));
            } else if (editModeVal) {
                // An edit changes only times, colour, mode and swatch; the source path and audio
                // flag stay as first stored.
                AppFlags.VIDEO_DETAILS_LIST.get(editListPos).setStartTime(startTime);
                AppFlags.VIDEO_DETAILS_LIST.get(editListPos).setEndTime(endTime);
                AppFlags.VIDEO_DETAILS_LIST.get(editListPos).setBgColor(colorFinal);
                AppFlags.VIDEO_DETAILS_LIST.get(editListPos).setOutputType(viewType);
                AppFlags.VIDEO_DETAILS_LIST.get(editListPos).setColorBtnId(checkColorId);
            }
            // Marks success for the calling activity and closes this screen.
            setResult(RESULT_OK);
            finish();
        }
    }

    public void startAct(View view) {
        Intent in = new Intent(ActivityTrimmerNew.this, ActivitySelectedVideoList.class);
        // Opens the segment list with request code 88.
        startActivityForResult(in,88);
    }

    /**
     * Loads the clip into the preview view. When it is prepared, the callback records the
     * duration, rebuilds the seek bar, parks the player at 300 ms, shows the play button and
     * closes the progress dialog. It runs on every onResume and again after the probe in
     * displaySelectedVideo.
     */
    public void videoSeekBar() {
        try {
            videoViewDialog.setDataSource(videoPath);
            videoViewDialog.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MP_DURATION = mp.getDuration();
                    seekLayout(0, MP_DURATION);

                    videoViewDialog.start();
                    videoViewDialog.pause();
                    videoViewDialog.seekTo(300);
                    try {
                        videoPlayBtn.setVisibility(View.VISIBLE);
                        // Closes the progress dialog opened by showProgressDialog; any failure
                        // here is ignored.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
            // Playback errors go to this activity's onError.
            videoViewDialog.setOnErrorListener(this);
        } catch (Exception e) {
            // A setup exception is handled like a player error: onError gets a null player, closes
            // the dialog and shows a toast.
            onError(null, 0, 0);
        }
        videoPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performVideoViewClick();
            }
        });
    }

    /**
     * Toggles the preview. Pausing rewinds to the range start and zeroes progress. Starting always
     * begins from the range start and starts the polling loop.
     */
    private void performVideoViewClick() {
        viewColor.setVisibility(View.GONE);
        viewSquareType.setVisibility(View.VISIBLE);

        if (videoViewDialog.isPlaying()) {
            videoViewDialog.pause();
            videoViewDialog.seekTo(rb.getSelectedMinValue());
            videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
            vidProg.setProgress(0);
        } else {
            videoViewDialog.seekTo(rb.getSelectedMinValue());
            videoViewDialog.start();
            videoTimeObserver.startVideoProgressObserving();
            videoPlayBtn.setBackgroundResource(R.drawable.video_pause);
        }
    }

    /**
     * Polls the preview roughly every 50 ms while it plays. It updates the progress bar as a
     * percentage of the selected range and stops playback once the position reaches the range end.
     */
    private class VideoTimeStateObserver extends Handler {
        /**
         * Stops a second click from starting a parallel polling chain while a message is already
         * queued.
         */
        private boolean alreadyStarted = false;

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so that observerWork's call to startVideoProgressObserving can queue
            // the next message.
            alreadyStarted = false;
            try {
                // The zero-width check avoids dividing by zero. With a range of 2,000 to 6,000 ms
                // and the position at 3,000, progress is 1,000 × 100 / 4,000 = 25.
                if (rb.getSelectedMaxValue() - rb.getSelectedMinValue() != 0)
                    vidProg.setProgress(((videoViewDialog.getCurrentPosition() - rb.getSelectedMinValue()) * 100) / (rb.getSelectedMaxValue() - rb.getSelectedMinValue()));
            } catch (Exception e) {
            }
            try {
                if (videoViewDialog != null && videoViewDialog.isPlaying() && videoViewDialog.getCurrentPosition() < rb.getSelectedMaxValue()) {
                    // The next poll arrives through observerWork, which queues a fresh message via
                    // startVideoProgressObserving.
                    postDelayed(observerWork, 50);
                } else {
                    // At the range end the player is paused, rewound to the range start and the
                    // progress is cleared; a stopped player just gets its idle icon back.
                    if (videoViewDialog.isPlaying()) {
                        videoViewDialog.pause();
                        videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                        videoViewDialog.seekTo(rb.getSelectedMinValue());
                        vidProg.setProgress(0);
                    }
                    if (videoViewDialog.isPlaying() == false) {
                        videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                        vidProg.setProgress(0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the range seek bar with one spanning 0 to MP_DURATION. It then restores the stored
     * selection from startTime and endTime and reapplies the scale mode.
     */
    public void seekLayout(int min, int max) {
        txtStartTime.setText(AppFlags.getTimeForTrackFormat(0, true));
        txtEndTime.setText(AppFlags.getTimeForTrackFormat(MP_DURATION, true));
        txtMidTime.setText(AppFlags.getTimeForTrackFormat(MP_DURATION, true));
        // videoSeekBar runs from every onResume and from displaySelectedVideo, so any earlier bar
        // is cleared before a new one is added.
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
            rb = null;
        }
        layout = (ViewGroup) findViewById(R.id.seekLayout);
        rb = new RangeSeekBar<Integer>(0, MP_DURATION, ActivityTrimmerNew.this);
        rb.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                if (videoViewDialog.isPlaying()) {
                    videoViewDialog.pause();
                    videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                }
                // Start values under 700 ms snap to zero for the labels and startTime. A drag to
                // 650 ms shows 0:00 and stores 0, though the thumb stays where it was dropped.
                if (minValue < 700) {
                    minValue = 0;
                }
                txtStartTime.setText(AppFlags.getTimeForTrackFormat(minValue, true));
                txtEndTime.setText(AppFlags.getTimeForTrackFormat(maxValue, true));
                txtMidTime.setText(AppFlags.getTimeForTrackFormat(maxValue - minValue, true));
                // Comparing with the previous values shows which thumb moved. An unchanged end
                // means the start thumb moved, so the preview jumps to the new start; an unchanged
                // start means the end moved, so it jumps to the new end.
                if (endTime == maxValue)
                    videoViewDialog.seekTo(minValue);
                else if (startTime == minValue)
                    videoViewDialog.seekTo(maxValue);
                startTime = minValue;
                endTime = maxValue;
            }
        });
        layout.addView(rb);
        // Restores the range from the probe or from an earlier drag, so rebuilding the bar on
        // resume keeps the selection.
        rb.setSelectedMinValue((int) startTime);
        rb.setSelectedMaxValue((int) endTime);
        txtStartTime.setText(AppFlags.getTimeForTrackFormat((int) startTime, true));
        txtEndTime.setText(AppFlags.getTimeForTrackFormat((int) endTime, true));
        txtMidTime.setText(AppFlags.getTimeForTrackFormat((int) (endTime - startTime), true));
        videoPlayBtn.setVisibility(View.VISIBLE);

        videoViewDialog.setScalableType(scalableType);
        videoViewDialog.invalidate();
    }

    // Returns the smaller screen side so the preview frame is square
    private int getDimension() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int dimension;
        if (width <= height) {
            dimension = width;
        } else {
            dimension = height;
        }
        return dimension;
    }

    /**
     * The dialog cannot be cancelled by the user; only the prepared callback in videoSeekBar or
     * onError closes it.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.my_progressdialog);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Leaving the screen stops the preview and rewinds it to the range start, matching a
        // manual pause.
        if (videoViewDialog.isPlaying()) {
            videoViewDialog.pause();
            videoViewDialog.seekTo(rb.getSelectedMinValue());
            videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
            vidProg.setProgress(0);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Reloads the source and rebuilds the seek bar on each resume.
        videoSeekBar();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Ad teardown failures are ignored so that the wake lock release and reference clearing
        // below still run.
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Clears the static reference only if no newer instance has replaced it.
        if (con == this) {
            con = null;
        }
        super.onDestroy();
    }


    /**
     * Path of the clip being trimmed; it is probed here and saved as the segment's source.
     */
    private String viewSource;
    /**
     * Set by the probe's size listener: 2 when width is less than height, otherwise 0.
     */
    int orientation;

    /**
     * Prepares a separate MediaPlayer on the calling thread only to learn the clip length. Its
     * prepared callback sets the starting range, releases it and posts videoSeekBar. On any of the
     * caught exceptions the player is released and nothing is posted from here.
     */
    private void displaySelectedVideo() {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(viewSource);

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Edit mode restores the stored range; a new clip starts with its full length
                    // selected.
                    if (editModeVal) {
                        startTime = AppFlags.VIDEO_DETAILS_LIST.get(editListPos).getStartTime();
                        endTime = AppFlags.VIDEO_DETAILS_LIST.get(editListPos).getEndTime();
                    } else {
                        startTime = 0;
                        endTime = mp.getDuration();
                    }
                    // An 800 ms clip is below the 1,000 ms minimum, so the user is told and the
                    // activity finishes.
                    if (mp.getDuration() < ActivityTrimmerNew.this.minCutTime) {
                        Toast.makeText(ActivityTrimmerNew.this, "Video should be more than 1 second.Try Again", Toast.LENGTH_LONG).show();
                        ActivityTrimmerNew.this.finish();
                    }
                    if (mp != null) {
                        mp.release();
                    }
                    // videoSeekBar is posted to run after this callback returns, once the probe
                    // player has been released.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            videoSeekBar();
                        }
                    });
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (width < height) {
                        orientation = 2;
                    } else {
                        orientation = 0;
                    }
                }
            });
            mp.prepare();

        } catch (IllegalArgumentException e) {
            mp.release();
        } catch (SecurityException e) {
            mp.release();
        } catch (IllegalStateException e) {
            mp.release();
        } catch (IOException e) {
            mp.release();
        }
    }

    /**
     * Closes the progress dialog and tells the user. Returning false reports the error as
     * unhandled to MediaPlayer.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The progress dialog opened by showProgressDialog cannot be cancelled, so it is closed
        // here.
        progressDialog.dismiss();
        Toast.makeText(this, "Video have some problem retry", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Despite its name, it returns pixels for a dp size: size × density, plus 0.5, truncated. For
     * 3 dp at density 1.5 that is 4.5 + 0.5 = 5 px. It needs a live instance in con.
     */
    public static int convertToDp(int sizeInDp) {
        float scale = con.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (sizeInDp * scale + 0.5f);
        return dpAsPixels;
    }

    @Override
    public void onBackPressed() {
        // When no segment has been stored yet, the list screen is closed too, so Back leaves both
        // screens.
        if (AppFlags.VIDEO_DETAILS_LIST.size() < 1 && ActivitySelectedVideoList.navigation != null) {
            ActivitySelectedVideoList.navigation.finish();
        }
        super.onBackPressed();
    }

    /**
     * Puts all three mode icons in their unselected state; each caller then highlights one.
     */
    public void resetSquareIcon() {
        btnViewSquareCropside.setBackgroundResource(R.drawable.square_crop);
        btnViewSquareFit.setBackgroundResource(R.drawable.square_filcolor);
        btnViewSquareStretch.setBackgroundResource(R.drawable.square_stretch);
    }

    /**
     * Swatch click handler that takes the colour from the view's tag. colorFinal changes for any
     * view, but only the listed swatch ids move the check mark and repaint the frame.
     */
    public void setBckColor(View view) {
        String tag = (String) view.getTag();
        colorFinal = tag;
        switch (view.getId()) {
            case R.id.ci0:
            case R.id.ci1:
            case R.id.ci2:
            case R.id.ci3:
            case R.id.ci4:
            case R.id.ci5:
            case R.id.ci6:
            case R.id.ci7:
            case R.id.ci8:
            case R.id.ci9:
            case R.id.ci10:
            case R.id.ci11:
            case R.id.ci12:
            case R.id.ci13:
            case R.id.ci14:
            case R.id.ci15:
            case R.id.ci16:
            case R.id.ci17:
            case R.id.ci18:
            case R.id.ci19:
            case R.id.ci20:
            case R.id.ci21:
            case R.id.ci22:
            case R.id.ci23:
            case R.id.ci24:
            case R.id.ci25:
            case R.id.ci26:
            case R.id.ci27:
            case R.id.ci28:
            case R.id.ci29:
            case R.id.ci30:
            case R.id.ci31:
            case R.id.ci32:
            case R.id.ci33:
            case R.id.ci34:
            case R.id.ci35:
            case R.id.ci36:
                setCheckMark((Button) findViewById(view.getId()));
                frmVidViewLayout.setBackgroundColor(Color.parseColor(tag));
                break;
            default:
                break;
        }
    }

    // The selected colour swatch is marked by an inset margin; the previous one gets its margin back
    private void setCheckMark(Button selectedButton) {
        int selectedId = selectedButton.getId();
        LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the 4-pixel inset is not scaled for screen density.
        selectedParams.setMargins(4, 4, 4, 4);
        selectedButton.setLayoutParams(selectedParams);
        // Choosing the marked swatch again only reapplies its margin and leaves checkColorId
        // unchanged.
        if (checkColorId != selectedId) {
            Button previousButton = (Button) findViewById(checkColorId);
            LinearLayout.LayoutParams previousParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            previousParams.setMargins(0, 0, 0, 0);
            previousButton.setLayoutParams(previousParams);
            checkColorId = selectedId;
        }
    }

    /**
     * Opens the file with FFmpeg and reports false only when the stream shows no audio channels.
     * If the grabber throws, the default of true is returned.
     */
    public boolean checkVideoContainsAudio(String path) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        boolean hasAudio = true;
        try {
            grabber.start();
            if (grabber.getAudioChannels() <= 0) {
                hasAudio = false;
            }
            grabber.stop();
            grabber.release();
            System.gc();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
            try {
                grabber.release();
            } catch (FrameGrabber.Exception ex) {
                ex.printStackTrace();
            }
        }
        return hasAudio;
    }

    /**
     * Builds an adaptive banner sized to the screen width, replaces whatever the container held,
     * and requests an ad only when a connection is reported.
     */
    private void loadBanner() {
        adContainerView = (FrameLayout) findViewById(R.id.ad_banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.adMobId));
        adView.setAdSize(getAdSize());
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        if (AppFlags.isOnline(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Width in pixels is divided by density to get dp; on API 30 and later the current window
     * width is used. For example, 1,080 px at density 2.75 gives 392 dp.
     */
    public AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int widthPixels = outMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        int adWidth = (int) (widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
