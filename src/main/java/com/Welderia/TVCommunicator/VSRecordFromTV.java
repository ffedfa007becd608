package com.Welderia.TVCommunicator;

/**
 * Represents a Record object read from TV.
 */
public class VSRecordFromTV extends VSTimedObject{
	
	/**
	 * Read from record elements; createTimedObjXML writes it with the tag rec.
	 */
	public VSRecordFromTV() {
		super();
	}
	
}
