package com.quanonor.ggesptouchlib;

import java.net.InetAddress;

/**
 * The result of esptouch task
 */
public interface IEsptouchResult {

    /**
     * return true when esptouch all steps are completed
     *
     * @return true when esptouch all steps are completed otherwise false
     */
    public boolean isSuc();

    /**
     * return whether the esptouch task is cancelled
     *
     * @return whether the esptouch task is cancelled
     */
    public boolean isCancelled();

    /**
     * return the InetAddress of the device which has been connected to Wifi
     *
     * @return the InetAddress of the device which has been connected to Wifi
     */
    public InetAddress getInetAddress();

    /**
     * return the bssid of the device which has been connected to Wifi
     *
     * @return the bssid of the device which has been connected to Wifi
     */
    public String getBssid();
}
