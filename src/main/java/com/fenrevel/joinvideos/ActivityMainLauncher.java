/*
 * Serves as the app's home screen. Each creation counts a launch toward a rating prompt, preloads
 * a shared interstitial ad, and writes a blank audio resource to disk. Its two main buttons open a
 * video gallery or a creations list once permissions are granted. A gallery pick comes back
 * through onActivityResult, where the chosen path is checked for a duration over 1500 ms before
 * being handed to ActivitySelectedVideoList. While AppFlags reports a conversion in progress, a
 * progress screen is shown, and its OK result closes this activity. The permission check, request
 * and result handler share activityVal, so the button pressed before a request is the one opened
 * after a grant.
 */
package com.fenrevel.joinvideos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrevel.joinvideos.mycreations.ActivityMyCreations;
import com.fenrevel.joinvideos.videogallery.ActivityVideoGallery;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivityMainLauncher extends Activity {


    /**
     * Request codes for startActivityForResult. onActivityResult tells the three child screens
     * apart only by these values, so they must stay distinct from each other.
     */
    private static final int RESULT_LOAD_VIDEO = 1111;
    private static final int RESULT_TRIMMER_ACTIVITY = 2222;
    private static final int RESULT_PROGRESS_ACTIVITY = 3333;
    /**
     * Target screen for openActivity: 1 means the video gallery, and any other value means my
     * creations. The click handlers set it before checking or requesting permissions, and
     * onRequestPermissionsResult reads it again after a grant.
     */
    int activityVal = 1;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. Results arriving
     * with any other code are ignored.
     */
    public static final int RequestPermissionCode = 7;


    LinearLayout btnImport,layoutBtm;
    LinearLayout btnMycreations;

    Button btnShare, btnSupport, btnRate, btnMore;

    /**
     * Static handle to the launcher, replaced by the newest instance in onCreate and cleared when
     * that instance is destroyed.
     */
    public static ActivityMainLauncher context;
    /**
     * Path of the latest gallery pick, copied from ActivityVideoGallery.videoUri when the gallery
     * returns OK.
     */
    private String videoPath;
    /**
     * Settings store that holds the launch counter, the rating flag and the video count used by
     * the rating prompt in onCreate.
     */
    private SharedPrefsClass setting;
    /**
     * Shared interstitial ad. loadAd sets it when an ad arrives and resets it to null on load
     * failure, on a failed show, or on dismissal, so any reader must handle null.
     */
    public static InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_launcher);

        // The completion callback is empty, and loadAd below does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Publish this instance through the static handle as soon as it exists.
        context = this;
        // Reset the interstitial fields that AppFlags keeps for the gallery, creations and audio
        // screens to 0 each time the launcher is created.
        AppFlags.ActivityVideoGallery_Interstitial = 0;
        AppFlags.ActivityMyCreations_Interstitial = 0;
        AppFlags.ActivitySelectAudio_Interstitial = 0;


        setting = SharedPrefsClass.getSettings(this);

        layoutBtm=(LinearLayout)findViewById(R.id.btmLayoutMargin);

        // If a conversion is already running, go straight to the progress screen. An OK result
        // from it finishes this launcher in onActivityResult.
        if (AppFlags.isVideoConversionProgress) {
            try {
                Intent progressIntent = new Intent(ActivityMainLauncher.this,
                        ActivityProgressShow.class);
                startActivityForResult(progressIntent, RESULT_PROGRESS_ACTIVITY);
            } catch (Exception ex) {
            }
        }


        // Any exception from starting the ad load is swallowed so the rest of setup still runs.
        try
        {
            loadAd();
        }
        catch (Exception e){}

        /****** imports ********/
        btnImport = (LinearLayout) findViewById(R.id.btnImport);
        btnMycreations = (LinearLayout) findViewById(R.id.btnMycreations);

        // Every touchable view gets the press-darkening listener. That listener returns false, so
        // the click listeners set below still fire.
        buttonEffect(btnImport);
        buttonEffect(btnMycreations);


        /****** bottom side ********/
        btnShare = (Button) findViewById(R.id.BtnShare);
        btnSupport = (Button) findViewById(R.id.BtnSupport);
        btnRate = (Button) findViewById(R.id.BtnRate);
        btnMore = (Button) findViewById(R.id.BtnMoreApps);

        buttonEffect(btnShare);
        buttonEffect(btnSupport);
        buttonEffect(btnRate);
        buttonEffect(btnMore);


        /*********** on clicks **************/
        /**
         * open video gallery
         */
        btnImport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Record the target before the permission check, so that a grant arriving later in
                // onRequestPermissionsResult opens the gallery.
                activityVal = 1;
                if (CheckingPermissionIsEnabledOrNot()) {
                    openActivity(activityVal);
                } else {
                    // If, If permission is not enabled then else condition will execute.
                    RequestMultiplePermission();
                }
            }
        });

        /**
         * open my creations
         */

        btnMycreations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same pattern as the import button, with 2 so that a later grant opens my
                // creations.
                activityVal = 2;
                if (CheckingPermissionIsEnabledOrNot()) {
                    openActivity(activityVal);
                } else {
                    // If, If permission is not enabled then else condition will execute.
                    RequestMultiplePermission();
                }
            }
        });

        btnSupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try
                {
                    // ACTION_SENDTO with a mailto URI limits handling to mail apps. Any failure to
                    // start one is ignored without feedback to the user.
                    final Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SENDTO);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "Feedback for Merge Videos");
                    emailIntent.setData(Uri
                            .parse("mailto:feedback@app-support.example"));
                    emailIntent
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emailIntent);
                }
                catch(Exception e)
                {

                }

            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {

                    // Plain-text share of the store listing, wrapped in a chooser so the user
                    // picks the target app. Failures are swallowed.
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Merge Videos.\nhttps://play.google.com/store/apps/details?id=com.fenrevel.joinvideos");
                    startActivity(Intent.createChooser(sendIntent,
                            "Share Merge Videos with others."));
                } catch (Exception ex) {
                }
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    // Try the market scheme first. When no installed app handles it, the
                    // ActivityNotFoundException branch opens the web listing instead.
                    Intent i = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.fenrevel.joinvideos"));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.fenrevel.joinvideos")));
                }

            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    // The same market-then-web fallback as the rate button, with an outer catch
                    // that also swallows any error from the web attempt.
                    try {
                        Intent morelinks = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:FenreVel"));
                        startActivity(morelinks);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=FenreVel")));
                    }

                } catch (Exception ex) {
                }

            }
        });
        /**
         * rate dialog
         */

        setting.setCounter(setting.getCounter() + 1);

        // The counter has already been incremented for this launch. The prompt needs all of these:
        // online, no conversion running, counter at least 5, rating flag false, and video count at
        // least 3. For example, on the fifth launch with an unrated app and 3 videos the dialog
        // shows and the counter goes back to 0. The next prompt then needs five more launches.
        boolean flag = AppFlags.isOnline(this);
        if (flag && !AppFlags.isVideoConversionProgress) {
            if (setting.getCounter() >= 5) {
                if (setting.getRatingFlag() == false
                        && setting.getVideoCount() >= 3) {

                    rateAlert();

                    // The counter is reset only when the dialog actually shows. Otherwise it keeps
                    // growing past 5, and the prompt fires on the first launch where the other
                    // conditions hold.
                    setting.setCounter(0);
                }

            }
        }

        // The boolean result is not used. The blank audio file is rewritten on every creation of
        // the launcher.
        saveBlankAudio();

    }

    /**
     * Open ActivityVideoGallery (index 1) or ActivityMyCreations
     *
     * @param index
     */

    public void openActivity(int index) {
        // Index 1 opens the gallery for a result with adsFlag set to true. Any other index opens
        // my creations with plain startActivity, so no result comes back from it.
        if (index == 1) {

            Intent intent = new Intent(this, ActivityVideoGallery.class);
            intent.putExtra("adsFlag", true);
            startActivityForResult(intent, RESULT_LOAD_VIDEO);
        } else {
            Intent intent = new Intent(ActivityMainLauncher.this, ActivityMyCreations.class);
            startActivity(intent);

        }
    }

    /**
     * Queries the content resolver for the DATA column of contentUri and returns the value in the
     * first row. Any exception, such as a null cursor or a missing column, ends in null. The
     * finally block closes the cursor whenever the query returned one.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj,
                    null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The three checks are separate ifs, but each matches a different request code, so at most one
     * branch acts on a given result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == RESULT_PROGRESS_ACTIVITY)
                && (resultCode == Activity.RESULT_OK)) {
            // A completed conversion closes the launcher.
            finish();
        }

        if (resultCode == Activity.RESULT_OK
                && requestCode == RESULT_TRIMMER_ACTIVITY) {

            // When the selected video list returns OK, show the progress screen only if it left a
            // conversion running.
            if (AppFlags.isVideoConversionProgress) {
                try {
                    Intent progressIntent = new Intent(ActivityMainLauncher.this,
                            ActivityProgressShow.class);
                    startActivityForResult(progressIntent, RESULT_PROGRESS_ACTIVITY);
                } catch (Exception ex) {
                }
            }
        }

        if (resultCode == Activity.RESULT_OK
                && requestCode == RESULT_LOAD_VIDEO) {



            // The gallery hands back its pick through a static field rather than the result
            // intent, which is why data is not read here.
            videoPath = ActivityVideoGallery.videoUri;


            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {


                retriever.setDataSource(videoPath);
                String time = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // The duration comes back in milliseconds as a string. A null or non-numeric value
                // throws here and ends in the "not supported" toast.
                long timeInMillis = Long.parseLong(time);

                // Clips must be strictly longer than 1500 ms. For example, exactly 1500 goes to
                // the retry dialog, while 1501 continues to ActivitySelectedVideoList with the
                // path.
                if (timeInMillis > 1500) {

                    Intent intent = new Intent(ActivityMainLauncher.this,
                            ActivitySelectedVideoList.class);
                    intent.putExtra("videouripath", videoPath);

                    startActivityForResult(intent, RESULT_TRIMMER_ACTIVITY);
                } else {
                    alertDialogGallery();

                }


            } catch (Exception e) {

                // Reached by any failure while opening the file or reading its metadata, including
                // setDataSource rejecting the path.
                Toast.makeText(
                        ActivityMainLauncher.this,
                        "Selected video not supported.",
                        Toast.LENGTH_LONG).show();
            } finally {
                // Release runs in finally so the retriever is freed on both the success and the
                // error path. Errors from release itself are ignored.
                try {
                    retriever.release();
                } catch (Exception e) {

                }
            }


        }
    }

    /**
     * Shows a non-cancelable dialog for a clip that is too short. Unlike openActivity, the retry
     * intent for "Yes" carries no adsFlag extra.
     */
    public void alertDialogGallery() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder
                .setMessage("Video should be more than 1 second.Try Again")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // "Yes" reopens the gallery under RESULT_LOAD_VIDEO, so a new
                                // pick comes back through the load-video branch.
                                Intent intent = new Intent(
                                        ActivityMainLauncher.this,
                                        ActivityVideoGallery.class);
                                startActivityForResult(intent,
                                        RESULT_LOAD_VIDEO);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setIcon(R.drawable.info);
        alertDialog.show();
    }

    /**
     * Darkens the view's background with a translucent black SRC_ATOP filter on press and clears
     * it on release. The view must have a background drawable, because getBackground() is
     * dereferenced without a check. Returning false leaves the event unconsumed, so normal click
     * handling still runs.
     */
    private void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // In this ARGB value, 0x4D is the alpha byte, 77 out of 255 or about 30%
                        // opacity over the background.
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
                return false;
            }
        });
    }

    /**
     * Shows a non-cancelable rating dialog. Only "Rate Now" sets the rating flag, which stops
     * later prompts from onCreate. "Later" changes nothing, so the prompt can return after five
     * more launches because onCreate has already reset the counter.
     */
    public void rateAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                ActivityMainLauncher.this);

        alert.setTitle("Rating!");
        alert.setCancelable(false);
        alert.setMessage("Please Rate us in Play Store.");
        alert.setPositiveButton("Rate Now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setting.setRatingFlag(true);

                        try
                        {
                            Intent i = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.fenrevel.joinvideos"));
                            startActivity(i);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.fenrevel.joinvideos")));
                        }
                    }

                });

        alert.setNegativeButton("Later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        alert.create().show();
    }

    /**
     * Copies the raw blankaudio resource to AppFlags.getAudioPath(). The buffer is sized from
     * available() and filled by one read. It returns true only when the file was written, and
     * false on any IO failure.
     */
    public boolean saveBlankAudio() {
        InputStream ins = this.getBaseContext().getResources().openRawResource(R.raw.blankaudio);

        int size;
        try {
            size = ins.available();

            // Read the entire resource into a local byte buffer.
            byte[] buffer = new byte[size];
            ins.read(buffer);
            ins.close();

            // Write the entire resource out to the external filesystem.
            FileOutputStream fos = null;
            try {
                // Creating the stream overwrites any existing file at the audio path. A
                // FileNotFoundException, for example when the parent directory is missing, falls
                // through to return false.
                fos = new FileOutputStream(AppFlags.getAudioPath());
                fos.write(buffer);
                fos.flush();
                fos.close();
                return true;
            } catch (FileNotFoundException e) {

            }

        } catch (IOException e) {

        }

        return false;
    }


    /**
     * On API 33 and up this asks for the split media read permissions plus notifications; older
     * levels ask for external storage write and read instead. The order of each array matters,
     * because onRequestPermissionsResult reads grants by position, so any change here must be
     * mirrored there.
     */
    private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(ActivityMainLauncher.this,
                    new String[]{
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WAKE_LOCK,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.POST_NOTIFICATIONS
                    }, RequestPermissionCode);
        } else {
            ActivityCompat.requestPermissions(ActivityMainLauncher.this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WAKE_LOCK,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                    }, RequestPermissionCode);
        }
    }

    /**
     * Reads grants by index in the order RequestMultiplePermission built them: eight entries on
     * API 33 and up, six below. On API 33 and up the notification result is read but not required
     * to proceed. A full grant opens the screen chosen by activityVal. An empty result array, as
     * delivered when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {

        if (RC == RequestPermissionCode) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (PResult.length > 0) {

                    boolean ReadVideoPermission = PResult[0] == PackageManager.PERMISSION_GRANTED;

                    boolean ReadAudioPermission = PResult[1] == PackageManager.PERMISSION_GRANTED;

                    boolean ReadImagesPermission = PResult[2] == PackageManager.PERMISSION_GRANTED;

                    boolean CameraPermission = PResult[3] == PackageManager.PERMISSION_GRANTED;

                    boolean WakePermission = PResult[4] == PackageManager.PERMISSION_GRANTED;

                    boolean InternetPermission = PResult[5] == PackageManager.PERMISSION_GRANTED;

                    boolean ACNSPermission = PResult[6] == PackageManager.PERMISSION_GRANTED;

                    boolean PostNotificationPermission = PResult[7] == PackageManager.PERMISSION_GRANTED;


                    if (ReadVideoPermission && ReadAudioPermission && ReadImagesPermission && WakePermission && CameraPermission && InternetPermission && ACNSPermission) {
                        Toast.makeText(ActivityMainLauncher.this, "Permission Granted", Toast.LENGTH_LONG).show();
                        openActivity(activityVal);
                    } else {
                        Toast.makeText(ActivityMainLauncher.this, "Permission Denied", Toast.LENGTH_LONG).show();

                    }
                }
            } else {
                if (PResult.length > 0) {

                    boolean WriteSPermission = PResult[0] == PackageManager.PERMISSION_GRANTED;

                    boolean ReadSPermission = PResult[1] == PackageManager.PERMISSION_GRANTED;

                    boolean CameraPermission = PResult[2] == PackageManager.PERMISSION_GRANTED;

                    boolean WakePermission = PResult[3] == PackageManager.PERMISSION_GRANTED;

                    boolean InternetPermission = PResult[4] == PackageManager.PERMISSION_GRANTED;

                    boolean ACNSPermission = PResult[5] == PackageManager.PERMISSION_GRANTED;

                    if (WriteSPermission && ReadSPermission && WakePermission && CameraPermission && InternetPermission && ACNSPermission) {
                        Toast.makeText(ActivityMainLauncher.this, "Permission Granted", Toast.LENGTH_LONG).show();
                        openActivity(activityVal);
                    } else {
                        Toast.makeText(ActivityMainLauncher.this, "Permission Denied", Toast.LENGTH_LONG).show();

                    }
                }
            }
        }

    }

    /**
     * Returns true only when every permission needed for the running API level is granted. On API
     * 33 and up that means the three media read permissions, wake lock, camera, internet and
     * network state. Below 33, external storage read and write replace the media permissions.
     * WRITE_EXTERNAL_STORAGE is queried first on every level but only counted below 33.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int WakePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WAKE_LOCK);

        int CameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

        int InternetPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);

        int ACNSPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE);


        // Call for Android version >= 13
        if (Build.VERSION.SDK_INT >= 33) {
            int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_VIDEO);

            int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_AUDIO);

            int FoursPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES);

            if (SecondPermissionResult == PackageManager.PERMISSION_GRANTED
                    && ThirdPermissionResult == PackageManager.PERMISSION_GRANTED
                    && FoursPermissionResult == PackageManager.PERMISSION_GRANTED
                    && WakePermission == PackageManager.PERMISSION_GRANTED
                    && CameraPermission == PackageManager.PERMISSION_GRANTED
                    && InternetPermission == PackageManager.PERMISSION_GRANTED
                    && ACNSPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }

        } else {

            int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (FirstPermissionResult == PackageManager.PERMISSION_GRANTED
                    && SecondPermissionResult == PackageManager.PERMISSION_GRANTED
                    && WakePermission == PackageManager.PERMISSION_GRANTED
                    && CameraPermission == PackageManager.PERMISSION_GRANTED
                    && InternetPermission == PackageManager.PERMISSION_GRANTED
                    && ACNSPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clear the static handle only if it still points to this instance. If an older instance
        // is destroyed after a newer onCreate, the newer handle stays in place.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requests an interstitial using the ad unit id from string resources. On load, the ad is
     * stored in the static field along with a full-screen callback. Dismissal clears the ad and
     * starts a fresh load so the next one is ready. A failed show or a failed load only clears the
     * field, with no retry.
     */
    public void loadAd() {

        InterstitialAd.load(getApplicationContext(), getString(R.string.interstitialId), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitial = ad;
                interstitial.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitial = null;
                                // Recursive reload after dismissal. It runs through this launcher,
                                // so it needs the instance whose loadAd registered the callback.
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitial = null;
                            }

                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitial = null;
            }
        });

    }
}
