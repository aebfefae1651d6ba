package com.quanonor.ggesptouchlib;

import java.util.List;

/**
 * Thread Asynchronous Task
 */
public interface IEsptouchTask {

    /**
     * the Esptouch version
     */
    String ESPTOUCH_VERSION = "v0.3.7.0";

    /**
     * Interrupt the Esptouch Task when User tap back or close the Esptouch Task.
     */
    void interrupt();

    /**
     * Return whether the task is cancelled
     *
     * @return whether the task is cancelled
     */
    boolean isCancelled();

    /**
     * control whether enable the broadcast
     *
     * @param enable whether enable the broadcast
     */
    void setPackageBroadcast(boolean enable);

    /**
     * set the esptouch listener
     *
     * @param listener the esptouch listener
     */
    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Execute the esptouch task and return the result of {@link IEsptouchResult}.
     * This method will block until the EspTouchTask is finished
     *
     * @return the result of IEsptouchResult
     */
    IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Execute the esptouch task and return the result of {@link IEsptouchResult}.
     * This method will block until the EspTouchTask is finished.
     * If you want to cancel the task, just call {@link #interrupt()}
     *
     * @param expectTaskResultCount the expect result count of esptouch task
     * @return the list of IEsptouchResult
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;

}
