package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.callbacks.GGIReceiveDataCallback;
import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.models.GGIMeasurementInfo;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Timer task that delivers the gathered A3 history measurements to the data callback.
 */
class GGA3HistoryStacker extends TimerTask {
    protected GGIBLEDevice device;
    protected ArrayList<GGIMeasurementInfo> measurementHistoryList;
    protected GGIReceiveDataCallback dataCallback;

    /**
     * Constructor.
     * @param device Input device.
     * @param measurementHistoryList List of measurements in history response.
     * @param dataCallback Callback to receive gathered measurements.
     */
    GGA3HistoryStacker(GGIBLEDevice device, ArrayList<GGIMeasurementInfo> measurementHistoryList, GGIReceiveDataCallback dataCallback) {
        this.device = device;
        this.measurementHistoryList = measurementHistoryList;
        this.dataCallback = dataCallback;
    }

    @Override
    public void run() {
        if (this.dataCallback != null) {
            this.dataCallback.onReceiveMeasurementHistory(GGResultType.GG_OK, device, measurementHistoryList);
        }
    }
}
