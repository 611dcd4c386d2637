/*
 * Robolectric tests that run ActivityMainLauncher through its lifecycle and check its visible
 * effects. They cover the launch counter and rating flag in SharedPrefsClass, the blank audio file
 * at AppFlags.getAudioPath and the static interstitial. They also cover permission handling and
 * the intents its buttons start. Preferences are read through a fresh SharedPrefsClass on the
 * application context, so they show what the launcher wrote. The counter assertions rely on
 * Robolectric giving each test a fresh application.
 */
package com.fenrevel.joinvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenrevel.joinvideos.mycreations.ActivityMyCreations;
import com.fenrevel.joinvideos.videogallery.ActivityVideoGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainLauncherTest {

    @Before
    public void setUp() {
        // Static fields live on between tests in the same JVM, so they are reset here; clearing
        // interstitial means a non-null value can only come from this test's launch.
        AppFlags.isVideoConversionProgress = false;
        ActivityMainLauncher.interstitial = null;
    }

    private static ActivityMainLauncher launch() {
        // setup runs create, start, postCreate, resume and visible, so all the work of onCreate
        // and onResume is done when this returns.
        return Robolectric.buildActivity(ActivityMainLauncher.class).setup().get();
    }

    /** Every permission the launcher checks on SDK 33 and above. */
    static void grantPermissions() {
        // Granting through the application shadow makes the launcher's permission checks pass, so
        // buttons open their screens instead of requesting permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private static SharedPrefsClass settings() {
        return SharedPrefsClass.getSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startCountsLaunchWritesBlankAudioAndLoadsInterstitial() {
        launch();

        // A single launch takes the stored counter from 0 to 1.
        assertEquals(1, settings().getCounter());
        File blank = new File(AppFlags.getAudioPath());
        // Only the file's size, more than 1000 bytes, is checked, not its contents.
        assertTrue(blank.length() > 1000);
        assertNotNull(ActivityMainLauncher.interstitial);
    }

    @Test
    public void importAsksForPermissionsThenGrantOpensGalleryAndDenialSaysSo() {
        ActivityMainLauncher launcher = launch();
        launcher.findViewById(R.id.btnImport).performClick();

        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action. Popping it here leaves later getNextStartedActivity calls
        // with only new intents.
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_MEDIA_VIDEO));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(launcher).getNextStartedActivity().getAction());

        // Every entry is set to denied, so the launcher shows the toast and starts nothing.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        launcher.onRequestPermissionsResult(ActivityMainLauncher.RequestPermissionCode, asked, denied);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this grants every
        // permission.
        int[] granted = new int[asked.length];
        launcher.onRequestPermissionsResult(ActivityMainLauncher.RequestPermissionCode, asked, granted);
        Intent gallery = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityVideoGallery.class.getName(), gallery.getComponent().getClassName());
        // adsFlag true is what lets the gallery show its interstitial.
        assertTrue(gallery.getBooleanExtra("adsFlag", false));
    }

    @Test
    public void myCreationsWithPermissionsOpensThatScreen() {
        grantPermissions();
        ActivityMainLauncher launcher = launch();
        launcher.findViewById(R.id.btnMycreations).performClick();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityMyCreations.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void ratingPromptShowsOnFifthLaunchWithThreeVideosAndNotAfterRating() {
        // With three stored videos, launches one to four show no dialog and the fifth does.
        settings().setVideoCount(3);
        for (int i = 0; i < 4; i++) {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ActivityMainLauncher launcher = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rating!", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the click posted before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings().getRatingFlag());
        assertEquals("market://details?id=com.fenrevel.joinvideos",
                shadowOf(launcher).getNextStartedActivity().getDataString());

        // After rating, six more launches take the counter from 5 to 11 and still show no dialog.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 6; i++) {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareSupportAndRateSendTheirIntents() {
        ActivityMainLauncher launcher = launch();

        launcher.findViewById(R.id.BtnShare).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.fenrevel.joinvideos"));

        launcher.findViewById(R.id.BtnSupport).performClick();
        Intent mail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        launcher.findViewById(R.id.BtnRate).performClick();
        assertEquals("market://details?id=com.fenrevel.joinvideos",
                shadowOf(launcher).getNextStartedActivity().getDataString());

        launcher.findViewById(R.id.BtnMoreApps).performClick();
        assertEquals("market://search?q=pub:FenreVel",
                shadowOf(launcher).getNextStartedActivity().getDataString());
        // Pressing Rate directly leaves the rating flag false, unlike the prompt's positive
        // button.
        assertFalse(settings().getRatingFlag());
    }
}
