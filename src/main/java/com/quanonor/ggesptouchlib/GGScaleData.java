/*
 * Holds the Wi-Fi credentials and user identity handed to GGEsptouchHelper, and converts the
 * network strings into the byte arrays the provisioning task consumes.
 */
package com.quanonor.ggesptouchlib;

import com.quanonor.ggesptouchlib.util.ByteUtil;
import com.quanonor.ggesptouchlib.util.EspNetUtil;

public class GGScaleData {

    public String ssid, bssid;
    public String userToken;
    public String password;
    private int userNumber;

    public GGScaleData(String ssid, String bssid, String user, String password, int userNumber) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.userToken = user;
        this.password = password;
        this.userNumber = userNumber;
    }

    /**
     * Prefixes a single zero, so 3 becomes "03".
     */
    public String getUsernumber(){
        return "0" + userNumber;
    }

    /**
     * Values outside 1 to 8 are ignored and the old number is kept; the constructor does not apply
     * this check.
     */
    public void setUserNumber(int userNumber){
        if (userNumber > 0 && userNumber < 9)
            this.userNumber = userNumber;
    }

    public byte[] getSsidBytes(){
        return ByteUtil.getBytesByString(this.ssid);
    }
    public byte[] getBssidBytes(){
        return EspNetUtil.parseBssid2bytes(this.bssid);
    }
    public byte[] getPasswordBytes(){
        return ByteUtil.getBytesByString(this.password);
    }
}
