/*
 * Base listener for the provisioning flow driven by GGEsptouchHelper. Every hook has a default
 * body that only logs a stub message, so subclasses override just the events they need. Hooks
 * arrive roughly in the order beforeStart, beforeExecute (on a background thread), onPostExecute,
 * onDeviceDiscovered, onTcpConnect, then onSuccess or onFailure, and finally onTcpDisconnect.
 * onFailure can end the flow at any step.
 */
package com.quanonor.ggesptouchlib;

import android.util.Log;

import com.quanonor.ggesptouchlib.tcp.TCPCodeResult;

public abstract class GGEsptouchCallback {
    private final String TAG = "GGEsptouchHelperDel";

    public void beforeStart(){
        Log.d(TAG, "STUB: beforeStart has not been implemented");
    }

    public void beforeExecute(){
        Log.d(TAG, "STUB: beforeExecute has not been implemented");
    }

    public void onPostExecute(){
        Log.d(TAG, "STUB: onPostExecute has not been implemented");
    }

    public void onFailure(GGScanError error, String message){
        Log.d(TAG, "STUB: onFailure has not been implemented - " + error);
        Log.d(TAG, message);
    }

    public void onDeviceDiscovered(IEsptouchResult result){
        Log.d(TAG, "STUB: onDeviceDiscovered has not been implemented");
        Log.d(TAG, "Discovered device BSSID: " + result.getBssid());
    }

    public void onTcpConnect(){
        Log.d(TAG, "STUB: onTcpConnected has not been implemented");
    }

    public void onTcpDisconnect(){
        Log.d(TAG, "STUB: onTcpDisconnected has not been implemented");
    }

    public void onSuccess(TCPCodeResult tcpCodeData){
        Log.d(TAG, "STUB: onSuccess has not been implemented");
    }
}
