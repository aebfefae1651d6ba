/*
 * Handler that gets camera preview frames and hands each one to a CameraHandlerCallback; the first
 * instance created is kept static so that later frames can be requested to it.
 */
package com.beldalia.appsync;

import android.os.Handler;

public class CameraHandler extends Handler {

    /**
     * Fixed size of the rectified image passed to the native detector, 245 wide by 156 high.
     */
    public static final int inputImageHeight = 156;
    public static final int inputImageWidth = 245;
    
    public static CameraHandler instance;
    
    public CameraHandler() {
        this(new CameraHandlerCallback());
    }

    public CameraHandler(Callback callback) {
        super(callback);
        if (instance == null) instance = this;
    }

}
