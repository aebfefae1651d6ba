/*
 * Validates Wi-Fi credentials and an optional token, packs them into a length-prefixed packet with
 * a CRC, scrambles it, and sends it over TCP to a device at a fixed address and port. Each entry
 * point first builds the packet with date_mask. The two Start variants then try to join a named
 * access point, waiting ten seconds after each join, while the two Smart variants connect
 * directly. All share the tcp field, so a session opens only while it is null, and the callbacks
 * clear it after a reply or repeated disconnects. Results reach the caller as MyHandler messages:
 * SUCCESS with the reply bytes, or FAILURE with a code.
 */
package dalvevio.android.smartconnection.apconfig;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import dalvevio.android.smartconnection.BytesUtil;
import dalvevio.android.smartconnection.WIFIAdmin;

/*
 * Android 通过AP 配网
 */
public class ConfigByAP {
    /**
     * Kept for building WIFIAdmin and TCPSocketConnect instances.
     */
    private Context context;
    /**
     * Replaced with a fresh WIFIAdmin on every join attempt in the two Start methods.
     */
    private WIFIAdmin mWiFiAdmin;
    /**
     * The one shared TCP session; null means idle, and each entry point skips opening a session
     * while it is set. The callbacks set it back to null after a reply or a reported connection
     * failure.
     */
    private TCPSocketConnect tcp;

    public ConfigByAP( Context context) {
        super();
        this.context = context;
    }

    /**
     * Counts disconnects without an intervening connect for the sessions opened by
     * asynStartConfigByAP, SmartConfigByAP and StartConfifgByAP. tcp_connected resets it to 0, and
     * the third disconnect reports ConnectAPFail. It is a field, so the count carries over between
     * calls until it is reset.
     */
    int time = 0;

