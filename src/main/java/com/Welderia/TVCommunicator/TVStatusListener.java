/*
 * Callbacks for the outcome of status requests to the TV: browser and keyboard codes, timeout,
 * success or error replies, and record-and-remind results.
 */
package com.Welderia.TVCommunicator;

public interface TVStatusListener {
    void openBrowserStatusHandle(int response);

    void statusTimeout();

    void statusSuccessReceived(String response);

    void statusErrorReceived(String response);

    void statusKeyboard(int response);

    void recordAndRemindSuccessReceived(String response, boolean isPrepare);

    void recordAndRemindErrorReceived(String response, boolean isPrepare);
}
