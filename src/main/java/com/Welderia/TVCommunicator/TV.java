package com.Welderia.TVCommunicator;

import java.util.HashMap;

/**
 * A TV found on the local network, as built from its discovery reply.
 */
public class TV {

	/**
	 * Last state from a "tv_state" message; "20" means portal mode. Empty until one arrives.
	 */
	public String TV_STATE = "";
	/**
	 * 1 while the TV's browser is open, 0 otherwise.
	 */
	public int OPEN_BROWSER_STATUS = 0;

	private int tvId;
	private String name;
	private String ipAddress;
	private String macAddress;
	private String version;
	private String rawStringResponse;
	private int port;
	private int statusPort;
	private int browserType;
	private int softwareVersionCode;
	private boolean online;
	private boolean is3DActive;
	/**
	 * Portal apps' flags by name, as read by TVCommunicator.setProfileInfo.
	 */
	private HashMap<String, Boolean> appValues = new HashMap<String, Boolean>();

	/**
	 * Software words such as "336g" are compared as number * 1000 plus the letter's char code, so
	 * 336g gives 336103; no letter (char 0) gives number * 1000.
	 */
	public static int getTVSoftwareVersion(int number, char letter) {
		return number * 1000 + letter;
	}

	public void setTvId(int tvId) {
		this.tvId = tvId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setRawStringResponse(String rawStringResponse) {
		this.rawStringResponse = rawStringResponse;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getStatusPort() {
		return statusPort;
	}

	public void setStatusPort(int statusPort) {
		this.statusPort = statusPort;
	}

	public int getBrowserType() {
		return browserType;
	}

	public void setBrowserType(int browserType) {
		this.browserType = browserType;
	}

	public int getSoftwareVersionCode() {
		return softwareVersionCode;
	}

	public void setSoftwareVersionCode(int softwareVersionCode) {
		this.softwareVersionCode = softwareVersionCode;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setIs3DActive(boolean is3DActive) {
		this.is3DActive = is3DActive;
	}

	public void setAppValue(String appName, boolean value) {
		appValues.put(appName, value);
	}
}
