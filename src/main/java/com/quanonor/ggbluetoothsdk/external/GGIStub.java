package com.quanonor.ggbluetoothsdk.external;

import android.content.Context;
import android.os.Handler;

import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.internal.BluetoothHandler;

/**
 * Entry point of the SDK
 */
public class GGIStub {
    /**
     * Sets the licence key, which names the SDK namespace
     * @param license license key
     * @return Result Type
     */
    public static GGResultType setLicenseKey(String license) {
        return BluetoothHandler.setLicenseKey(license);
    }

    /**
     * @param context context of the app
     * @param handler Handler on which callbacks are posted
     * @return the Bluetooth handler
     */
    public static GGIBluetoothHandler getHandler(Context context, Handler handler) {
        return BluetoothHandler.getInstance(context, handler);
    }
}
