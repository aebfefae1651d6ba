package com.quanonor.ggesptouchlib;

public interface IEsptouchListener {

    /**
     * It is called when an esptouch result is added
     *
     * @param result the esptouch result
     */
    public void onEsptouchResultAdded(IEsptouchResult result);
}
