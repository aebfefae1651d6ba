/*
 * Base Runnable that carries a callback and an optional TCP result. Anonymous subclasses posted to
 * the UI thread override run and read these package-private fields; the base run does nothing.
 */
package com.quanonor.ggesptouchlib;

import com.quanonor.ggesptouchlib.tcp.TCPCodeResult;

public class RunnableWithEsptouchCallback implements Runnable {

    GGEsptouchCallback mCallback;
    TCPCodeResult mTcpCodeResult;

    public RunnableWithEsptouchCallback(GGEsptouchCallback callback){
        mCallback = callback;
    }

    public RunnableWithEsptouchCallback(GGEsptouchCallback ggEsptouchCallback, TCPCodeResult tcpCodeData) {
        mCallback = ggEsptouchCallback;
        mTcpCodeResult = tcpCodeData;
    }

    @Override
    public void run() {
        //Stub
    }
}
