package com.Welderia.TVCommunicator;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every method reuses the same XmlPullParser and SimpleDateFormat, so a single instance should not
 * parse several messages at once or from several threads.
 */
public class VSMessageParser {

	private XmlPullParserFactory factory;
	private XmlPullParser xpp;
	SimpleDateFormat dateFormat;
	public VSMessageParser() {
		try {
			// If this throws, the exception is only printed and xpp and dateFormat stay null.
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm");
			// TV timestamps are read as UTC wall time in the form yyyy/MM/dd-HH:mm, so an hour of
			// 18 parses as 18:00 UTC.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * Parses the XML tree in text form and returns all {@link VSChannelFromTV} objects in a list.
	 * @param parsedText : String stream of XML text received from the TV.
	 * @return {@link java.util.ArrayList} of {@link VSChannelFromTV}, or null if an attribute index is out of bounds
	 */
	public ArrayList<VSChannelFromTV> getActiveChannelList(StringReader parsedText ){

		// Each service takes the network of the latest active_list before it; services before any
		// active_list get null.
		String networkName=null;
		int eventType;
		ArrayList<VSChannelFromTV> channelList = new ArrayList<VSChannelFromTV>();

		try{

			xpp.setInput(parsedText);
			eventType = xpp.getEventType();

			// next() moves past START_DOCUMENT, so the value read by getEventType is never tested.
			while( (eventType = xpp.next())!= XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG){

					//Parse active_list atrribute
					if(xpp.getName().equalsIgnoreCase("active_list")){

						//For loop to parse network value from active_list
						int acount = xpp.getAttributeCount();						
						// If network appears more than once, the last value wins.
						for (int i = 0; i < acount; i++) {
							if (xpp.getAttributeName(i).equalsIgnoreCase("network")) //For Network Value
								networkName = xpp.getAttributeValue(i);
						}
					}

					//Parse Channel Information
					if(xpp.getName().equalsIgnoreCase("service")){
						// parseProgram reads only the current tag's attributes and does not
						// advance the parser.
						VSChannelFromTV channel = parseProgram(xpp);
						channel.setNetworkName(networkName);
						channelList.add(channel);
					}
				}
			}
		}catch(ArrayIndexOutOfBoundsException e){
			// Only this error gives null. XML and IO errors return the channels collected so far,
			// and NumberFormatException from parseProgram reaches the caller.
			channelList=null;
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return channelList;
	}


	/**
	 * Parses XML formatted string from the TV and returns object of type {@link VSChannelFromTV}.
	 * Returns null if a start tag other than service is found.
	 * @param parsedText : String stream of XML text received from the TV data message.
	 */
	public VSChannelFromTV getProgram(StringReader parsedText){

		int eventType;
		// Returned unchanged if no service tag comes before the first end tag, or on an XML or IO
		// error.
		VSChannelFromTV program = new VSChannelFromTV();

		try{

			xpp.setInput(parsedText);
			eventType = xpp.getEventType();
			// Stops at the first END_TAG, so only the first service element is read, and the root
			// element itself must be service.
			while( (eventType = xpp.next())!= XmlPullParser.END_TAG){					
				if (eventType == XmlPullParser.START_TAG){						
					if(xpp.getName().equalsIgnoreCase("service")){
						program = parseProgram(xpp);						
					}else{
						Log.e("VSMessageParser", "Can not found parsing attributes for service");
						return null;
					}
					
				}				
			}

			
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return program;
	}

	
	/**
	 * Collects every record element at any depth, matched case-insensitively. XML and IO errors
	 * return the records found so far.
	 */
	public ArrayList<VSRecordFromTV> getRecordList(StringReader recordListSource){
		int eventType;
		ArrayList<VSRecordFromTV> recordList = new ArrayList<VSRecordFromTV>();
		
		try{
			
			xpp.setInput(recordListSource);
			eventType = xpp.getEventType();
			
			while( (eventType = xpp.next())!= XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG){
					Log.d("VSMessageParser", "Parsing Attributes for ["+xpp.getName()+"]");
										
					if(xpp.getName().equalsIgnoreCase("record")){
						VSRecordFromTV record = new VSRecordFromTV();
						// parseTimedObject fills in and returns the same instance, so this cast
						// always holds.
						record = (VSRecordFromTV) parseTimedObject(xpp, record);
						recordList.add(record);
					}
				}
			}	
			
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return recordList;
	}
	
	/**
	 * Collects every timer element at any depth. XML and IO errors return the reminders found so
	 * far.
	 */
	public ArrayList<VSReminderFromTV> getReminderList(StringReader reminderListSource){
		int eventType;
		ArrayList<VSReminderFromTV> reminderList = new ArrayList<VSReminderFromTV>();
		
		try {
			xpp.setInput(reminderListSource);
			eventType = xpp.getEventType();
			
			while( (eventType = xpp.next())!= XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG){										
					if(xpp.getName().equalsIgnoreCase("timer")){
						VSReminderFromTV reminder = new VSReminderFromTV();
						reminder = (VSReminderFromTV) parseTimedObject(xpp,reminder);
						reminderList.add(reminder);
					}
				}
			}			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return reminderList;
	}
	
	/**
	 * Generic TV object parser base on XML data.
	 * This function does NOT increment the xpp parsers itself,
	 * it is the callers responsibility to iterate on the xml elements before calling this function.
	 */
	private VSTimedObject parseTimedObject(XmlPullParser xpp,VSTimedObject timedObject){
		
		// The caller's object is changed in place and returned.
		
		int acount = xpp.getAttributeCount();		
		for(int i=0;i< acount; i++){
			
			// A non-numeric id throws NumberFormatException, which the list methods do not catch.
			if(xpp.getAttributeName(i).equalsIgnoreCase("id")) //For ID
				timedObject.setId(Integer.parseInt(xpp.getAttributeValue(i)));		
			else if(xpp.getAttributeName(i).equalsIgnoreCase("event_name")) //For event name
				timedObject.setName(xpp.getAttributeValue(i));		
			else if(xpp.getAttributeName(i).equalsIgnoreCase("start")){ //For Start DateTime
				// An unparseable start leaves startDateTime null instead of stopping the parse.
				String stringDate = xpp.getAttributeValue(i).trim();
				Date startDate = null;
				try {
					startDate = dateFormat.parse(stringDate);
				} catch (ParseException e) {				
					e.printStackTrace();
				}
				timedObject.setStartDateTime(startDate);								
			}
			else if(xpp.getAttributeName(i).equalsIgnoreCase("end")){ //For End DateTime
				String stringDate = xpp.getAttributeValue(i).trim();
				Date endDate = null;
				try {
					endDate = dateFormat.parse(stringDate);
				} catch (ParseException e) {				
					e.printStackTrace();
				}
				timedObject.setEndDateTime(endDate);			
			}
			else if(xpp.getAttributeName(i).equalsIgnoreCase("repeat")) //For Repeat
				timedObject.setRepeatOptions(xpp.getAttributeValue(i));
			else if(xpp.getAttributeName(i).equalsIgnoreCase("sid")){ //For SID, currently ignored
			}										
		}
				
		return timedObject;
	}
	
	
	/**
	 * Generic TV Channel parser base on XML data.
	 * This method does NOT increment the xpp parsers.
	 * It is the callers responsibility to iterate on the xml elements before calling this function.
	 */
	private VSChannelFromTV parseProgram(XmlPullParser xpp){
		// Attribute names match case-insensitively. Unknown attributes are ignored, and absent
		// ones keep the defaults of the new channel.
		VSChannelFromTV channel = new VSChannelFromTV();
		int acount = xpp.getAttributeCount();		
		for(int i=0;i< acount; i++){

			if(xpp.getAttributeName(i).equalsIgnoreCase("rsn")) //For RSN Code
				channel.setServiceRSN(Integer.parseInt(xpp.getAttributeValue(i)));
			else if(xpp.getAttributeName(i).equalsIgnoreCase("name")) //For Channel Name
				channel.setName(xpp.getAttributeValue(i));										
			else if(xpp.getAttributeName(i).equalsIgnoreCase("handle")) //For Handle
				channel.setServiceHandle(Integer.parseInt(xpp.getAttributeValue(i)));
			else if(xpp.getAttributeName(i).equalsIgnoreCase("onid")) //For ONID
				channel.setOnID(Integer.parseInt(xpp.getAttributeValue(i)));
			else if(xpp.getAttributeName(i).equalsIgnoreCase("tsid")) //For TSID
				channel.setTsID(Integer.parseInt(xpp.getAttributeValue(i)));
			else if(xpp.getAttributeName(i).equalsIgnoreCase("sid")) //For SID
				channel.setsID(Integer.parseInt(xpp.getAttributeValue(i)));
			else if(xpp.getAttributeName(i).equalsIgnoreCase("type")) //For Type
				channel.setType(Integer.parseInt(xpp.getAttributeValue(i)));							
		}

		return channel;
		
	}


	//Helper Methods-----------------------------------------------------------------------------//
	/**
	 * Removes the whitespaces and drops the first two characters;
	 * if more than one character is left, only the first one is kept.
	 */
	private String trimType(String str){

		//Eliminate Whitespaces
		String parsedStr = str.replaceAll("\\s", "");
		// Needs at least two characters after whitespace removal, otherwise substring throws. For
		// example, "0x 12" becomes "0x12", then "12", then "1".
		parsedStr = parsedStr.substring(2);

		if (parsedStr.length()>1)
			parsedStr = Character.toString(parsedStr.charAt(0));		

		return parsedStr;
	}

	/**
	 * Escapes the characters that are special inside XML attribute values.
	 */
	private static String escapeXml(String text){
		if (text == null)
			return null;
		// & is replaced first so the entities added by later replacements are not escaped twice.
		// The apostrophe matters because the message attributes are single-quoted.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}


	public String createTimedObjXML(VSChannelFromTV service, VSTimedObject timedObject, TV tv){
				
		Date endDate = timedObject.getEndDateTime();
		Date startDate = timedObject.getStartDateTime();
		
		TimeZone tz = TimeZone.getDefault();
		// The raw offset leaves out daylight saving time.
		int timeOffset = tz.getRawOffset();
		System.out.println("default zone : " + timeOffset);
				
		//If the TV software is newer try conversion
		if (tv.getSoftwareVersionCode() >= TV.getTVSoftwareVersion(224, 'f')){
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			// Integer division drops partial hours: an offset of +5:30 gives 5, so only five hours
			// are subtracted.
			c.add(Calendar.HOUR, -(timeOffset/(1000*60*60)));
			startDate = c.getTime();
			
			c.setTime(endDate);
			c.add(Calendar.HOUR, -(timeOffset/(1000*60*60)));
			endDate = c.getTime();									
		}
		
		// These formats use the default zone, so the fields show the shifted instant in local
		// time.
		SimpleDateFormat simpleYearFormat = new SimpleDateFormat("yyyy");
		String startYear = simpleYearFormat.format(startDate);
		String endYear = simpleYearFormat.format(endDate);
		
		SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("MM");
		String startMonth = simpleMonthFormat.format(startDate);
		String endMonth = simpleMonthFormat.format(endDate);	
	
		SimpleDateFormat simpleDayFormat = new SimpleDateFormat("dd");
		String startDay = simpleDayFormat.format(startDate);
		String endDay = simpleDayFormat.format(endDate);

		// Unlike the other fields, the hour is not zero-padded: 7 stays "7", while minute 5
		// becomes "05".
		String startHour = startDate.getHours()+"";
		String endHour = endDate.getHours()+"";
		
		SimpleDateFormat simpleMinuteFormat = new SimpleDateFormat("mm");
		String startMin = simpleMinuteFormat.format(startDate);
		String endMin = simpleMinuteFormat.format(endDate);


		String objType = null;

		if (timedObject instanceof VSRecordFromTV)
			objType = "rec";
		else if (timedObject instanceof VSReminderFromTV)
			objType = "timer";
		// The exception is only printed; objType stays null, and String.format then writes "null"
		// as both tag names.
		if (objType==null)
			try {
				throw new Exception ("timed object must be instance of VSRecordFromTV or VSReminderFromTV");
			} catch (Exception e) {

				e.printStackTrace();
			}

		// Only the service name is escaped. The repeat, change and playback values go in as they
		// are.
		String dataText = "<%s><service handle='%d' rsn='%d' event_name='%s' onid='%d' tsid='%d' sid='%d'/>" +
							"<start y='%s' m='%s' d='%s' h='%s' min='%s'/>" +
							"<end y='%s' m='%s' d='%s' h='%s' min='%s'/>" +
							"<pref repeat='%s' change='%s' playback='%s'/></%s>";

		// Arguments must follow the placeholder order. event_name is rsn plus name, e.g. rsn 7 and
		// name News give "7 - News".
		dataText = String.format(dataText, objType, service.getServiceHandle(),
							service.getServiceRSN(), service.getServiceRSN()+" - "+escapeXml(service.getName()), service.getOnID(), service.getTsID(),
							service.getsID(), startYear, startMonth, startDay, startHour,
							startMin, endYear, endMonth, endDay, endHour, endMin,
							timedObject.getRepeatOptions(), timedObject.getChange(), timedObject.getPlayback(), objType );

		return dataText;
	}
}
