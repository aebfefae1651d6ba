/*
 * Runs a camera-scanning screen for a scale's display and returns the reading, or a cancellation,
 * to the caller as the activity result. onCreate reads the "Zoom" and "showManualEntryButton"
 * extras, loads the settings for fs003 and builds the preview surface with the overlay and
 * buttons. It then sets a default cancelled result. Other classes reach the activity through
 * getInstance() and use the shared static state: the overlay, the failure flags and the cached
 * screen metrics. The preview surface fills cameraManager. Every exit (returnResult, abort, the
 * close and manual buttons) stops the preview and closes the driver before finish().
 */
package com.beldalia.appsync;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import capacitor.cordova.android.plugins.R;

import com.google.zxing.client.android.camera.CameraManager;

import java.util.List;

public class AppSync extends Activity {
   
    /**
     * Custom result code used by returnResult when invalidResults is set; 2 does not clash with
     * RESULT_OK (-1), RESULT_CANCELED (0) or RESULT_FIRST_USER (1).
     */
    public static final int RESULT_INVALID = 2;
    /**
     * Zoom index, first set from the "Zoom" extra and then moved by the zoom buttons. The preview
     * surface applies it when the preview starts, and returnResult sends it back as the "Zoom"
     * extra.
     */
    public static int latestZoom = 6;
    private Sensor accSensor;
    /**
     * Filled lazily by getScreenWidth/getScreenHeight; being static, the first values are kept for
     * the rest of the process.
     */
    private static Integer screenWidth, screenHeight;
    /**
     * Static; onCreate clears them, so each scan starts without them.
     */
    private static boolean failure;
    /**
     * Set by invalidResultFound; returnResult checks it before failure, so it wins when both are
     * set.
     */
    private static boolean invalidResults;
    /**
     * Assigned in onCreate; null until the first onCreate, and afterwards it refers to the most
     * recently created activity.
     */
    private static AppSync instance;
    private static Integer PPI;
    /**
     * Assigned by CameraPreviewSurface.surfaceCreated, not by this class; the button handlers and
     * returnResult read it through getInstance().
     */
    public CameraManager cameraManager;
    private SensorManager sensorManager;
    private static OverlayImageView overlay;
    public static Bitmap dummy; 
    private static String keyName;
    /**
     * Hidden in setupGUI; the frame callback shows or hides it from a background thread via
     * runOnUiThread.
     */
    private LinearLayout lowLightWarning; 
    /**
     * Set from the intent in onCreate; when false, setupGUI leaves the manual view without a click
     * handler.
     */
    public static boolean showManualEntryButton = true; 

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        Log.i("ScaleSync","AppSync.onCreate()");
        super.onCreate(savedInstanceState);
        
        // Without a camera feature the activity reports a cancelled result and finishes.
        if ( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        // The "Zoom" extra must be a decimal string such as "6"; parseInt throws
        // NumberFormatException if it is missing or not numeric.
        latestZoom = Integer.parseInt(getIntent().getStringExtra("Zoom"));
        Log.i("ScaleSync","latestZoom: " + latestZoom);
        
        // The extra must be present, and only the exact, case-sensitive text "YES" enables the
        // button; "yes" gives false.
        showManualEntryButton = getIntent().getStringExtra("showManualEntryButton").equals("YES");
                
        BitmapFactory.Options options = new BitmapFactory.Options();
        // These flags let older Android versions purge the decoded pixels under memory pressure;
        // newer versions ignore them.
        options.inPurgeable = true;
        options.inInputShareable = true;
        dummy = BitmapFactory.decodeResource(getResources(), R.drawable.dummy, options);
        
        // Set before setupGUI creates the preview surface, since that surface's callbacks and the
        // frame callback reach this activity only through getInstance().
        instance = this;
        // Both flags are static, so the reset also clears invalidResults left from an earlier
        // scan.
        failure = invalidResults = false;
        getIntent().getStringExtra(Devices.DEVICE_NAME);
        keyName = "fs003"; // only the fs003 scale is handled, whatever device was requested
        // A failed load is only logged, and scanning still goes on; the AppSyncSettings fields
        // then keep their earlier values, or Java defaults if no load has ever succeeded.
        try {
            loadKey();
        }
        catch (Exception e) {
            DebugLog.i("ScaleSync", "Error initializing with key: " + keyName, e);
        }
        setupAccelerometer();
        // The layout must be inflated before setupGUI, which looks up its views by id.
        setContentView(R.layout.appsync);
        setupGUI();
        // Default result, so that leaving by any path without an explicit result reports a
        // cancellation with an empty Intent.
        setResult(RESULT_CANCELED, new Intent());
 
    }

