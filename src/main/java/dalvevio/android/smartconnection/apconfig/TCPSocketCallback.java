/*
 * Events a TCP session reports to its owner: connection made, bytes received, disconnected.
 */
package dalvevio.android.smartconnection.apconfig;

public interface TCPSocketCallback {
    final static int TCP_DISCONNECTED = 0;
    final static int TCP_CONNECTED = 1;
    final static int TCP_DATA  = 2;

    void tcp_receive(byte[] msg);
    void tcp_connected();
    void tcp_disconnect();
}
