/*
 * Holds one shared controller for a selected TV. It finds TVs on the network with a background
 * detector task, keeps a status thread on the TV's status port, and sends commands and queries
 * through the TVMessenger singleton. Each query or edit method closes and joins the status thread,
 * makes one blocking request on the status port with a timeout, then starts a fresh status thread
 * and waits for its socket. Replies are parsed into channel, record and reminder objects, and
 * record and reminder results go to the registered status listeners. init and setTV must come
 * before most calls, since they read the context and the selected TV.
 */
package com.Welderia.TVCommunicator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import library.TVCommunicator.R;

/**
 * getInstance creates an instance lazily, but the constructor also overwrites the shared instance,
 * so any direct new TVCommunicator() replaces the one other callers get.
 */
public class TVCommunicator {
	private static final String TAG = "TVCommunicator";
	/**
	 * Timeout in milliseconds that setBrowserURL hands to the status thread.
	 */
	final int TIMER_STATUS_LIMIT =15000;
	private static TVCommunicator tvCommInstance = null;
	private TV selectedTV; // selected device 

	public final int TOUCHPAD_PORT = 4661;
	public final int BROWSER_TYPE_ACCESS=0;
	public final int BROWSER_TYPE_OPERA=1;

	private TVStatusThread tvStatusThread;
	/**
	 * Current detector task, replaced on each startDetectTVs call and read by getFoundTVList,
	 * stopDetectTvs and setSearchActivityDelegate.
	 */
	private volatile TVDetector udpThread;
	private WifiManager wifiManager;
	private NetworkInfo wifiState;
	private boolean connectionEstablished = false;
	private boolean reconnected=false;
	/**
	 * Both sets stay null until the first add, which is why every loop over them checks for null
	 * first.
	 */
	private HashSet<TVCommunicatorActivityDelegate> activityDelegateList = null;
	private HashSet<TVStatusListener> statusListenerList=null;
	private TVCommunicatorSearchActivityDelegate searchActivityDelegate;
	
	private ConnectivityManager connManager;
	private Context context=null;
	protected Mapper mapper;
	private DemoData demoData;
	private Executor singleThreadExecutor;
	private VSMessageParser vsMessageParser;
	
	public TVCommunicator() {
		mapper = Mapper.getInstance();
		demoData=new DemoData();
		singleThreadExecutor= Executors.newSingleThreadExecutor();
		tvCommInstance = this;
		vsMessageParser=new VSMessageParser();

	}

	/**
	 * Stores the context that checkReachability and resource lookups use, and the Wi-Fi manager
	 * that checkReachability passes to TVUtil.
	 */
	public void init(Context context) {
		this.context=context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	
	}
	public Executor getSingleThreadExecutor(){
		return singleThreadExecutor;
	}
	/**
	 * Also hands the delegate to a detector that is already running, so its later callbacks reach
	 * the new delegate.
	 */
	public void setSearchActivityDelegate(TVCommunicatorSearchActivityDelegate sad){
		Log.d(TAG, "setSearchActivityDelegate : "+sad.getClass().getName());
		this.searchActivityDelegate=sad;
		if(udpThread!=null) udpThread.searchActivityDelegate=searchActivityDelegate;		
	}
	
	public static TVCommunicator getInstance() {
		if (tvCommInstance == null) {
			tvCommInstance = new TVCommunicator();
			Log.d(TAG, "Creating new TVCommunicator instance");
		}
		return tvCommInstance;
	}
	/**
	 * The same set object is given to a running status thread, so later additions and removals
	 * reach it without a restart.
	 */
	public void addStatusListenertoList(TVStatusListener listener) {
		if(statusListenerList==null) {
			statusListenerList=new HashSet<TVStatusListener>();
		}
		statusListenerList.add(listener);
		if(tvStatusThread!=null) tvStatusThread.statusListenerList=statusListenerList;
		Log.d(TAG, listener.getClass().getName()+" is added Status Listener List.(Size : "+statusListenerList.size()+")");
	}
	/**
	 * Registers the delegate in three places: this set, TVMessenger, and the running status thread
	 * if there is one.
	 */
	public void addActivityDeletageToList(TVCommunicatorActivityDelegate delegate) {
		if(activityDelegateList==null) {
			activityDelegateList=new HashSet<TVCommunicatorActivityDelegate>();
			
		}
		activityDelegateList.add(delegate);
		
		TVMessenger.getInstance().addActivityDelegateToList(delegate);
		if(tvStatusThread!=null) tvStatusThread.addActivityDelegateToList(delegate);
		
	}
	