    /**
     * Keeps the first accelerometer the sensor service lists; accSensor stays null on devices
     * without one.
     */
    private void setupAccelerometer() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            accSensor = sensors.get(0);
        }
    }


    /**
     * Loads the settings for the scale in use.
     * @throws Exception if the settings cannot be read
     */
    private void loadKey() throws Exception {
        DebugLog.i("ScaleSync", "Loading settings...");
        AppSyncSettings.loadSettings(keyName);
    }

    /**
     * Adds the camera preview to the main FrameLayout and wires the close, zoom and manual buttons
     * over it.
     */
    private void setupGUI() {
 
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.main);
        // The preview's surface callbacks create and open the CameraManager and start the frame
        // loop once the surface exists.
        CameraPreviewSurface mPreview = new CameraPreviewSurface(this);
        // Push buffers are the deprecated surface type that camera preview needs on old Android
        // versions.
        mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    
	    mainLayout.addView(mPreview);
	    overlay = (OverlayImageView)findViewById(R.id.overlay);
	    // The preview is added after inflation and so sits above the inflated children;
	    // bringToFront lifts each control back over it, and later calls end on top.
	    overlay.bringToFront();
	    findViewById(R.id.zoom_buttons).bringToFront();
	    
	    findViewById(R.id.close).bringToFront();
        final ImageView closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // The camera is released before finish() so the driver is not left open when the
                // activity goes away.
                getInstance().cameraManager.stopPreview();
                getInstance().cameraManager.closeDriver();

                Intent resultIntent = new Intent();
                // The "Canceled" extra lets the caller tell a user close apart from the other
                // RESULT_CANCELED exits.
                resultIntent.putExtra("Canceled","true");
                setResult(RESULT_CANCELED,resultIntent);
                finish();
            }
        });
        
        
        ((ImageView)findViewById(R.id.zoom_out)).setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // Steps the zoom down by one index and stops at 0; for example 6 becomes 5, and
                // latestZoom follows so the value goes back with the result.
                if (getInstance().cameraManager.isOpen()) {
                    Camera.Parameters params = getInstance().cameraManager.camera.camera.getParameters();
                    int zoom = params.getZoom();
                    if (zoom > 0) {
                        params.setZoom(--zoom);
                        latestZoom = zoom;
                        getInstance().cameraManager.camera.camera.setParameters(params);
                        Log.i("ScaleSync","zoom change to " + latestZoom);
                    }
                    
                }
            }
        });
        
        ((ImageView)findViewById(R.id.zoom_in)).setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                if (getInstance().cameraManager.isOpen()) {
                    Camera.Parameters params = getInstance().cameraManager.camera.camera.getParameters();
                    // Unlike zoom out, this checks isZoomSupported and stops at getMaxZoom(); for
                    // example, with a maximum of 10, a zoom of 10 is left unchanged.
                    if (params.isZoomSupported()) {
                        int zoom = params.getZoom();
                        
                        if (zoom < params.getMaxZoom()) {
                            params.setZoom(++zoom);
                            latestZoom = zoom;
                            getInstance().cameraManager.camera.camera.setParameters(params);
                            Log.i("ScaleSync","zoom change to " + latestZoom);
                        }
                        
                    }
                    
                    
                }
            }
        });
        
        findViewById(R.id.title).bringToFront();
        
        lowLightWarning = (LinearLayout) findViewById(R.id.lowLightWarning);
        lowLightWarning.setVisibility(View.GONE);
        lowLightWarning.bringToFront();
        
        if (showManualEntryButton) {
            findViewById(R.id.manual).bringToFront();
            findViewById(R.id.manual).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInstance().cameraManager.stopPreview();
                    getInstance().cameraManager.closeDriver();
                    Intent resultIntent = new Intent();
                    // The "manual" extra tells the caller that the user chose manual entry rather
                    // than a scan.
                    resultIntent.putExtra("manual","true");
                    setResult(RESULT_CANCELED,resultIntent);
                    finish();
                }
            });
        }

    }
    
    public void displayLowLightWarning() {
        lowLightWarning.setVisibility(View.VISIBLE);
    }
    
    public void hideLowLightWarning() {
        lowLightWarning.setVisibility(View.GONE);
        
    }
    
    /**
     * Back-key handling ends here; onKeyDown below only changes the result before passing the key
     * to the superclass.
     */
    @Override
    public void onBackPressed() {
        // The back button is ignored while scanning
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This replaces the earlier result Intent with none, so no extras reach the caller.
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @return The singleton AppSync
     */
    public static AppSync getInstance() {
        return instance;
    }

    /**
     * @return Width of the screen, in pixels
     */
    protected static int getScreenWidth() {
        // The width is computed from the default display on first call and then reused.
        if (screenWidth == null) {
            Display display = getInstance().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }
    
    /**
     * @return Height of the screen, in pixels
     */
    protected static int getScreenHeight() {
        if (screenHeight == null) {
            Display display = getInstance().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * @param textID
     */
    protected static String getStringFromXML(int textID) {
        return getInstance().getString(textID);
    }

    /**
     * @return The on-screen overlay
     */
    protected static OverlayImageView getOverlayView() {
        return overlay;
    }
    
    /**
     * Sets the activity result from the given Intent and closes the scanner.
     * @param resultIntent the result data, or null for an empty result
     */
    protected void returnResult(Intent resultIntent) {
        // System.gc() is only a request to the runtime; it does not guarantee a collection.
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        // A null argument becomes an empty Intent so the Zoom extra can still be attached.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }

        // The zoom goes back as an int extra, while the incoming "Zoom" extra is read as a string.
        resultIntent.putExtra("Zoom",latestZoom);
        
        // invalidResults is checked first: with both flags set the code is RESULT_INVALID (2);
        // failure alone gives RESULT_CANCELED; neither gives RESULT_OK.
        if (failure || invalidResults) {
            if (invalidResults) {
                setResult(AppSync.RESULT_INVALID, resultIntent);
            }
            else {
                setResult(RESULT_CANCELED, resultIntent);
                
            }
        }
        else {
            setResult(RESULT_OK, resultIntent);

        }

        // The camera is closed after setResult and before finish(); this ends the frame loop,
        // because no further frame is requested.
        getInstance().cameraManager.stopPreview();
        getInstance().cameraManager.closeDriver();
        finish();
    }
    
    /**
     * Define that we have failed
     */
    protected static void youHaveFailed() {
        // Static flag that the next returnResult reads; onCreate clears it.
        failure = true;
    }
    
    /**
     * Define that we have produced invalid results
     */
    protected static void invalidResultFound() {
        invalidResults = true; 
    }
    
    /**
     * Cancel the current operation and just exit
     */
    protected void abort() {
        // Unlike returnResult, this sends no Intent, so the caller gets neither extras nor a zoom
        // value.
        getInstance().cameraManager.stopPreview();
        getInstance().cameraManager.closeDriver();
        setResult(RESULT_CANCELED);
        finish();
    }
    
    
    /**
     * @return the hardware's pixels-per-inch
     */
    protected static int getPPI() {
        // This is the logical density bucket, not a measured dpi: density 2.0 times
        // DENSITY_DEFAULT (160) gives 320.
        if (PPI == null) {
                Display display = getInstance().getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                PPI = (int) (metrics.density*DisplayMetrics.DENSITY_DEFAULT);
                DebugLog.i("ScaleSync","Density: "+PPI);
        }
        return PPI;
    }
    
    

    /**
     * Returns the key that onCreate set before loading the settings.
     */
    protected static String getNameOfScaleInUse() {
        return keyName;
    }
    
    /**
     * Key strings that callers use for the device-name extra and for the reading fields of each
     * scale model.
     */
    public static class Devices {
        public static final String DEVICE_NAME = "com.dmd.AppSync.key";
        
        /**
         * FS001 and FS002 use the same Data key strings and differ only in NAME.
         */
        public static class FS001 {
            public static final String NAME = "fs001";
            
            public static class Data {
                public static final String WEIGHT_IN_POUNDS_DOUBLE = "WeightInPounds";
                public static final String WEIGHT_IN_OUNCES_DOUBLE = "WeightInOunces";
                public static final String WEIGHT_IN_MILLILITERS_DOUBLE = "WeightInMilliliters";
                public static final String WEIGHT_IN_GRAMS_INT = "WeightInGrams";
                public static final String WEIGHT_IN_FLUID_OUNCES_DOUBLE = "WeightInFluidOunces";
                public static final String WEIGHT_STRING = "WeightString";
                public static final String ABBREVIATED_WEIGHT_STRING = "AbbreviatedWeightString";
                public static final String WEIGHT_IN_MODE_UNITS_DOUBLE = "WeightInModeUnits";
                public static final String MODE_STRING = "Mode";
                public static final String ABBREVIATED_MODE_STRING = "AbbreviatedMode";
            }
        }
        public static class FS002 {
            public static final String NAME = "fs002";
            
            public static class Data {
                public static final String WEIGHT_IN_POUNDS_DOUBLE = "WeightInPounds";
                public static final String WEIGHT_IN_OUNCES_DOUBLE = "WeightInOunces";
                public static final String WEIGHT_IN_MILLILITERS_DOUBLE = "WeightInMilliliters";
                public static final String WEIGHT_IN_GRAMS_INT = "WeightInGrams";
                public static final String WEIGHT_IN_FLUID_OUNCES_DOUBLE = "WeightInFluidOunces";
                public static final String WEIGHT_STRING = "WeightString";
                public static final String ABBREVIATED_WEIGHT_STRING = "AbbreviatedWeightString";
                public static final String WEIGHT_IN_MODE_UNITS_DOUBLE = "WeightInModeUnits";
                public static final String MODE_STRING = "Mode";
                public static final String ABBREVIATED_MODE_STRING = "AbbreviatedMode";
            }
        } 
        /**
         * Keys for the body-composition reading fields of the fs003 model, the only model that
         * onCreate loads settings for.
         */
        public static final class FS003 {
            public static final String NAME = "fs003"; 
            
            public static final class Data {
                public static final String PERCENT_BODY_FAT_FLOAT = "PercentBodyFat";
                public static final String WEIGHT_IN_KG_FLOAT = "WeightInKilograms";
                public static final String PERCENT_WATER_FLOAT = "PercentWater";
                public static final String PERCENT_MUSCLE_FLOAT = "PercentMuscle";
                public static final String MODE_STRING = "Mode";
                public static final String MUSCLE_ERRORS = "MuscleErrors";
                public static final String WEIGHT_ERRORS = "WeightErrors";
                public static final String BODY_FAT_ERRORS = "BodyFatErrors";
                public static final String MODE_ERRORS = "ModeErrors";
                public static final String WATER_ERRORS = "WaterErrors";
                
            }
        }
    }
}
