/*
 * Runs the AppSync camera activity through AppSyncHost and checks how it reads a scale's display.
 * Raw frames fed to it either change the camera exposure or end the activity with a reading in the
 * result Intent. The close, manual and zoom buttons cancel the activity or step the zoom. The last
 * two tests call fs003Interpreter directly on arrays of 70 segment bits, one int per segment.
 */
package com.beldalia.appsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import capacitor.cordova.android.plugins.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * android.hardware.Camera and its Parameters are deprecated APIs, so the warnings for their use
 * are suppressed.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class AppSyncTest {

    /**
     * Both extras go in as strings. A Zoom of "6" comes back as the int extra 6 in the result, and
     * "NO" for the button leaves manual entry without effect.
     */
    private static AppSyncHost start(String zoom, String showManualEntryButton) {
        Map<String, String> extras = new HashMap<>();
        extras.put("Zoom", zoom);
        extras.put("showManualEntryButton", showManualEntryButton);
        return AppSyncHost.start(extras);
    }

    @Test
    public void readsTheDisplayFromCameraFrames() throws Exception {
        AppSyncHost host = start("6", "YES");
        Camera camera = host.activity().cameraManager.camera.camera;
        // a dark frame reads nothing: the exposure goes up and another frame is asked for
        assertFalse(host.feedFrame(new byte[640 * 480 * 3 / 2], 640, 480));
        // Exposure compensation starts at 0 (the grey-frame test keeps it there), so one dark
        // frame takes it to 3.
        assertEquals(3, camera.getParameters().getExposureCompensation());

        // The reference image gives a full reading, so feedFrame returns true and the activity
        // sets its result. The checks below read that result Intent.
        assertTrue(host.feedFrame(new File(getClass().getResource("/appsync/fs003-frame.png").toURI())));
        assertEquals(Activity.RESULT_OK, host.resultCode());
        Intent data = host.resultData();
        assertEquals(82.4f, data.getFloatExtra("WeightInKilograms", 0), 1e-4);
        assertEquals(23.5f, data.getFloatExtra("PercentBodyFat", 0), 1e-4);
        assertEquals(38.2f, data.getFloatExtra("PercentMuscle", 0), 1e-4);
        assertEquals(52.5f, data.getFloatExtra("PercentWater", 0), 1e-4);
        assertEquals("kg", data.getStringExtra("Mode"));
        // Errors is 0 for this read; the -1 default tells a missing extra apart from a clean one.
        assertEquals(0, data.getIntExtra("Errors", -1));
        assertEquals(6, data.getIntExtra("Zoom", -1));
        Vibrator vibrator = (Vibrator) host.activity().getSystemService(Context.VIBRATOR_SERVICE);
        // A successful read vibrates for 500 ms and releases the camera.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void exposureFollowsTheBrightnessOfTheCentre() {
        // a mean of 52 (68 less the offset of 16) is neither dark (< 50) nor bright (> 200)
        AppSyncHost host = start("6", "YES");
        byte[] grey = new byte[640 * 480 * 3 / 2];
        Arrays.fill(grey, (byte) 68);
        assertFalse(host.feedFrame(grey, 640, 480));
        // Neither dark nor bright, so the exposure is left at 0, while feedFrame still returns
        // false because no display is read.
        assertEquals(0, host.activity().cameraManager.camera.camera.getParameters().getExposureCompensation());

        // dark with the exposure at its highest already: the low-light warning shows
        host = start("6", "YES");
        host.activity().cameraManager.camera.camera.getParameters().setExposureCompensation(6);
        assertFalse(host.feedFrame(new byte[640 * 480 * 3 / 2], 640, 480));
        // Dark with no room left to raise the exposure, the activity shows its low-light warning
        // instead.
        assertEquals(View.VISIBLE, host.activity().findViewById(R.id.lowLightWarning).getVisibility());
    }

    @Test
    public void aFlaggedScanLeavesTheNextScanValid() throws Exception {
        start("6", "YES");
        // AppSync's static youHaveFailed and invalidResultFound are called during a first session.
        // The second start must still read the reference frame and return RESULT_OK, so nothing
        // they mark carries into the next session.
        AppSync.youHaveFailed();
        AppSync.invalidResultFound();
        AppSyncHost host = start("6", "YES");
        assertTrue(host.feedFrame(new File(getClass().getResource("/appsync/fs003-frame.png").toURI())));
        assertEquals(Activity.RESULT_OK, host.resultCode());
    }

    @Test
    public void aCameraThatCannotOpenCancels() {
        AppSyncHost host = start("6", "YES");
        ViewGroup main = host.activity().findViewById(R.id.main);
        // Searches main's children for the preview surface so its SurfaceHolder callbacks can be
        // replayed by hand.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof CameraPreviewSurface) {
                CameraPreviewSurface preview = (CameraPreviewSurface) main.getChildAt(i);
                // the surface comes back while no camera can be opened
                preview.surfaceDestroyed(preview.getHolder());
                // After clearCameraInfo no camera is reported, so the reopen in surfaceCreated and
                // surfaceChanged fails.
                ShadowCamera.clearCameraInfo();
                preview.surfaceCreated(preview.getHolder());
                preview.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
            }
        }
        // A failed camera open finishes the activity with RESULT_CANCELED.
        assertTrue(host.isFinished());
        assertEquals(Activity.RESULT_CANCELED, host.resultCode());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void ppiFollowsAFractionalDensity() {
        start("6", "YES");
        // hdpi is a density of 1.5, and 1.5 × 160 gives the 240 returned.
        assertEquals(240, AppSync.getPPI());
    }

    @Test
    public void closeCancels() {
        AppSyncHost host = start("6", "YES");
        Camera camera = host.activity().cameraManager.camera.camera;
        host.activity().findViewById(R.id.close).performClick();
        assertTrue(host.isFinished());
        assertEquals(Activity.RESULT_CANCELED, host.resultCode());
        // Canceled is the string "true", not a boolean extra.
        assertEquals("true", host.resultData().getStringExtra("Canceled"));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void manualEntryCancelsOnlyWhenShown() {
        AppSyncHost hidden = start("6", "NO");
        hidden.activity().findViewById(R.id.manual).performClick();
        // With showManualEntryButton set to "NO", the click does nothing and the activity stays
        // open.
        assertFalse(hidden.isFinished());

        AppSyncHost host = start("6", "YES");
        host.activity().findViewById(R.id.manual).performClick();
        assertTrue(host.isFinished());
        assertEquals(Activity.RESULT_CANCELED, host.resultCode());
        // Manual entry returns the same RESULT_CANCELED as close, so only the "manual" extra tells
        // the two apart.
        assertEquals("true", host.resultData().getStringExtra("manual"));
    }

    @Test
    public void zoomButtonsStepTheCameraZoom() {
        AppSyncHost host = start("3", "YES");
        Camera camera = host.activity().cameraManager.camera.camera;
        // start("3") sets the camera zoom to 3. Each click moves it one step: up to 4, then two
        // steps down to 2.
        assertEquals(3, camera.getParameters().getZoom());
        host.activity().findViewById(R.id.zoom_in).performClick();
        assertEquals(4, camera.getParameters().getZoom());
        host.activity().findViewById(R.id.zoom_out).performClick();
        host.activity().findViewById(R.id.zoom_out).performClick();
        assertEquals(2, camera.getParameters().getZoom());
        // AppSync.latestZoom keeps the last zoom set, here 2.
        assertEquals(2, AppSync.latestZoom);
    }

    @Test
    public void oneWrongSegmentInACodewordIsCorrectedAndCounted() {
        String segments = "1100110001011000000000010110101101010101010100101110011010011000111100";
        int[] bits = new int[segments.length()];
        for (int i = 0; i < bits.length; i++) {
            // '0' or '1' minus '0' gives the int 0 or 1.
            bits[i] = segments.charAt(i) - '0';
        }
        // Flipping a single segment still yields 82.4 kg. The flip is counted once as a corrected
        // error, both in WeightErrors and in the total Errors.
        bits[9] ^= 1;
        Intent reading = new fs003Interpreter().interpret(bits);
        assertEquals(82.4f, reading.getFloatExtra("WeightInKilograms", 0), 1e-4);
        assertEquals(1, reading.getIntExtra("WeightErrors", -1));
        assertEquals(1, reading.getIntExtra("Errors", -1));
    }

    @Test
    public void spareBitsOfTheLastCodewordAndABlankReading() {
        // the two upper data bits of the last codeword are set: the water and mode stay as read
        Intent reading = new fs003Interpreter().interpret(bits("110011000101100000000001011010110101010101010010111001101001100" + "1111111"));
        assertEquals(52.5f, reading.getFloatExtra("PercentWater", 0), 1e-4);
        assertEquals("kg", reading.getStringExtra("Mode"));
        // Errors stays 0, so the set spare bits count as no correction.
        assertEquals(0, reading.getIntExtra("Errors", -1));

        // all segments off: the blank reading is flagged
        assertEquals(77, new fs003Interpreter().interpret(new int[70]).getIntExtra("Errors", -1));
    }

    /**
     * Turns a string of '0' and '1' characters into segment bits, one int per character.
     */
    private static int[] bits(String segments) {
        int[] bits = new int[segments.length()];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = segments.charAt(i) - '0';
        }
        return bits;
    }
}