	public void removeStatusListenerfromList(TVStatusListener listener) {
		if(statusListenerList!=null) {
			statusListenerList.remove(listener);			
		}
		
	}

	
	public void setContext(Activity mContext){
		this.context=mContext;

	}
		
	public Context getContext(){
		return context;
	}

	public TV getTV() {
		return selectedTV;
	}

	public boolean isConnectionEstablished() {
		return connectionEstablished;
	}

	public void setConnectionEstablished(boolean connectionEstablished) {
		this.connectionEstablished = connectionEstablished;
	}
	public boolean isReconnected() {
		return reconnected;
	}

	public void setReconnected(boolean reconnected) {
		this.reconnected = reconnected;
	}

	/**
	 * Keeps TVMessenger's selected TV in step with this one.
	 */
	public void setTV(TV selectedTV) {
		this.selectedTV = selectedTV;
		TVMessenger.getInstance().setSelectedTV(this.selectedTV);
	}

	/**
	 * Requires setTV first; a null selected TV throws here.
	 */
	public boolean isTVOnline() {
		return this.selectedTV.isOnline();
	}
	
	/**
	 * Demo mode is decided only by the TV name matching demoTV, ignoring case.
	 */
	public boolean isInDemoMode(){
		boolean isDemoMode=false;
		if(getTV().getName().equalsIgnoreCase("demoTV")){
			isDemoMode = true;
		}
		return isDemoMode;
	}
	

	/**
	 * Does nothing without an IP address or while offline. When reachable and a status port is
	 * set, it closes any old status thread before starting a new one. When unreachable, delegates
	 * get PROBLEM_TYPE_STATUS_SOCKET.
	 */
	public void startStatusThread() {
		
		if(selectedTV.getIpAddress()==null || !selectedTV.isOnline()){
			return;
		}
		
		if(checkReachability(true)){
			Log.d(TAG, "Selected TV IP adress : " + selectedTV.getIpAddress());

			if (selectedTV.getStatusPort() != 0 && selectedTV.isOnline() ){
				Log.d(TAG, "Selected TV status port : " + selectedTV.getStatusPort());
				if (tvStatusThread != null) {
					tvStatusThread.closeStatusThread();
					tvStatusThread = null;
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// No status thread is started when the MAC address string equals the IP address
				// string.
				if(selectedTV.getMacAddress().compareTo(selectedTV.getIpAddress()) !=0){
					tvStatusThread = new TVStatusThread(selectedTV, activityDelegateList,statusListenerList);
					tvStatusThread.isThreadRunning=true;
					tvStatusThread.start();
				}
				
			}	
		}
		
		
		else{
			
			// The TV is marked offline and delegates are told only when the delegate set exists.
			if(activityDelegateList!=null){
				selectedTV.setOnline(false);
				for (TVCommunicatorActivityDelegate delegate : activityDelegateList) {
					delegate.connectionProblemOccured(TVUtil.PROBLEM_TYPE_STATUS_SOCKET);
				}
			}
		}
	
	}
	
	
	
	/**
	 * The online flag is set first because startStatusThread returns at once for an offline TV.
	 */
	public void reconnectToTV(){
		this.reconnected=true;
		selectedTV.setOnline(true);
		TVMessenger.getInstance().destroySocketConn();
		startStatusThread();	
	}

	@SuppressLint("NewApi")
	public void startDetectTVs() {
		Log.d(TAG, "Called startDetectTVs");
		if(checkReachability(true)){
			udpThread = new TVDetector(searchActivityDelegate, context);
			// On API 11 and above, plain execute() runs AsyncTasks one at a time, so the parallel
			// pool executor is chosen explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				udpThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				udpThread.execute();
			}
		}	
	}

