/*
 * Callbacks for TV search: Wi-Fi problems, each found TV, detection start and stop.
 */
package com.Welderia.TVCommunicator;

public interface TVCommunicatorSearchActivityDelegate {
	void wificonnectionProblem(int resID);
	int updateTVList(TV tv);
	void onTvDetectionStarted();
	void onTvDetectionStopped(boolean isWaitingDialogDismissable);
}
