package dalvevio.android.smartconnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * 发送组播的类
 * 组播的地址：239.XXX.XXX.XXX
 * 端口：7070
 */

public class UDPMuc {
    static int TTLTime = 4;
    // 发送端口
    private static final int SERVER_PORT = 7070;
    // 接收端端口
    static int destPortInt = 7070;
    int number;
    String destAddressStr;
    static int a;
    // 本地socket
    private DatagramSocket dSocket = null;

    public void send(byte bs, byte bs2, int templateid) {
        int value = bs2;
        int value1 = bs;
        // Negative bytes are shifted into 0..255, so bs = (byte) 0xC8, which is -56, becomes 200
        // and the address reads 239.templateid.200.x.
        if (value < 0) {
            value = value + 256;
        }
        if (value1 < 0) {
            value1 = value1 + 256;
        }
        destAddressStr = "239." + String.valueOf(templateid) + "." + String.valueOf(value1) + "." + String.valueOf(value);
        InetAddress destAddress = null;
        try {
            destAddress = InetAddress.getByName(destAddressStr);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }

        // 目标端口
        int destPort = destPortInt;
        MulticastSocket mSocketMult = null;
        try {
            mSocketMult = new MulticastSocket(7777);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The payload is the same string on every call; only the destination address varies.
        String sndmsg = "multicastmsg";
        byte[] b = sndmsg.getBytes();
        DatagramPacket dgram = new DatagramPacket(b, b.length, destAddress, destPort);
        try {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mSocketMult.send(dgram);
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaa");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocketMult.close();

    }
}