	@SuppressLint("NewApi")
	public void startDetectTVs(int TickCount, int timeInterval) {
		Log.d(TAG, "Called startDetectTVs");
		if(checkReachability(true)){
			// Same as the overload above, but passes the tick count and interval through to the
			// detector.
			udpThread = new TVDetector(searchActivityDelegate, context, TickCount, timeInterval);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				udpThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				udpThread.execute();
			}
		}
	}

	public void stopDetectTvs(boolean isNotified) {
		Log.d(TAG, "called stopDetectTVs");
		if (udpThread != null) {
			udpThread.stopTVSearch(isNotified);
			

		}
	}

	/**
	 * Returns an empty list when detection never started, otherwise the detector's own list.
	 */
	public ArrayList<TV> getFoundTVList() {
		ArrayList<TV> foundTV = new ArrayList<TV>();
		if (udpThread != null) {
			foundTV = udpThread.getTVList();
		}
		return foundTV;
	}

	public TV createTVFromResponse(String res, String ipAddress) throws IOException {
		return TVDetector.createTVFromResponse(res, ipAddress);

	}

	/**
	 * Synchronized, so concurrent calls send their digits one whole channel at a time.
	 */
	public synchronized void setChannel(String channelNo) {
		if(selectedTV.getIpAddress()==null || !selectedTV.isOnline()){
			return;
		}
		boolean isPortalMode = selectedTV.TV_STATE.equalsIgnoreCase("20");

		// Newer software outside portal mode (TV_STATE "20") takes one SETCHANNEL over the status
		// socket when a status thread exists. Otherwise each digit is sent as a key press, e.g.
		// "105" as BUTTON_1, BUTTON_0, BUTTON_5, 300 ms apart.
		if(selectedTV.getSoftwareVersionCode()>=336103 && !isPortalMode && tvStatusThread!=null){
			TVMessenger.getInstance().sendTCPMsgViaStatusSocket("SETCHANNEL " + channelNo + " \n", tvStatusThread.statusSocket, false);
		}
		else{
			String[] chnNumArray = channelNo.split("");
		
			for (String chnNumarr : chnNumArray) {

				try {
					TVMessenger.getInstance().sendTCPMsgToTv(mapper.getValueForMessage("BUTTON_" + chnNumarr), true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Sends the stop key through the messenger and returns what sendTCPMsgToTv returns; an
	 * IOException leaves the result false.
	 */
	public boolean stopTimeShift(){
		boolean result=false;
		try {
			result=sendTCPMsgToTv(mapper.getValueForMessage("BUTTON_STOP"), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Replies of 5 characters or fewer give null. A reply starting with timeshift_started_status
	 * is returned whole. Otherwise the text after the last "_url:" is returned, but only if it
	 * starts with http, so "ok_url:rtsp" gives null.
	 */
	public String startFollowTV(){
		stopStatusThread();
		String response=sendTCPMsgToTv("STARTFOLLOWTV\n",selectedTV.getStatusPort(), 20000);
		resumeStatusThread();
		String timeShiftUrl=null;
		if(response!=null && response.length()>5){
			if(response.startsWith("timeshift_started_status")){
				timeShiftUrl=response;
			}else{
				if(response.lastIndexOf("_url:")==-1){
					timeShiftUrl=null;
				}else{
					timeShiftUrl=response.substring(response.lastIndexOf("_url:")+5);
					if(!timeShiftUrl.startsWith("http")){
						timeShiftUrl=null;
					}
				}
			}
		}
		Log.d(TAG, "TIME SHIFT URL : "+timeShiftUrl);
		return timeShiftUrl;
	}

	/**
	 * Returns 0 without an IP address, while offline, or with no reply; otherwise it parses the
	 * text after the last '=', so "volume=25" gives 25.
	 */
	public int getVolume() {
		if(selectedTV.getIpAddress()==null || !selectedTV.isOnline()){
			return 0;
		}
		int volume = 0;
		stopStatusThread();
		String response = sendTCPMsgToTv("GETINFO GETVOLUME \n",selectedTV.getStatusPort(), 2000);
		resumeStatusThread();
		if (response != null) {
			response = response.substring(response.lastIndexOf('=') + 1);
			Log.d(TAG, "Volume : " + response);
			volume = Integer.parseInt(response);
		}
		return volume;
	}
	
	
	/**
	 * Without an IP address or while offline, the bundled demo current-channel XML is parsed
	 * instead of asking the TV.
	 */
	public VSChannelFromTV getProgram(){
		VSChannelFromTV response=null;
		if(selectedTV.getIpAddress()==null || !selectedTV.isOnline()){
			StringReader reader=new StringReader(demoData.currentChannel);
			response= vsMessageParser.getProgram(reader);
			
		}
		else if(selectedTV.isOnline()){
			stopStatusThread();
			String responseXml=sendTCPMsgToTv("GETINFO PROGRAM \n",selectedTV.getStatusPort(), 3000);
			resumeStatusThread();
			if(responseXml!=null){
				// Raw ampersands are escaped so the XML parser accepts the reply.
				responseXml=responseXml.replace("&", "&amp;");
				StringReader reader=new StringReader(responseXml);
				response= vsMessageParser.getProgram(reader);
			}
			
		}
		return response;
	}
	/**
	 * Without an IP address, the demo channel XML is fetched from the URL resource. An offline TV
	 * with an address gets null.
	 */
	public ArrayList<VSChannelFromTV> getActiveChannelList(){
		ArrayList<VSChannelFromTV> response=null;
		if(selectedTV.getIpAddress()==null){
			String channelXML=TVUtil.getStringFromURL(context.getString(R.string.demo_channels_url));
			StringReader reader=new StringReader(channelXML);
			response= vsMessageParser.getActiveChannelList(reader);
		}
		else if(selectedTV.isOnline()){
			// At most two attempts. No reply returns null at once, "channel_list_size = 0" gives
			// an empty list, and a reply that fails to parse is retried once.
			for (int i = 0; i < 2; i++) {
			stopStatusThread();
			String responseXml=sendTCPMsgToTv("GETINFO ACTIVECHANNELLIST \n",selectedTV.getStatusPort(), 15000);
			resumeStatusThread();
			if(responseXml==null){
				//Connection Error
				return null;
			}else{
				responseXml=responseXml.replace("&", "&amp;");
				if(responseXml.startsWith("channel_list_size = 0")){
					//No stored program
					response =new ArrayList<VSChannelFromTV>();
					break;
				}
				StringReader reader=new StringReader(responseXml);
				response= vsMessageParser.getActiveChannelList(reader);
				if(response!=null){
					break;
				}
			}
			}
		}
		return response;
	}
	
	/**
	 * Null without an IP address, while offline, or when the TV sends no reply.
	 */
	public ArrayList<VSRecordFromTV> getRecordList (){
		ArrayList<VSRecordFromTV> response=null;
		if(selectedTV.getIpAddress()!=null){
			if(selectedTV.isOnline()){
				stopStatusThread();
				String responseXml=sendTCPMsgToTv("GETINFO RECORD_LIST \n",selectedTV.getStatusPort(), 3000);
				resumeStatusThread();
				if(responseXml!=null){
					StringReader reader=new StringReader(responseXml);
					response= vsMessageParser.getRecordList(reader);
				}
			}
		}	
		return response;
	}
	
	public ArrayList<VSReminderFromTV> getReminderList (){
		ArrayList<VSReminderFromTV> response=null;
		if(selectedTV.getIpAddress()!=null ){
			if(selectedTV.isOnline()){
				stopStatusThread();
				String responseXml=sendTCPMsgToTv("GETINFO TIMER_LIST \n",selectedTV.getStatusPort(), 3000);
				resumeStatusThread();
				if(responseXml!=null){
					StringReader reader=new StringReader(responseXml);
					response= vsMessageParser.getReminderList(reader);
				}
			}
		}	
		return response;
	}
	
	

	/**
	 * Returns false only when no reply arrives. An error code from the TV still returns true and
	 * is reported to the status listeners instead.
	 */
	public boolean addRecord(VSChannelFromTV record, VSTimedObject timed) {
		boolean isOK=true;
		String messageToTV=vsMessageParser.createTimedObjXML(record, timed, selectedTV);
		
		stopStatusThread();
		String response=sendTCPMsgToTv("ADD_RECORD "+messageToTV+" \n",selectedTV.getStatusPort(), 3000);
		resumeStatusThread();
		
		if(response==null){
			isOK=false;
		}else{
			// Keeps the 8 characters after the first apostrophe, so a reply "code='ABCDEFGH'"
			// yields ABCDEFGH.
			response=response.substring(response.indexOf("'")+1,response.indexOf("'")+9);
			handleRecordRecievedMessage(response,true);
		}
		return isOK;
	}
	
	/**
	 * Compares the extracted code with the fixed record success code and tells each listener of
	 * success or error, with isAdd separating add from delete.
	 */
	private void handleRecordRecievedMessage(String response,boolean isAdd){
		if(response.equalsIgnoreCase("80003009")){
			if(statusListenerList!=null){
				for (TVStatusListener listener : statusListenerList) {
					listener.recordAndRemindSuccessReceived(response, isAdd);
				}
			}
		}
		else{
			if(statusListenerList!=null){
				for (TVStatusListener listener : statusListenerList) {
					listener.recordAndRemindErrorReceived(response, isAdd);
				}
			}
		}
	}
	
	
	
	

	/**
	 * Same flow as addRecord, but sends ADD_TIMER and checks the reminder success code.
	 */
	public boolean addReminder(VSChannelFromTV record, VSTimedObject timed){
		boolean isOK=true;
		String messageToTV=vsMessageParser.createTimedObjXML(record, timed, selectedTV);
		
		stopStatusThread();
		String response=sendTCPMsgToTv("ADD_TIMER  "+messageToTV+" \n",selectedTV.getStatusPort(), 3000);
		resumeStatusThread();
		
		if(response==null){
			isOK=false;
		}else{
			response=response.substring(response.indexOf("'")+1,response.indexOf("'")+9);
			handleReminderRecievedMessage(response,true);
		}
		return isOK;
	}
	
	/**
	 * Same as the record handler, but with the reminder success code.
	 */
	private void handleReminderRecievedMessage(String response,boolean isAdd){
		if(response.equalsIgnoreCase("80044009")){
			if(statusListenerList!=null){
				for (TVStatusListener listener : statusListenerList) {
					listener.recordAndRemindSuccessReceived(response, isAdd);
				}
			}
		}
		else{
			if(statusListenerList!=null){
				for (TVStatusListener listener : statusListenerList) {
					listener.recordAndRemindErrorReceived(response, isAdd);
				}
			}
		}
	}
	

	/**
	 * Returns true whenever any reply arrives; the TV's own result code goes to the status
	 * listeners.
	 */
	public boolean deleteRecord(int recordingId) {
		boolean isOK=false;
		String messageToTV="<record id='"+recordingId+"'/>";
		stopStatusThread();
		String response=sendTCPMsgToTv("DELETE_RECORD  "+messageToTV+" \n",selectedTV.getStatusPort(), 3000);
		resumeStatusThread();
		if(response!=null){
			isOK=true;
			response=response.substring(response.indexOf("'")+1,response.indexOf("'")+9);
			handleRecordRecievedMessage(response,false);
		}
		return isOK;
	}
	
	public boolean deleteReminder(int reminderId){
		boolean isOK=false;
		String messageToTV="<timer id='"+reminderId+"'/>";
		stopStatusThread();
		String response=sendTCPMsgToTv("DELETE_TIMER   "+messageToTV+" \n",selectedTV.getStatusPort(), 3000);
		resumeStatusThread();
		if(response!=null){
			isOK=true;
			response=response.substring(response.indexOf("'")+1,response.indexOf("'")+9);
			handleReminderRecievedMessage(response,false);
		}
		return isOK;
	}
	
	// set url
	public boolean setBrowserURL(String url) {
		// Sent only with an address, online and a running status thread. The status thread gets
		// the timeout before the URL goes out, and the method always returns true.
		if(selectedTV.getIpAddress()!=null && selectedTV.isOnline() && tvStatusThread!=null){
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread.
			final Handler handler=new Handler();
			tvStatusThread.setTimeOutToMessage(TIMER_STATUS_LIMIT, handler);
			TVMessenger.getInstance().sendTCPMsgViaStatusSocket("SETURL <load url='" + url +"'/>\n", tvStatusThread.statusSocket, false);
		}
		
		return true;
	}

	// set url
	public boolean setMediaURL(String strUrl) {
		// Always returns true. Nothing is sent when the TV is offline, has no address or has no
		// status thread.
		if(selectedTV.getIpAddress()!=null  && selectedTV.isOnline() && tvStatusThread!=null){
			TVMessenger.getInstance().sendTCPMsgViaStatusSocket("GETINFO PLAYMEDIA " + strUrl +"\n", tvStatusThread.statusSocket,false);
		}
		
		return true;
	}
	
	

	/**
	 * Closes the messenger socket and the status thread, then discards this instance. A fresh
	 * instance is built with the same TV and the given context.
	 */
	public void closeAllThreads(Context context) {
		TVMessenger.getInstance().destroySocketConn();
		
		if (tvStatusThread != null) {
			tvStatusThread.closeStatusThread();
		}
		
		TV t=selectedTV;
		tvCommInstance=null;
		TVMessenger.getInstance().clearTVMessenger();
		getInstance().setTV(t);
		getInstance().init(context);
		
	}
	
	/**
	 * Unlike stopStatusThread, this does not wait for the thread to end, and it drops the
	 * reference.
	 */
	public void closeTvListener (){
		if (tvStatusThread != null) {
			tvStatusThread.closeStatusThread();
			tvStatusThread = null;
		}
		
	}
	
	
	/**
	 * Does nothing when no status thread exists.
	 */
	public void sendTCPMsgViaStatusSocket(String message,boolean isVisible){
		if(tvStatusThread !=null){
			TVMessenger.getInstance().sendTCPMsgViaStatusSocket(message,tvStatusThread.statusSocket, isVisible);
		}
	}
	
	public boolean sendTCPMsgToTv(String message,boolean isVisible) throws IOException{
		boolean isOk=false;
		TVMessenger.getInstance().sendTCPMsgToTv(message, isVisible);
		return isOk;
	}
	
	public String sendTCPMsgToTv(String message,int serverSocketPort,int timeout) {
		return TVMessenger.getInstance().sendTCPMsgToTv(message, serverSocketPort, timeout);
	}
	/**
	 * Always starts a new status thread, even if none ran before. It then spins until the thread
	 * reports its status socket, or until another thread sets the reference to null.
	 */
	public void resumeStatusThread(){
		Log.d(TAG, "called resume status thread");
		tvStatusThread = new TVStatusThread(selectedTV, activityDelegateList,statusListenerList);
		tvStatusThread.isThreadRunning=true;
		tvStatusThread.start();
		try {
			while(tvStatusThread!=null){
				if(tvStatusThread.onStatusSocketReceived){
					break;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Returned search activity, and closed status thread");
		}
	}
	/**
	 * Blocks the caller until the old thread has finished; the reference is kept, so
	 * resumeStatusThread replaces it.
	 */
	public void stopStatusThread(){
	
		if(tvStatusThread!=null){
			tvStatusThread.closeStatusThread();
			try {
				tvStatusThread.join();
				Log.d(TAG, "tv status thread join");
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when tethering is on or when there is no context. Otherwise it reflects the Wi-Fi
	 * connection. With isSuppressed true, a lost connection is also reported to the search
	 * delegate.
	 */
	public boolean checkReachability(boolean isSuppressed) {
		
		boolean isReachable=true;
		if(TVUtil.isTetheringEnabled(wifiManager)){
		}else{
			if(context!=null){
				connManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				wifiState=connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(!wifiState.isConnected() && isSuppressed){
					isReachable=false;
					if(searchActivityDelegate!=null)
					searchActivityDelegate.wificonnectionProblem(0);
				}
				else if(!wifiState.isConnected()){
					isReachable=false;
				}
			}
		}
		
		
		
		return isReachable;
		
	}

	
	/**
	 * Parses a reply like "appA:1|appB:0" into app flags on the selected TV (appA true, appB
	 * false); a reply without '|' changes nothing.
	 */
	public void setProfileInfo (){
		stopStatusThread();
		String responseProfileApp=sendTCPMsgToTv("GETSPECIALPORTALAPPS \n", selectedTV.getStatusPort(), 2000);
		resumeStatusThread();
	 
		Log.d(TAG, "Portal apps configuration : "+responseProfileApp);
		if(responseProfileApp!=null && responseProfileApp.contains("|")){
			String[] appEntries=responseProfileApp.split("\\|");
			for(int i=0;i<appEntries.length;i++){
				String[] value=appEntries[i].split(":");
				getTV().setAppValue(value[0], value[1].equalsIgnoreCase("1"));
			}		
		}		
	}
	
	
	
}
