/*
 * Runs ESP smart-config provisioning for a scale, then binds the scale to a user over TCP.
 * beginSmartConnect packs the credentials into byte arrays and starts an EsptouchAsyncTask, which
 * runs the blocking EsptouchTask off the UI thread. When the first result succeeds, onPostExecute
 * builds a "bind" request, waits five seconds on a separate thread, and opens a
 * TcpSocketAutoReconnect to the device on port 10001. InitConfigTcpCallback sends the
 * AES-encrypted JSON request on connect and decrypts the reply. The single instance owns mTask,
 * while the socket and starter thread sit in static fields that the static nested classes can
 * reach.
 */
package com.quanonor.ggesptouchlib;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.quanonor.ggesptouchlib.tcp.TCPCodeData;
import com.quanonor.ggesptouchlib.tcp.TCPCodeResult;
import com.quanonor.ggesptouchlib.tcp.TCPSocketCallback;
import com.quanonor.ggesptouchlib.tcp.TcpSocketAutoReconnect;
import com.quanonor.ggesptouchlib.util.ByteUtil;
import com.quanonor.ggesptouchlib.util.ByteUtils;
import com.quanonor.ggesptouchlib.util.EspAES;

import java.util.List;

public class GGEsptouchHelper {

    /**
     * Last data passed to beginSmartConnect and returned by getData; it is null until the first
     * call.
     */
    private GGScaleData mData;

    private static final String TAG = "GGEsptouchHelper";
    private EsptouchAsyncTask mTask;

    private static final GGEsptouchHelper sGgEsptouchInstance = new GGEsptouchHelper();

    public static GGEsptouchHelper getInstance(){
        return sGgEsptouchInstance;
    }

    private GGEsptouchHelper(){}

    public GGScaleData getData(){
        return this.mData;
    }

    public void beginSmartConnect(Activity activity, GGScaleData data, GGEsptouchCallback callback){
        Log.i(TAG, "beginSmartConnect");
        mData = data;

        // The repeat count travels as text and is parsed back in doInBackground, so "01" asks
        // EsptouchTask for one result.
        String mRepeatCount = "01";
        boolean mPackageBroadcast = true;

        byte[] apSsid = data.getSsidBytes();
        byte[] apBssid = data.getBssidBytes();
        byte[] apPassword = data.getPasswordBytes();
        byte[] repeatCount = mRepeatCount.getBytes();
        // Encoded as a one-byte flag; doInBackground treats only the value 1 as true.
        byte[] packetBroadcast = {mPackageBroadcast ? (byte) 1 : 0};

        // Any earlier run is torn down first. The old task reports CANCELLED to its own callback,
        // and any pending or live TCP session is stopped, so only one flow runs at a time.
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        if (mTcpSocketAutoReconnect != null){
            mTcpSocketAutoReconnect.disconnect();
        }
        if (mTcpStartThread != null){
            mTcpStartThread.interrupt();
        }

        mTask = new GGEsptouchHelper.EsptouchAsyncTask(activity, callback, data);
        // Argument order must match the params[0] to params[4] indices read in doInBackground.
        mTask.execute(apSsid, apBssid, apPassword, repeatCount, packetBroadcast);
    }

    /**
     * Socket listener for the bind exchange. It keeps the AES instance created on connect so that
     * replies are decrypted with the same key.
     */
    static class InitConfigTcpCallback implements TCPSocketCallback {

        private GGEsptouchCallback mGgCallback;
        private Activity mActivity;
        private TCPCodeData mCodeData;
        private EspAES mEspAES;

        public InitConfigTcpCallback(Activity activity, TCPCodeData codeData, GGEsptouchCallback callback){
            mCodeData = codeData;
            mGgCallback = callback;
            mActivity = activity;
        }

