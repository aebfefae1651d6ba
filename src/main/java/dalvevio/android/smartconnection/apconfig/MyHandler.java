package dalvevio.android.smartconnection.apconfig;

import android.os.Handler;
import android.os.Message;

public class MyHandler extends  Handler{
    public  static final int ConfigByApFail = 3;
    public static final int ConfigOK = 200;

    public static final int ConnectAPFail = 2;
    public static final int ConnectTrue = 100;
    // Judgment return success
    public static final int SUCCESS = 1 ;
    // Judgment return failure
    public static final int FAILURE = 2 ;
    // AP  is null
    public static final int noAP = 1;
    // ssid is null but password is not null
    public static final int noSSIDPASSWORD = 5;
    // The token is missing or has the wrong length
    public static final int tokenError = 4;
    //Could not connect to device wifi
    public static final int Connectwififail = 6;
    // wifi check
    public static final int wificheck = 7;


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                onSuccess((byte[])msg.obj);
                break;
            case FAILURE:
                onFailure(msg.obj);
                break;
        }
        super.handleMessage(msg);
    }

    public void onSuccess(byte[]msg){

    }

    public void onFailure(Object obj){

    }

}