    /**
     * Starts configuring on a background thread
     */
    public void asynStartConfigByAP(final int reConnectAPNumber, final String AP, final String SSID, final String Password, final byte number, final byte[] token, final MyHandler myHandler){
        // Runs on a new thread because joining the access point sleeps ten seconds per attempt.
        // The packet is built before the AP name is checked, so invalid credentials or an invalid
        // token can post their own FAILURE and then a second one for an empty AP.
        new Thread()
        {
            @Override
            public void run() {
                final byte[] data_mask = date_mask(SSID,Password,number,token, myHandler);
                // A negative count becomes one attempt. Zero runs no attempts, which leaves
                // isapconnect false, so a valid packet ends in Connectwififail.
                int reConnect = reConnectAPNumber < 0 ? 1 : reConnectAPNumber;

                if(TextUtils.isEmpty(AP)){
                    Message message = new Message();
                    message.what = MyHandler.FAILURE;
                    message.obj = MyHandler.noAP;
                    myHandler.sendMessage(message);
                    return;
                }
                boolean isapconnect = false;
                for (int i = 0; i < reConnect; i++) {
                    mWiFiAdmin = new WIFIAdmin(context);
                    // When Wi-Fi is unavailable, a wificheck FAILURE is posted and the loop still
                    // goes on to the next attempt, so the caller can receive one such message per
                    // attempt.
                    if(mWiFiAdmin.checkwifi()){
                        boolean connect = mWiFiAdmin.Connect(AP,"",0);
                        if(connect){
                            try {
                                // Waits ten seconds for the join to settle before reading the
                                // current SSID.
                                Thread.sleep(1000 * 10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mWiFiAdmin.Init();
                            // A null SSID uses up this attempt and moves on to the next.
                            if(mWiFiAdmin.GetSSID() == null){
                                continue;
                            }
                            System.out.println("isapconnect="+mWiFiAdmin.GetSSID().replace("\"",""));
                            // The reported SSID may be wrapped in double quotes, so they are
                            // stripped before comparing it with AP. Only an exact match stops the
                            // retries.
                            if(AP.equals(mWiFiAdmin.GetSSID().replace("\"",""))){
                                isapconnect = true;
                                break;
                            }else {
                                isapconnect = false;
                            }
                        }else {
                            isapconnect = false;
                        }
                    }else {
                        Message message = new Message();
                        message.what = MyHandler.FAILURE;
                        message.obj = MyHandler.wificheck;
                        myHandler.sendMessage(message);

                    }
                }
                System.out.println("isapconnect="+isapconnect);
                // A null packet means date_mask has already posted its FAILURE, so nothing more is
                // sent.
                if(data_mask != null){
                    if(!isapconnect){
                        Message message = new Message();
                        message.what = MyHandler.FAILURE;
                        message.obj = MyHandler.Connectwififail;
                        myHandler.sendMessage(message);
                    }else {
                        // If a session is already open, this call ends without any message.
                        if(tcp == null ){
                            System.out.println("111");
                            tcp = new TCPSocketConnect(new TCPSocketCallback() {
                                @Override
                                public void tcp_receive(byte[] msg) {
                                    Message message = new Message();
                                    message.what = MyHandler.SUCCESS;
                                    message.obj = msg;
                                    myHandler.sendMessage(message);
                                    if(tcp != null){
                                        tcp.disconnect();
                                        tcp = null;
                                    }
                                }
                                @Override
                                public void tcp_disconnect() {
                                    // For example, a connect followed by three disconnects in a
                                    // row takes time from 0 to 3. That posts ConnectAPFail once
                                    // and ends the session, while any connect in between resets
                                    // the count. time is reset here only when tcp is still set.
                                    time ++;
                                    if(time == 3){
                                        Message message = new Message();
                                        message.what = MyHandler.FAILURE;
                                        message.obj = MyHandler.ConnectAPFail;
                                        myHandler.sendMessage(message);
                                        if(tcp != null){
                                            System.out.println("11111111");
                                            tcp.disconnect();
                                            time = 0;
                                            tcp = null ;
                                        }

                                    }
                                }
                                @Override
                                public void tcp_connected() {
                                    // Each successful connect resets the disconnect count and
                                    // sends the whole scrambled packet. Nothing is written before
                                    // the connection exists.
                                    time = 0 ;
                                    if(tcp != null){
                                        tcp.write(data_mask);
                                    }

                                }
                            }, myHandler,context);
                            tcp.setAddress("192.168.1.1", 10001);
                            // TCPSocketConnect runs on its own thread, so this method returns
                            // before any callback fires.
                            new Thread(tcp).start();
                        }
                    }
                }

            }
        }.start();

    }
    /**
     * Performs the same TCP exchange as asynStartConfigByAP but does not join an access point
     * first, so the device network must already be the current one. The packet is built on a new
     * thread.
     */
    public void asynSmartConfigByAP( final String SSID, final String Password, final byte number, final byte[] token, final MyHandler myHandler){
        new Thread()
        {
            @Override
            public void run() {
                final byte[] data_mask = date_mask(SSID,Password,number,token, myHandler);
                if(data_mask != null){
                    if(tcp == null ){
                        tcp = new TCPSocketConnect(new TCPSocketCallback() {
                            // This callback keeps its own counter, which hides the outer time
                            // field, so the count is not shared with other sessions.
                            int time = 0 ;

                            @Override
                            public void tcp_receive(byte[] msg) {
                                Message message = new Message();
                                message.what = MyHandler.SUCCESS;
                                message.obj = msg;
                                myHandler.sendMessage(message);
                                if(tcp != null){
                                    tcp.disconnect();
                                    tcp = null;
                                }
                            }
                            @Override
                            public void tcp_disconnect() {
                                // The check comes before the increment, so failure is posted on
                                // the fourth disconnect: calls one to three see 0, 1 and 2, and
                                // the fourth sees 3. The counter is then reset to 0 and
                                // incremented to 1, but the reset happens only if tcp was still
                                // set.
                                if(time == 3){
                                    Message message = new Message();
                                    message.what = MyHandler.FAILURE;
                                    message.obj = MyHandler.ConnectAPFail;
                                    myHandler.sendMessage(message);

                                    if(tcp != null){
                                        time = 0;
                                        System.out.println("11111111");
                                        tcp.disconnect();
                                        tcp = null ;
                                    }

                                }
                                time ++;
                            }

                            @Override
                            public void tcp_connected() {
                                time = 0;

                                if(tcp != null){
                                    tcp.write(data_mask);
                                }

                            }
                        }, myHandler,context);
                        tcp.setAddress("192.168.1.1", 10001);
                        new Thread(tcp).start();
                    }
                }

            }
        }.start();

    }

    /**
     * Synchronous form of asynSmartConfigByAP: the packet is built on the caller's thread, and
     * only the TCP session runs on its own thread. Its callback uses the shared time field, so
     * failure is posted on the third disconnect.
     */
    public void SmartConfigByAP(String ssid, String password, byte number, byte[]token, final MyHandler myHandler){
        final byte[] data_mask = date_mask(ssid,password,number,token, myHandler);
        if(data_mask != null){
            if(tcp == null ){
                tcp = new TCPSocketConnect(new TCPSocketCallback() {
                    @Override
                    public void tcp_receive(byte[] msg) {
                        Message message = new Message();
                        message.what = MyHandler.SUCCESS;
                        message.obj = msg;
                        myHandler.sendMessage(message);
                        if(tcp != null){
                            tcp.disconnect();
                            tcp = null;
                        }
                    }
                    @Override
                    public void tcp_disconnect() {
                        time ++;
                        if(time == 3){
                            Message message = new Message();
                            message.what = MyHandler.FAILURE;
                            message.obj = MyHandler.ConnectAPFail;
                            myHandler.sendMessage(message);
                            if(tcp != null){
                                System.out.println("11111111");
                                tcp.disconnect();
                                time = 0;
                                tcp = null ;
                            }

                        }
                    }

                    @Override
                    public void tcp_connected() {
                        time = 0 ;
                        if(tcp != null){
                            tcp.write(data_mask);
                        }

                    }
                }, myHandler,context);
                tcp.setAddress("192.168.1.1", 10001);
                new Thread(tcp).start();
            }
        }
    }

    /**
     * Blocking form of asynStartConfigByAP. It sleeps ten seconds on the calling thread after
     * every access point join that succeeds.
     */
    public void StartConfifgByAP(final int reConnectAPNumber, final String AP, final String SSID, final String Password, final byte number, final byte[] token, final MyHandler myHandler) {
        final byte[] data_mask = date_mask(SSID,Password,number,token, myHandler);
        int reConnect = reConnectAPNumber < 0 ? 1 : reConnectAPNumber;

        if(TextUtils.isEmpty(AP)){
            Message message = new Message();
            message.what = MyHandler.FAILURE;
            message.obj = MyHandler.noAP;
            myHandler.sendMessage(message);
            return;
        }
        // True once an attempt joins the AP
        boolean isapconnect = false;

        for (int i = 0; i < reConnect; i++) {
            mWiFiAdmin = new WIFIAdmin(context);
            if(mWiFiAdmin.checkwifi()){
                boolean connect = mWiFiAdmin.Connect(AP,"",0);
                if(connect){
                    try {
                        Thread.sleep(1000 * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mWiFiAdmin.Init();
                    System.out.println("mWiFiAdmin.GetSSID()="+mWiFiAdmin.GetSSID());
                    if(mWiFiAdmin.GetSSID() == null){
                        continue;
                    }
                    if(AP.equals(mWiFiAdmin.GetSSID().replace("\"",""))){
                        isapconnect = true;
                        break;
                    }else {
                        isapconnect = false;
                    }
                }else {
                    isapconnect = false;
                }
            }else {
                Message message = new Message();
                message.what = MyHandler.FAILURE;
                message.obj = MyHandler.wificheck;
                myHandler.sendMessage(message);

            }
        }
        if(data_mask != null){
            // Unlike the asynchronous variant, this method reports an already open session as
            // Connectwififail instead of ignoring it, so the inner null check only repeats this
            // condition.
            if(!isapconnect|| tcp != null){
                Message message = new Message();
                message.what = MyHandler.FAILURE;
                message.obj = MyHandler.Connectwififail;
                myHandler.sendMessage(message);
            }else {
                if(tcp == null ){
                    tcp = new TCPSocketConnect(new TCPSocketCallback() {
                        @Override
                        public void tcp_receive(byte[] msg) {
                            Message message = new Message();
                            message.what = MyHandler.SUCCESS;
                            message.obj = msg;
                            myHandler.sendMessage(message);
                            if(tcp != null){
                                tcp.disconnect();
                                tcp = null;
                            }
                        }
                        @Override
                        public void tcp_disconnect() {
                            time ++;
                            if(time == 3){
                                Message message = new Message();
                                message.what = MyHandler.FAILURE;
                                message.obj = MyHandler.ConnectAPFail;
                                myHandler.sendMessage(message);
                                if(tcp != null){
                                    System.out.println("11111111");
                                    tcp.disconnect();
                                    time = 0;
                                    tcp = null ;
                                }

                            }
                        }

                        @Override
                        public void tcp_connected() {
                            time = 0 ;
                            if(tcp != null){
                                System.out.println("连接成功");
                                tcp.write(data_mask);
                            }

                        }
                    }, myHandler,context);
                    tcp.setAddress("192.168.1.1", 10001);
                    new Thread(tcp).start();
                }
            }
        }
    }

    /**
     * Starting value passed to CalCrc16 for every packet.
     */
    private int CRC_FIRST_DATA=0x1021;
    /**
     * Lookup table read by CalCrc16, indexed by one byte of state mixed with one data byte.
     */
    private int CRC_TAB16[] = { 0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5,
            0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad,
            0xe1ce, 0xf1ef, 0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294,
            0x72f7, 0x62d6, 0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c,
            0xf3ff, 0xe3de, 0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7,
            0x44a4, 0x5485, 0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf,
            0xc5ac, 0xd58d, 0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6,
            0x5695, 0x46b4, 0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe,
            0xd79d, 0xc7bc, 0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861,
            0x2802, 0x3823, 0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969,
            0xa90a, 0xb92b, 0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50,
            0x3a33, 0x2a12, 0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58,
            0xbb3b, 0xab1a, 0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03,
            0x0c60, 0x1c41, 0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b,
            0x8d68, 0x9d49, 0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32,
            0x1e51, 0x0e70, 0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a,
            0x9f59, 0x8f78, 0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d,
            0xf14e, 0xe16f, 0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025,
            0x7046, 0x6067, 0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c,
            0xe37f, 0xf35e, 0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214,
            0x6277, 0x7256, 0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f,
            0xd52c, 0xc50d, 0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447,
            0x5424, 0x4405, 0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e,
            0xc71d, 0xd73c, 0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676,
            0x4615, 0x5634, 0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9,
            0xb98a, 0xa9ab, 0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1,
            0x3882, 0x28a3, 0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8,
            0xabbb, 0xbb9a, 0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0,
            0x2ab3, 0x3a92, 0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b,
            0x9de8, 0x8dc9, 0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83,
            0x1ce0, 0x0cc1, 0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba,
            0x8fd9, 0x9ff8, 0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2,
            0x0ed1, 0x1ef0 };

    // Table-driven CRC-16 over the whole array; start is not used
    private int CalCrc16(byte[] data,int start,int crc) {
        // Each byte updates crc as table[((crc >> 8) ^ b) masked to 8 bits] XOR (crc << 8),
        // because the shift binds tighter than the XOR. The short cast keeps 16 bits,
        // sign-extended, so the returned int can be negative. The mask keeps those sign bits out
        // of the index.
        for(byte b:data){
            crc=(CRC_TAB16[(crc>>8 ^ b)&0xff]^(crc<<8));
            crc=(short) crc;
        }
        return crc;
    }

    /**
     * Scrambles the first data_length bytes: each is XORed with key, 0x9e is added, and the sum is
     * cut to 8 bits. With key 0x5c, a zero byte becomes 0x5c + 0x9e = 0xfa. data must hold at
     * least data_length bytes, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public byte[] dalvevio_encrypt(byte[] data,int data_length,byte key ) {
        byte[] encryptData = new byte[data_length];
        for (int i = 0; i < data_length; i++) {
            encryptData[i] = (byte) (( data[i]^key)+0x9e);
        }
        return encryptData;
    }
    /**
     * DES-encrypts datasource using a key built from the password bytes and the provider's default
     * DES transformation. Any failure, including a password under eight bytes or a null argument,
     * is printed and turns into a null result.
     */
    public byte[] desCrypto(byte[] datasource, String password) {

        try{
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            //创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            //现在，获取数据并加密
            //正式执行加密操作
            return cipher.doFinal(datasource);
        }catch(Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the inputs, lays out the packet, and returns it scrambled with key 0x5c, or returns
     * null after posting one FAILURE to myHandler. Lengths are byte counts in the platform default
     * charset, not character counts.
     */
    public byte[] date_mask(String ssid, String password, byte number, byte[]token, MyHandler myHandler){
        int ssid_len = 0;
        if(ssid != null){
            ssid_len = ssid.getBytes().length;
        }
        int password_len = 0;
        if(password != null){
            password_len = password.getBytes().length;
        }

        // 不输入ssid 情况下，如果输入密码给出错误提示
        if(TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password)){
            Message message = new Message();
            message.what = MyHandler.FAILURE;
            message.obj = MyHandler.noSSIDPASSWORD;
            myHandler.sendMessage(message);
            return null;
        }

        int token_len = 0;
        // The token field is one number byte followed by the token, so token_len is token.length +
        // 1. It stays 0 when number is 0.
        if((number != 0) && token!=null){
            token_len=token.length+1;
        }
        byte[]token0 = new byte[token_len];

        // With number 0, a token is allowed only if it is exactly 32 bytes. Even then it is left
        // out of the packet, because token_len is 0.
        if(number == 0){
            if(token!=null && token.length != 32){
                Message message = new Message();
                message.what = MyHandler.FAILURE;
                message.obj = MyHandler.tokenError;
                myHandler.sendMessage(message);
                return null;
            }

        }else{
            // A nonzero number requires a token.
            if(token == null){
                Message message = new Message();
                message.what = MyHandler.FAILURE;
                message.obj = MyHandler.tokenError;
                myHandler.sendMessage(message);
                return null;
            }
        }
        if(number != 0 && token!=null){
            // token_len 33 means a 32-byte token after the number byte; any other length fails.
            if(token_len != 33){
                Message message = new Message();
                message.what = MyHandler.FAILURE;
                message.obj = MyHandler.tokenError;
                myHandler.sendMessage(message);
                return null;
            }
        }
        // An empty SSID, an empty password, number 0 and no token leave nothing to send. An empty
        // SSID and password with number 0 and a 32-byte token still pass, giving an 8-byte packet.
        if(TextUtils.isEmpty(ssid) && TextUtils.isEmpty(password) && number == 0 && token==null){
            Message message = new Message();
            message.what = MyHandler.FAILURE;
            message.obj = MyHandler.tokenError;
            myHandler.sendMessage(message);
            return null;
        }


        // token0 is number followed by the token bytes; with number 0 it is empty.
        for(int i=0; i<token0.length; i++){
            if(i==0){
                token0[i]=number;
            }else{
                token0[i]=token[i-1];
            }

        }
        int head = 6;
        // The eight bytes cover the six-byte header and the two CRC bytes. For example, SSID
        // "abc", an 8-byte password, number 1 and a 32-byte token give 3 + 8 + 8 + 33 = 52.
        int allLen = ssid_len+password_len+8+token_len;
        System.out.println("alllen=="+allLen);
        byte[] data_mask=new byte[allLen];
        byte[]CRCBytes=new byte[allLen-2];
        byte[] CRC = null;

        // BytesUtil.initBytes prepares both arrays before they are filled. Header byte 4 is not
        // written afterwards, so it keeps whatever initBytes set.
        BytesUtil.initBytes(data_mask);
        BytesUtil.initBytes(CRCBytes);

        // Each length is cast to byte, which keeps only the low 8 bits, so a total of 300 is
        // stored as 44.
        data_mask[0]=(byte) allLen;
        data_mask[1]=(byte) ssid_len;
        data_mask[2]=(byte) password_len;
        data_mask[3]=(byte) token_len;
        data_mask[5]=(byte) 0;


        // The fields follow the header in order. In the 52-byte example, the SSID fills bytes 6–8,
        // the password 9–16 and the token field 17–49, and head then points at 50.
        for(int i = 0; i < ssid_len; i++){
            data_mask[head++] = ssid.getBytes()[i];
        }
        for(int i = 0; i < password_len; i++){
            data_mask[head++] = password.getBytes()[i];
        }
        for(int i = 0; i < token_len; i++){

            data_mask[head++] = token0[i];
        }

        // The CRC covers every byte except the last two, which is where it is stored.
        for(int i = 0; i < CRCBytes.length; i++){
            CRCBytes[i] = data_mask[i];
        }

        // The CRC of the first allLen - 2 bytes, seeded with CRC_FIRST_DATA, is converted by
        // BytesUtil.big_intToByte with length 2 and appended at head. In the example it fills
        // bytes 50–51.
        CRC = BytesUtil.big_intToByte(CalCrc16(CRCBytes, allLen, CRC_FIRST_DATA), 2);
        for(int p=0;p<CRC.length;p++){

            data_mask[head++]=CRC[p];

        }
        System.out.println(" ");
        // Prints the unscrambled packet in hex. Negative bytes print as eight hex digits because
        // toHexString sees the sign-extended int.
        for(int i=0;i<data_mask.length;i++){
            System.out.print(" "+ Integer.toHexString(data_mask[i]));
        }
        System.out.println(" ");

        // The whole packet, header and CRC included, is scrambled with key 0x5c before it is
        // returned.
        return dalvevio_encrypt(data_mask, data_mask.length, (byte)0x5c);
    }



}
