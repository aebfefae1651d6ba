/*
 * Builds fixed-width little-endian byte frames and sends byte arrays as single UDP datagrams.
 * headdata yields a 56-byte block that starts with four header bytes and carries a password digest
 * from GetMD5, XORed with a sequence number through xorBytes; remotehead, Login and System_onoff
 * yield fixed-length bodies. Every integer field goes through little_intToByte or longToByte, so
 * the low byte comes first. The class holds no state, and udpsend opens and closes its own socket
 * on each call.
 */
package dalvevio.android.smartconnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TDO {
    public TDO(){

    }
    /**
     * Sends from a fresh socket on an ephemeral local port. Any failure is printed and swallowed,
     * so the caller cannot tell whether anything was sent.
     */
    public void udpsend(byte[] msgbytes, String ip ,int port){
        DatagramSocket mSocket = null;
        try {
            mSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        InetAddress ob = null;
        try {
            ob = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            mSocket.close();
            return;
        }
        DatagramPacket pack = new DatagramPacket(msgbytes,msgbytes.length,ob,port);
        try {
            mSocket.send(pack);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocket.close();
    }
    /**
     * 根据mac地址返回一个字节数组
     */
    public byte[] getMacBytes(String values){
        // Parses a colon-separated hex MAC into six bytes; for example the part "AA" gives 170,
        // stored as the byte -86. Fewer than six parts leave trailing zeros, more than six throw
        // ArrayIndexOutOfBoundsException, and a non-hex part throws NumberFormatException.
        byte temp;
        byte[] macbyte = new byte[6];
        byte[] returnmacbyte = new byte[6];
        String[] s =values.split(":");
        for (int i=0;i<s.length;i++){
            macbyte[i]=(byte) Integer.parseInt(s[i],16);
            temp =bytetoint(macbyte[i]);
            returnmacbyte[i]=temp;
        }
        return returnmacbyte;
    }

    /**
     * A negative byte is masked into 0..255 as an int, but the cast back to byte keeps the same
     * eight bits, so -86 becomes 170 and then -86 again.
     */
    public byte bytetoint(byte a){
        int temp;
        temp = a;
        if (temp<0){
            temp = temp & 0xff;
        }
        return (byte) temp;
    }
    /**
     * Left-pads a one-character string with "0", so "a" becomes "0a"; strings of any other length
     * come back unchanged.
     */
    public String concat(String origin){
        if (origin.length()==1){
            origin= "0"+origin;
        }
        return origin;
    }


    /**
     * 达到遥控设备请求数据的字节数组
     * 对遥控命令的封装
     */
    public byte[] remotehead(int command, byte[] time, byte[] mac, byte[] dbv, int isRequireSystem, int isRequireSwitch, int isRequireDB){
        // Fills 40 bytes: 0-3 command, 4-11 time, 12-19 mac, 20-27 dbv, then the three flags at
        // 28, 32 and 36, each int little-endian. An array shorter than 8 leaves zeros; a longer
        // one spills into the following field or throws past byte 39.
        byte[] destData = new byte[4+8+8+8+4+4+4];

        byte[] command_byte = little_intToByte(command, 4);
        for (int i=0;i<command_byte.length;i++){
            destData[i] = command_byte[i];
        }

        for(int i=0;i<time.length;i++){
            destData[i+4] = time[i];
        }
        for(int i=0;i<mac.length;i++){
            destData[i+4+8] = mac[i];
        }
        for(int i=0;i<dbv.length;i++){
            destData[i+4+8+8] = dbv[i];
        }
        byte[] isRequireSystem_byte = little_intToByte(isRequireSystem, 4);
        for (int i=0;i<isRequireSystem_byte.length;i++){
            destData[i+4+8+8+8] = isRequireSystem_byte[i];
        }
        byte[] isRequireSwitch_byte = little_intToByte(isRequireSwitch, 4);
        for (int i=0;i<isRequireSwitch_byte.length;i++){
            destData[i+4+8+8+8+4] = isRequireSwitch_byte[i];
        }
        byte[] isRequireDB_byte = little_intToByte(isRequireDB, 4);
        for (int i=0;i<isRequireDB_byte.length;i++){
            destData[i+4+8+8+8+4+4] = isRequireDB_byte[i];
        }
        return destData;
    }
/**
 * 登陆信息
 */
    public byte[] Login(String name,int pwd,int type){
        // Produces 40 bytes: the name in the platform default charset, zero-padded to 32 bytes,
        // then pwd at 32 and type at 36 as little-endian ints. A name that encodes to more than 32
        // bytes throws ArrayIndexOutOfBoundsException.
        byte[] idback = new byte[32+4+4];
        byte[][] idback2 = new byte[32][1];
        for (int i=0;i<32;i++){
            idback2[i][0] = 0;
        }
        byte[] dest = name.getBytes();
        for (int i=0;i<dest.length;i++){
            idback2[i][0] = dest[i];
        }
        for(int i=0;i<32;i++){
            idback[i] = idback2[i][0];
        }

        byte[] pwd_bytes = little_intToByte(pwd, 4);
        for (int i=0;i<pwd_bytes.length;i++){
            idback[i+32] = pwd_bytes[i];
        }
        byte[] type_bytes = little_intToByte(type, 4);
        for (int i=0;i<type_bytes.length;i++){
            idback[i+32+4] = type_bytes[i];
        }
        return idback;
    }
    /**
     * 包头的数据（contrl 的参数）
     * @return 数据信息
     * */
    public byte[] headdata(byte bS1,byte bS2,byte bS3,byte bS4,int m, int indexnumber,String password,byte[] mac){
        // Lays out 56 bytes: 0-3 the header bytes, 4-7 m, 8-11 indexnumber, 12-15 a fixed marker,
        // 16-47 the 32 hex characters of GetMD5(password) masked by indexnumber, and 48-55 mac
        // zero-padded to 8. For indexnumber 1 only the first digest character changes, for example
        // '5' (0x35) becomes '4' (0x34).
        byte[] bresult = new byte[4+4+4+32+8+4];
        byte[] heard_data = new byte[32];
        byte[] tempdata = new byte[8];
        bresult[0] = bS1;
        bresult[1] = bS2;
        bresult[2] = bS3;// 帧头最后两个字节
        bresult[3] = bS4;
        for (int i=0;i<heard_data.length;i++){
            heard_data[i] = 0;
        }
        for (int i=0;i<tempdata.length;i++){
            tempdata[i] = 0;
        }
        byte[] m_bytes = little_intToByte(m, 4);
        for (int i=0;i<4;i++){
            bresult[i+4] = m_bytes[i];
        }
        byte[] indexnumber_bytes = little_intToByte(indexnumber, 4);
        for (int i=0;i<4;i++){
            bresult[i+8]=indexnumber_bytes[i];
        }
        bresult[12] = 92;// 字母"\"的ASCII码
        bresult[13] = 108;// 字母"l"的ASCII码
        bresult[14] = 92;// 字母"\"的ASCII码
        bresult[15] = 108;// 字母"l"的ASCII码

        // 密码的MD5值与序号异或
        byte[] md5 = GetMD5(password).getBytes();
        // The mask holds indexnumber's four little-endian bytes followed by 28 zeros, so digest
        // characters 5 to 32 pass through unchanged.
        for (int i=0;i<32;i++){
            heard_data[i] = 0;
            if (i<4){
                heard_data[i] = indexnumber_bytes[i];
            }
        }
        // xorBytes rewrites the md5 array itself and returns it, so heard_data now refers to that
        // array.
        heard_data = xorBytes(md5,heard_data);
        for (int i=0;i<32;i++){
            bresult[i+16] = heard_data[i];
        }

        // A mac longer than 8 bytes throws here; a shorter one leaves zeros in the remaining
        // positions.
        for(int i=0;i<mac.length;i++){
            tempdata[i] = mac[i];
        }
        for (int i=0;i<8;i++){
            bresult[i+16+32]=tempdata[i];
        }
        return bresult;
    }

    /**
     * 设置系统 OnOff开关命令的字节数组
     *
     * @return 返回的字节数组
     */
    public byte[] System_onoff(long id, int groupid, int value1, int value2, int value3, int value4,
                               int value5, int value6, byte[] mac, int value7) {
        // Packs 72 bytes: 0-7 id as a little-endian long, 8-11 groupid, 12-35 value1 to value6 at
        // four bytes each, 36-67 the first 32 bytes of mac, and 68-71 value7. mac needs at least
        // 32 bytes, or the copy throws ArrayIndexOutOfBoundsException.
        byte[] temp_result = new byte[8+4+4+4+4+4+4+4+32+4];
        byte[] id_byte = longToByte(id);
        byte[] group_byte = little_intToByte(groupid, 4);
        byte[] value1_byte = little_intToByte(value1, 4);
        byte[] value2_byte = little_intToByte(value2, 4);
        byte[] value3_byte = little_intToByte(value3, 4);
        byte[] value4_byte = little_intToByte(value4, 4);
        byte[] value5_byte = little_intToByte(value5, 4);
        byte[] value6_byte = little_intToByte(value6, 4);
        byte[] value7_byte = little_intToByte(value7, 4);
        for (int i = 0; i < temp_result.length; i++) {
            if (i < 8) {
                temp_result[i] = id_byte[i];
            } else if (i >= 8 && i < 12) {
                temp_result[i] = group_byte[i - 8];
            } else if (i >= 12 && i < 16) {
                temp_result[i] = value1_byte[i - 12];
            } else if (i >= 16 && i < 20) {
                temp_result[i] = value2_byte[i - 16];
            } else if (i >= 20 && i < 24) {
                temp_result[i] = value3_byte[i - 20];
            } else if (i >= 24 && i < 28) {
                temp_result[i] = value4_byte[i - 24];
            } else if (i >= 28 && i < 32) {
                temp_result[i] = value5_byte[i - 28];
            } else if (i >= 32 && i < 36) {
                temp_result[i] = value6_byte[i - 32];
            } else if (i >= 36 && i < 68) {
                temp_result[i] = mac[i - 36];
            } else {
                temp_result[i] = value7_byte[i - 68];
            }
        }
        return temp_result;
    }

    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public byte[] intToByte(int i) {
        // For example, 0x12345678 becomes 78 56 34 12.
        byte[] abyte0 = new byte[4];
        abyte0[3] = (byte) (0xff & i >> 24);
        abyte0[2] = (byte) (0xff & i >> 16);
        abyte0[1] = (byte) (0xff & i >> 8);
        abyte0[0] = (byte) (0xff & i);
        return abyte0;
    }

    /**
     * 将低字节在前转为int，高字节在后的byte数组
     */
    public int bytesToInt(byte[] b) {
        // Each shifted byte is masked so that a negative byte's sign extension cannot set higher
        // bits; 78 56 34 12 gives 0x12345678. b needs at least four bytes.
        int int1 = b[0] & 0xff;
        int int2 = (b[1] << 8) & 0xff00;
        int int3 = (b[2] << 16) & 0xff0000;
        int int4 = (b[3] << 24) & 0xff000000;

        return int1 | int2 | int3 | int4;
    }

    /**
     * 将int转为低字节在前，高字节在后的byte数组
     *
     * @param n      int
     * @param length 字节长度
     * @return byte[]
     */
    public static byte[] little_intToByte(int n, int length) {
        // Lengths 1 and 2 keep the low one or two bytes, so 300 with length 2 gives 2C 01. Every
        // other length takes the four-byte branch, so a length of 0 or 3 throws and a length above
        // 4 leaves trailing zeros.
        byte[] b = new byte[length];
        if (length == 1) {
            b[0] = (byte) (n & 0xff);
        } else if (length == 2) {
            b[0] = (byte) (n & 0xff);
            b[1] = (byte) ((n & 0xff00) >> 8);
        } else {
            b[0] = (byte) (n & 0xff);
            b[1] = (byte) ((n & 0xff00) >> 8);
            b[2] = (byte) ((n & 0xff0000) >> 16);
            b[3] = (byte) ((n & 0xff000000) >> 24);
        }
        return b;
    }

    /**
     * 将低字节在前，高字节在后的byte数组转int
     * 不能超过4位
     *
     * @param b byte[]
     * @return int
     */
    public static int little_bytesToInt(byte[] b) {
        // Reads 1, 2 or 4 bytes depending on the array length; longer arrays use only the first
        // four, and lengths 0 or 3 throw. FF FF gives 65535, while FF FF FF FF gives -1.
        if (b.length == 1) {
            int int1 = (b[0] & 0xff);
            return int1;
        } else if (b.length == 2) {
            int int1 = (b[0] & 0xff);
            int int2 = (b[1] << 8) & 0xff00;
            return int1 | int2;
        } else {
            int int1 = (b[0] & 0xff);
            int int2 = (b[1] << 8) & 0xff00;
            int int3 = (b[2] << 16) & 0xff0000;
            int int4 = (b[3] << 24) & 0xff000000;
            return int1 | int2 | int3 | int4;
        }
    }

    /**
     * 将short转为低字节在前，高字节在后的byte数组
     */
    public byte[] ShortToByte(short s) {
        // For example, -2 becomes FE FF.
        byte[] b = new byte[2];
        b[1] = (byte) (0xff & s >> 8);
        b[0] = (byte) (0xff & s);
        return b;
    }

    /**
     * 将低字节在前转为short，高字节在后的byte数组
     */
    public short BytesToShort(byte[] b) {
        return (short) ((b[0] & 0xff) | ((b[1] << 8) & 0xff00));
    }

    /**
     * 将long值转换成低字节在前 高字节在后的数组
     *
     * @param num long
     * @return byte[]
     */
    public static byte[] longToByte(long num) {
        // Takes the low byte and then shifts right by 8, eight times. So 258 gives 02 01 followed
        // by six zeros, and -1 gives eight FF bytes.
        byte[] byteNum = new byte[8];
        for (int ix = 0; ix < 8; ++ix) {
            byteNum[ix] = Long.valueOf(num & 0xff).byteValue();
            num >>= 8;
        }
        return byteNum;
    }

    /**
     * 将低字节在前高字节在后数组 转换成 long值
     *
     * @param b byte[]
     * @return long
     */
    public static long byteToLong(byte[] b) {
        // Masking with 0xff before shifting keeps negative bytes from adding sign bits; b needs at
        // least eight bytes, and any beyond eight are ignored.
        long s;
        long s0 = b[0] & 0xff;// 最低位
        long s1 = b[1] & 0xff;
        long s2 = b[2] & 0xff;
        long s3 = b[3] & 0xff;
        long s4 = b[4] & 0xff;
        long s5 = b[5] & 0xff;
        long s6 = b[6] & 0xff;
        long s7 = b[7] & 0xff;
        s1 <<= 8;
        s2 <<= 16;
        s3 <<= 24;
        s4 <<= 8 * 4;
        s5 <<= 8 * 5;
        s6 <<= 8 * 6;
        s7 <<= 8 * 7;
        s = s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7;
        return s;
    }

    /**
     * Only the first 32 positions are combined; if either array is shorter than 32 bytes, the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    public byte[] xorBytes(byte[] heard_data,byte[] tempdata){
        for (int i=0;i<32;i++){
            heard_data[i]=(byte)(heard_data[i]^tempdata[i]);
        }
        return heard_data;
    }// 逐字节异或，结果写回第一个数组

    /**
     * Hashes the UTF-8 bytes, writes each digest byte as two lowercase hex digits, then keeps
     * characters 8 to 23 and uppercases them. If MD5 is unavailable, the whole process exits.
     */
    private String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));

            }
        }

        // 16位加密，取第9位到第24位
        return md5StrBuff.substring(8, 24).toString().toUpperCase();

    }//MD5加密中间16位

    /**
     * Unlike getMD5Str, each char is cast straight to a byte and keeps only its low eight bits, so
     * characters above U+00FF do not hash as their UTF-8 form. It returns all 32 lowercase hex
     * digits, or an empty string if MD5 is unavailable.
     */
    public String GetMD5(String strPassword) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = strPassword.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            if (val < 0x10) {
                hexValue.append(0);
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }//MD5加密32位
}