        @Override
        public void tcp_connected() {
            // Hooks are posted to the activity's UI thread because socket events arrive on the
            // socket's own thread.
            mActivity.runOnUiThread(new RunnableWithEsptouchCallback(mGgCallback) {
                public void run() {
                    mGgCallback.onTcpConnect();
                }
            });
            try {
                String json = new Gson().toJson(mCodeData);
                byte[] bytes = ByteUtil.getBytesByString(json);
                mEspAES = new EspAES("AES_KEY_PLACEHOLDER_0000".getBytes("UTF-8"));
                // The whole request JSON is encrypted, then written through the shared static
                // socket.
                byte[] codeData = mEspAES.encrypt(bytes);
                mTcpSocketAutoReconnect.write(codeData);
            } catch (Exception e) {
                mGgCallback.onFailure(GGScanError.TCP_SEND_FAIL, "Failed to send data over TCP connection.");
                e.printStackTrace();
            }
        }

        @Override
        public void tcp_receive(byte[] bytes) {
            Log.i(TAG, "Receive data\n " + ByteUtils.get16FromBytes(bytes));

            // Depends on tcp_connected having run first, because mEspAES is only created there.
            String string = ByteUtil.bytesToString(mEspAES.decrypt(bytes));
            Gson gson = new Gson();
            final TCPCodeResult tcpCodeResult = gson.fromJson(string, TCPCodeResult.class);
            Log.i(TAG, tcpCodeResult.toString());


            mActivity.runOnUiThread(new RunnableWithEsptouchCallback(mGgCallback, tcpCodeResult) {
                public void run() {
                    // Success requires a response field equal to "ok"; any other value is reported
                    // as TCP_BAD_RESPONSE.
                    if (mTcpCodeResult.getResponse().equals("ok")){
                        mGgCallback.onSuccess(mTcpCodeResult);
                    } else {
                        mGgCallback.onFailure(GGScanError.TCP_BAD_RESPONSE, "Send data over TCP connection returned a bad response.");
                    }
                }
            });

        }

        @Override
        public void tcp_disconnect() {
            mActivity.runOnUiThread(new RunnableWithEsptouchCallback(mGgCallback) {
                @Override
                public void run() {
                    mGgCallback.onTcpDisconnect();
                }
            });

            Log.i(TAG, "TCP Disconnect");
        }
    }


    /**
     * Runs the blocking smart-config broadcast in the background. On the UI thread it then turns
     * the first result into either a failure report or the start of the TCP bind.
     */
    public static class EsptouchAsyncTask extends AsyncTask<byte[], Void, List<IEsptouchResult>> {
        /**
         * Guards mEsptouchTask so that cancelEsptouch sees either null or a fully configured task
         * to interrupt.
         */
        private final Object mLock = new Object();
        private Activity mActivity;
        private IEsptouchTask mEsptouchTask;

        private GGEsptouchCallback mCallback;
        private GGScaleData mData;

        EsptouchAsyncTask(Activity activity, GGEsptouchCallback ggCallback, GGScaleData data) {
            mActivity = activity;
            mCallback = ggCallback;
            mData = data;
        }

        /**
         * Stops both the AsyncTask and the running broadcast, clears the helper's reference to
         * this task, and reports CANCELLED directly.
         */
        public void cancelEsptouch() {
            cancel(true);
            synchronized (mLock) {
                if (null != mEsptouchTask) {
                    mEsptouchTask.interrupt();
                }
            }
            clearTask();
            mCallback.onFailure(GGScanError.CANCELLED, "Broadcast was cancelled");
        }

