/*
 * Callbacks for connection opened, closed, failed, reconnected, touchpad ready and follow-TV
 * status.
 */
package com.Welderia.TVCommunicator;

public interface TVCommunicatorActivityDelegate {
	void connectionEstablished();
	void connectionClosed();
	void connectionProblemOccured (int problemType);
	void onTouchpadSocketConnectionEstablished();
	void onReconnect();
	void followTVStatusHandle(int status);
}
