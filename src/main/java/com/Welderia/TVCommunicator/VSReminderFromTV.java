package com.Welderia.TVCommunicator;

/**
 * Represents a reminder object read from TV
 */
public class VSReminderFromTV extends VSTimedObject {
	
	/**
	 * Read from timer elements and written back with the tag timer.
	 */
	public VSReminderFromTV() {
		super();
	}
	
}
