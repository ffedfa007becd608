package com.Welderia.TVCommunicator;

import java.util.Date;

/**
 * Represents a timed object. It may be a record or reminder.</br>
 * Timed abstracts data for a record or reminder.
 *
 */
public class VSTimedObject {

	/**
	 * Identifier of the timed object 
	 */
	private int id;
	
	/**
	 * Name of the timed object.
	 */
	private String name;
	/**
	 * Null when the TV omits the value or it cannot be parsed.
	 */
	private Date startDateTime, endDateTime;
	
	/**
	 * The repeat conditions for the timed object.
	 * <br>d: daily<br>w: weekly<br>o: once
	 */
	private String repeatOptions;
	/**
	 * The parser never sets change or playback. createTimedObjXML writes them into the pref
	 * element as they are, including null.
	 */
	private String change;
	private String playback;
	
	public VSTimedObject(){
		
	}
	
	/**
	 * Leaves change and playback null.
	 */
	public VSTimedObject(int id, String name, Date startDateTime,Date endDateTime, String repeatOptions){
		this.id = id;
		this.name = name;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.repeatOptions = repeatOptions;
	}
	
	/**
	 * Constructs an object of {@link com.Welderia.TVCommunicator.VSTimedObject}
	 */
	public VSTimedObject(Date startDateTime,Date endDateTime, String repeatOptions, String change,String playback){
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.repeatOptions = repeatOptions;
		this.change= change;
		this.playback = playback;
	}
	
	public int getId(){
		return this.id;
	}
	
	public String getName(){
		return this.name;
	}
	
	public Date getStartDateTime(){
		return this.startDateTime;
	}
	
	public Date getEndDateTime(){
		return this.endDateTime;
	}
	
	public String getRepeatOptions(){
		return this.repeatOptions;
	}
	
	public void setId( int id ){
		this.id = id;
	}
	
	public void setName( String name ){
		this.name = name;
	}
	
	public void setStartDateTime(Date startDate){
		this.startDateTime = startDate;
	}
	
	public void setEndDateTime(Date endDate){
		this.endDateTime = endDate;
	}
	
	public void setRepeatOptions(String repeatOption){
		this.repeatOptions = repeatOption;
	}
	
	/**
	 * These checks compare case-insensitively with a single letter. A null repeatOptions throws
	 * NullPointerException.
	 */
	public boolean isDaily(){
		return this.repeatOptions.equalsIgnoreCase("d");
	}
	
	public boolean isWeekly(){
		return this.repeatOptions.equalsIgnoreCase("w");
	}
	
	public boolean isOnce(){
		return this.repeatOptions.equalsIgnoreCase("o");
	}
	
	public String getChange(){
		return this.change;
	}
	
	public String getPlayback(){
		return this.playback;
	}
	
	public void setChange(String change){
		this.change = change;
	}
	
	public void setPlayback(String playback){
		this.playback = playback;
	}
	
}