        @Override
        protected void onPreExecute() {
            Log.v(TAG, "onPreExecute");
            mCallback.beforeStart();
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            int taskResultCount = -1;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] taskResultCountBytes = params[3];
                byte[] broadcastBytes = params[4];
                // An empty array gives -1; otherwise the text is parsed, so "01" gives 1.
                taskResultCount = taskResultCountBytes.length == 0 ? -1 : Integer.parseInt(new String(taskResultCountBytes));

                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, mActivity);
                mEsptouchTask.setPackageBroadcast(broadcastBytes[0] == 1);
            }
            // Called on the background thread, after the task exists, so cancelEsptouch can
            // already interrupt it.
            mCallback.beforeExecute();
            // Blocks until the broadcast finishes or is interrupted.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {

            mCallback.onPostExecute();

            if (result == null) {
                mCallback.onFailure(GGScanError.NO_RESULT, "Broadcast returned no result");
                return;
            }

            // check whether the task is cancelled
            final IEsptouchResult firstResult = result.get(0);
            // A cancelled result reports CANCELLED and an unsuccessful one reports TIMEOUT; only a
            // successful result goes on to the bind.
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    mCallback.onDeviceDiscovered(firstResult);
                    try {
                        final TCPCodeData codeData = new TCPCodeData();
                        codeData.setRequest("bind");
                        String bssid = firstResult.getBssid();

                        // The device MAC is sent colon-separated. A bare hex string gets a colon
                        // after every second character except the last, so "18fe34a1b2c3" becomes
                        // "18:fe:34:a1:b2:c3".
                        if (bssid.contains(":")){
                            codeData.setDmac(bssid);
                        } else {
                            char[] bytes = bssid.toCharArray();
                            StringBuilder temp = new StringBuilder();
                            for (int i = 0; i < bytes.length; i++) {
                                temp.append(bytes[i]);
                                if ((i + 1) % 2 == 0 && i != bytes.length - 1) {
                                    temp.append(":");
                                }
                            }
                            codeData.setDmac(temp.toString());
                        }
                        StringBuilder temp1 = new StringBuilder();
                        // The token is the zero-prefixed user number followed by the user token,
                        // so user number 3 with token "abc" gives "03abc".
                        temp1.append(mData.getUsernumber()).append(mData.userToken);
                        codeData.setToken(temp1.toString());

                        // The connection starts after a five-second pause on a separate thread. An
                        // interrupt during the sleep, from stopTask or a new beginSmartConnect,
                        // returns before any socket is created.
                        mTcpStartThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                mTcpSocketAutoReconnect = new TcpSocketAutoReconnect(new GGEsptouchHelper.InitConfigTcpCallback(mActivity, codeData, mCallback));
                                // Connects to the address the device reported during provisioning,
                                // on fixed port 10001.
                                mTcpSocketAutoReconnect.setAddress(firstResult.getInetAddress().getHostAddress(), 10001);
                                // The reconnecting socket runs on its own thread, and its events
                                // reach InitConfigTcpCallback.
                                new Thread(mTcpSocketAutoReconnect).start();
                                Log.i(TAG, "success " + firstResult.getInetAddress().getHostAddress());
                            }
                        });
                        mTcpStartThread.start();
                    } catch (Exception e){
                        mCallback.onFailure(GGScanError.TCP_START_FAIL, "Failed to start TCP connection");
                        e.printStackTrace();
                    }

                } else {
                    mCallback.onFailure(GGScanError.TIMEOUT, "Broadcast was unsuccessful");
                }
            } else {
                mCallback.onFailure(GGScanError.CANCELLED, "Broadcast was cancelled");
            }

            // Drops the helper's reference to this finished task.
            clearTask();
        }

    }

    /**
     * Always targets the singleton, because the static nested task has no outer instance.
     */
    public static void clearTask() {
        GGEsptouchHelper.getInstance().mTask = null;
    }
    /**
     * Cancels a running broadcast and interrupts the delayed TCP starter; it does not disconnect a
     * socket that is already open.
     */
    public static void stopTask(){
        GGEsptouchHelper esptouchHelper = getInstance();
        EsptouchAsyncTask task = esptouchHelper.mTask;
        if (task != null){
            task.cancelEsptouch();
        }
        if (mTcpStartThread != null){
            mTcpStartThread.interrupt();
        }
    }


    /**
     * Static so that InitConfigTcpCallback can write to the socket and beginSmartConnect can
     * disconnect it; one socket is shared across runs.
     */
    private static TcpSocketAutoReconnect mTcpSocketAutoReconnect;
    private static Thread mTcpStartThread;




}
