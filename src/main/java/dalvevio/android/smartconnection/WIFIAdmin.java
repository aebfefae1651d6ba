/*
 * Wraps Android's WifiManager to switch Wi-Fi on and off, read the current connection and scan
 * results, and join a network by SSID and password. The constructor stores a WifiInfo snapshot in
 * a static field, so all instances share it and the getters reflect the connection as of the
 * latest construction. Init fills the scan list and saved-network list that getSecurity,
 * GetWifiList, InfoList, InfoListToString, GetConfiguration and ConnectWifiBySSID read, so it must
 * run first. Connect chains OpenWifi1, CreateWifiInfo, addNetwork and enableNetwork.
 */
package dalvevio.android.smartconnection;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class WIFIAdmin {
    // 定义WifiManager对象
    private WifiManager mWifiManager;

    // 定义WifiInfo对象
    private static WifiInfo mWifiInfo;

    // 扫描出的网络连接列表
    private static List<ScanResult> mWifiList;

    // 网络连接列表
    private List<WifiConfiguration> mWifiConfiguration;

    // 构造器
    @SuppressWarnings("static-access")
    public WIFIAdmin(Context context) {
        // 取得WifiManager对象
        mWifiManager = (WifiManager) context
                .getSystemService(context.WIFI_SERVICE);
        // 取得WifiInfo对象
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    // 打开WIFI
    void OpenWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Returns true if Wi-Fi is already on, otherwise setWifiEnabled's result. That result says
     * whether the request was accepted, not that the radio is up yet.
     */
    private boolean OpenWifi1() {
        boolean bRet = true;
        if (!mWifiManager.isWifiEnabled()) {
            bRet = mWifiManager.setWifiEnabled(true);
        }

        return bRet;
    }

    /**
     * Classifies the scan result whose SSID equals the current SSID with quotes removed: 1 WEP, 2
     * PSK with TKIP, 3 PSK without TKIP, 4 EAP, 5 anything else, and 0 when nothing matches. The
     * tests run in that order, so "[WPA2-PSK-CCMP][ESS]" yields 3.
     */
    public static int getSecurity() {
        for (int i = 0; i < mWifiList.size(); i++) {
            if (mWifiList.get(i).SSID.equals(mWifiInfo.getSSID().replace("\"", ""))) {
                if (mWifiList.get(i).capabilities.contains("WEP")) {
                    return 1;
                }
                if (mWifiList.get(i).capabilities.contains("PSK")) {
                    if (mWifiList.get(i).capabilities.contains("TKIP")) {
                        return 2;
                    } else {
                        return 3;
                    }
                }
                if (mWifiList.get(i).capabilities.contains("EAP")) {
                    return 4;
                }
                return 5;
            }
        }
        return 0;
    }

    /**
     * Returns false if Wi-Fi cannot be enabled or Type is unknown, else enableNetwork's result.
     * Its true argument also disables every other saved network.
     */
    public boolean Connect(String SSID, String Password, int Type) {
        // 打开wifi
        if (!this.OpenWifi1()) {
            // 开启wifi失败
            Log.v("RRRRRRRRRRRR", "RRRRRRRRRRRRRRRRRR");
            return false;
        }
        // 开启wifi功能需要一段时间
        // 等待wifi状态不再是WIFI_STATE_ENABLING
        while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            // Blocks the calling thread in 100 ms steps with no time limit; interruptions are
            // ignored and polling continues.
            try {
                Thread.currentThread();
                Thread.sleep(100);
            } catch (InterruptedException ie) {}
        }
        WifiConfiguration wifiConfig = this.CreateWifiInfo(SSID, Password,
                Type);
        if (wifiConfig == null) {
            Log.v("EEEEEEEEEEEEEEEE", "EEEEEEEEEEEEEEEEE");
            return false;
        }
        System.out.println("wifiConfig==" + wifiConfig);
        int netID = mWifiManager.addNetwork(wifiConfig);
        System.out.println("netID==" + netID);
        boolean bRet = mWifiManager.enableNetwork(netID, true);
        System.out.println("bRet==" + bRet);
        return bRet;

    }

    /**
     * Saved configurations hold the SSID in double quotes, so the bare name is quoted before
     * comparing. Returns the first match or null.
     */
    private WifiConfiguration IsExsits(String SSID) {
        Iterator<WifiConfiguration> iterator = mWifiManager
                .getConfiguredNetworks().iterator();
        while (iterator.hasNext()) {
            WifiConfiguration existingConfig = iterator.next();
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Type 0 builds an open network, 1 a WPA pre-shared key network and 2 a WEP network; any other
     * value returns null. Quoting Password makes the system read it as ASCII text rather than hex.
     */
    public WifiConfiguration CreateWifiInfo(String SSID, String Password,

            int Type) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";

        // The saved network with this SSID is removed before Type is checked, so even a call that
        // returns null drops it.
        WifiConfiguration tempConfig = this.IsExsits(SSID);
        System.out.println("tempConfig==" + tempConfig);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }

        if (Type == 0) // WIFICIPHER_NOPASS
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            System.out.println("SSID==" + SSID);
        } else if (Type == 2) // WIFICIPHER_WEP
        {
            System.out.println("SSID==" + SSID);

            config.SSID = "\"" + SSID + "\"";
            config.hiddenSSID = false;
            config.status = WifiConfiguration.Status.CURRENT;
            config.priority = 0x30;
            // Only key slot 0 is filled, and wepTxKeyIndex selects that slot.
            config.wepKeys[0] = "\"" + Password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);

            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        } else if (Type == 1) // WIFICIPHER_WPA
        {
             config.preSharedKey = "\"" + Password + "\"";
            System.out.println("SSID==" + SSID);
            // Setting hiddenSSID to true makes the system probe for this SSID by name, so an
            // access point that does not broadcast its SSID can still be found.
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;

        } else {
            Log.v("TTTTTTTTTTTTT", "TTTTTTTTTTTTTT");
            return null;
        }
        return config;
    }

    public boolean checkwifi() {

        if (mWifiManager.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    // 关闭WIFI
    public void CloseWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    // 得到配置好的网络
    public List<WifiConfiguration> GetConfiguration() {
        // Null until Init runs, and not refreshed afterwards.
        return mWifiConfiguration;
    }

    // 指定配置好的网络进行连接
    public void ConnectWifiBySSID(int index) {
        // 连接配置好的指定ID的网络
        if (index < mWifiConfiguration.size()) {
            // index is a position in the list from Init, not a network id. An index past the end
            // is ignored, while a negative one throws.
            mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId,
                    true);
        }
    }

    /**
     * Reports nothing back; a rejected configuration gives id -1, which is then passed to
     * enableNetwork.
     */
    public void ConnectWifiByConfig(WifiConfiguration mWifiConfigtion) {
        // 添加网络配置并连接
        int netID = mWifiManager.addNetwork(mWifiConfigtion);
        mWifiManager.enableNetwork(netID, true);
    }

    /**
     * Disabling the network first keeps the system from rejoining it on its own after the
     * disconnect.
     */
    public void DisconnectWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /**
     * startScan only requests a scan, so getScanResults right afterwards returns what the system
     * already holds, possibly from an earlier scan.
     */
    public void Init() {
        // 请求扫描
        mWifiManager.startScan();
        // 取得扫描结果
        mWifiList = mWifiManager.getScanResults();
        // 取得配置好的网络连接
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    public List<ScanResult> GetWifiList() {
        return mWifiList;
    }

    /**
     * Each line is "Index_1:" plus the ScanResult's toString, numbered from 1.
     */
    public String InfoList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mWifiList.size(); i++) {
            sb.append("Index_" + new Integer(i + 1).toString() + ":");
            sb.append((mWifiList.get(i)).toString());
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Returns the capabilities of the scan result matching the current SSID, using the same
     * matching as getSecurity, or null when none matches.
     */
    public String InfoListToString() {
        for (int i = 0; i < mWifiList.size(); i++) {
            if (mWifiList.get(i).SSID.equals(mWifiInfo.getSSID().replace("\"", ""))) {
                Log.v("111111111111111111111111", "11111111111111111111111");
                return mWifiList.get(i).capabilities;
            }
        }
        return null;
    }

    /**
     * Reads the construction-time snapshot; "NULL" appears only when no WifiInfo was obtained.
     */
    public String GetMacAddress() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    public String GetBSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    public String GetSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getSSID();
    }

    public int GetIPAddress() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    public int GetNetworkId() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    public String GetWifiInfo() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
    }

    /**
     * The first octet sits in the lowest byte, so 0x0100A8C0 prints as 192.168.0.1.
     */
    public String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    /**
     * Maps -100..-55 dBm linearly onto 0..100 and clamps values outside that range. For example,
     * -70 gives 30 * 100 / 45 = 66.67, truncated to 66.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        int MIN_RSSI = -100;
        int MAX_RSSI = -55;
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return 100;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (100);
            return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }

}
