package com.Welderia.TVCommunicator;

/**
 * Information of a channel
 */
public class VSChannelFromTV {

	/**
	 * 1 is used only by the no-arg constructor. The other constructors overwrite it.
	 */
	private int type = 1;	//default
	private int serviceRSN;
	private String name;
	private int serviceHandle;
	private int onID;
	private int tsID;
	private int sID;
	
	/**
	 * Stays null unless the 8-argument constructor or the setter sets it.
	 */
	private String networkName;

	
	///////////////////////////////////////////////
	// Channel Information //
	///////////////////////////////////////////////

	
	public VSChannelFromTV(){
		super();
	}
	
/**
 * Stores values as given. Neither the constructors nor the setters check any value.
 */
public VSChannelFromTV(int serviceRSN , String name, int serviceHandle, int onID , int tsID , int sID, int type){
	super();
	this.serviceRSN = serviceRSN;
	this.name = name;
	this.serviceHandle = serviceHandle;
	this.onID = onID;
	this.tsID = tsID;
	this.sID = sID;
	this.type = type;
}
	
public VSChannelFromTV(int serviceRSN , String name, int serviceHandle, int onID , int tsID , int sID, int type , String networkName){
	// Delegates to the 7-argument constructor, so only networkName is set here.
	this(serviceRSN,name,serviceHandle,onID,tsID,sID,type);
	this.networkName = networkName;
}

/**
 * @return the serviceRSN
 */
public int getServiceRSN() {
	return serviceRSN;
}

/**
 * @param serviceRSN the serviceRSN to set
 */
public void setServiceRSN(int serviceRSN) {
	this.serviceRSN = serviceRSN;
}

/**
 * @return the name
 */
public String getName() {
	return name;
}

/**
 * @param name the name to set
 */
public void setName(String name) {
	this.name = name;
}

/**
 * @return the serviceHandle
 */
public int getServiceHandle() {
	return serviceHandle;
}

/**
 * @param serviceHandle the serviceHandle to set
 */
public void setServiceHandle(int serviceHandle) {
	this.serviceHandle = serviceHandle;
}

/**
 * @return the onID
 */
public int getOnID() {
	return onID;
}

/**
 * @param onID the onID to set
 */
public void setOnID(int onID) {
	this.onID = onID;
}

/**
 * @return the tsID
 */
public int getTsID() {
	return tsID;
}

/**
 * @param tsID the tsID to set
 */
public void setTsID(int tsID) {
	this.tsID = tsID;
}

/**
 * @return the sID
 */
public int getsID() {
	return sID;
}

/**
 * @param sID the sID to set
 */
public void setsID(int sID) {
	this.sID = sID;
}

/**
 * @return the type
 */
public int getType() {
	return type;
}

/**
 * @param type the type to set
 */
public void setType(int type) {
	this.type = type;
}

/**
 * @return the networkName
 */
public String getNetworkName() {
	return networkName;
}

/**
 * @param networkName the networkName to set
 */
public void setNetworkName(String networkName) {
	this.networkName = networkName;
}





	
}
