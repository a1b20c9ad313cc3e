/*
 * Builds JSON analytics events whose fields are keyed by numeric string codes. Each Event carries
 * its type ID and the ordered Params it requires, and each Param carries its JSON key and the Java
 * type its value must have. createEvent writes the type ID, a server-adjusted time in seconds and
 * the application ID, then copies and type-checks the caller's values for the event's listed
 * params. The clock offset is static state shared by all calls. AnalyticsDataManager's constructor
 * sets it from the local clock, giving zero, or minus one if a second ticks over between the two
 * clock reads.
 */
package com.vallenex.android.analytics;

import android.os.Bundle;

import com.vallenex.android.utils.ItvLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventFactory {

	private static final String TAG = "AnalyticsEventFactory";

    private static long mServerTimeOffset = 0;
    /**
     * Sentinel: a params entry mapped to this exact object (compared by identity) makes
     * createEvent skip that parameter instead of failing.
     */
    public static final Object NULL = new Object();

    /**
     * Extends Throwable directly, so it is checked and callers must catch or declare it. The
     * private constructors mean only this factory creates it.
     */
    public static class WrongParameterException extends Throwable {

        private WrongParameterException(String msg) {
            super(msg);
        }
        private WrongParameterException(Throwable th) {
            super(th);
        }
    }

    public static enum Event {
        ENTER_EPG(1), EXIT_EPG(2), ENTER_WEB_VOD(3), EXIT_WEB_VOD(4),
        PURCHASE_VOD(41, Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.PROTOCOL_TYPE_ID, Param.EVENT_VLAUE),
        PURCHASE_VOD_BUNDLE( 44,  Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.SUB_OBJECT_ID, Param.EVENT_VLAUE),
        START_PLAYING( 31,  Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.PROTOCOL_TYPE_ID, Param.SUB_OBJECT_ID, Param.DURATION, Param.AIR_START_TIME, Param.AIR_END_TIME,Param.LEGACY_ID),
        ASSET_TRICKPLAY( 35,  Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.PROTOCOL_TYPE_ID, Param.TRICKPLAY_TYPE , Param.SUB_OBJECT_ID, Param.DURATION, Param.AIR_START_TIME, Param.AIR_END_TIME,Param.LEGACY_ID ),
        STOP_PLAYING( 36,  Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.PROTOCOL_TYPE_ID, Param.PLAYER_STATUS_ID, Param.SUB_OBJECT_ID, Param.DURATION, Param.AIR_START_TIME, Param.AIR_END_TIME,Param.LEGACY_ID ),
        TUNE_IN( 51,  Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.PROTOCOL_TYPE_ID, Param.SUB_OBJECT_ID,  Param.AIR_START_TIME, Param.AIR_END_TIME,Param.LEGACY_ID ),
        TUNE_OUT( 52,  Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.PROTOCOL_TYPE_ID, Param.DURATION, Param.SUB_OBJECT_ID, Param.AIR_START_TIME, Param.AIR_END_TIME ,Param.LEGACY_ID),
        LIVE_TRICKPLAY( 53,  Param.LOG_LEVEL_ID, Param.OBJECT_TYPE_ID, Param.OBJECT_ID, Param.PROTOCOL_TYPE_ID, Param.TRICKPLAY_TYPE, Param.DURATION, Param.SUB_OBJECT_ID, Param.AIR_START_TIME, Param.AIR_END_TIME ,Param.LEGACY_ID),
        SEARCH_FEDERATED( 81,  Param.LOG_LEVEL_ID, Param.EVENT_VLAUE ),
        SEARCH_VOD(82, Param.LOG_LEVEL_ID, Param.EVENT_VLAUE),
        SEARCH_EPG( 84,  Param.LOG_LEVEL_ID, Param.EVENT_VLAUE),
        LOGIN( 101 ), LOG_OFF( 102 ), BOOT( 104,  Param.LOG_LEVEL_ID, Param.LOG_VALUE,Param.SYSTEM_STATUS_ID),
        UI_SCREEN(200, Param.SCREEN_NAME),
        CONTENT_SELECTED(210, Param.CONTENT_SELECTED),
        PROMPT(220, Param.PROMPT);
        
        private final int mKey;
        /**
         * Params the event requires, in the order createEvent writes them. This is null for events
         * built with only a key, which then get no custom fields.
         */
        private final Param[] mParams;

        private Event(int key) {
            mKey = key;
            mParams = null;
        }
        private Event(int key, Param... params) {
            mKey = key;
            mParams = params;
        }

        public int getKey() { return mKey; }

        /**
         * Linear search over all constants, e.g. 51 yields TUNE_IN. An unknown ID raises
         * IllegalArgumentException rather than returning null.
         */
        public static Event getByTypeID(int typeID) {
            for (Event item : values()) {
        
                if ( item.mKey == typeID) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown Event Type ID: " + typeID);
        }
    }

    public static enum Param {
          EVENT_TYPE_ID("10", Integer.class) // event type identifier
        , EVENT_TIME("11", Long.class)// event occurrence time in seconds since the epoch
        , APPLICATION_ID("12", String.class)// application identifier (Android application - 1)
        , OBJECT_TYPE_ID("13", Integer.class)// media object type identifier (see the OBJ_TYPE_* constants of AnalyticsEventListener)
        , OBJECT_ID("14", String.class)// media object identifier
        , PROTOCOL_TYPE_ID("15", Integer.class)// media object protocol or encoding identifier (2 - HLS)
        , SYSTEM_STATUS_ID("16", Integer.class)// system status identifier
        , PLAYER_STATUS_ID("17", Integer.class)// player status (1 - EOF, 2 - user command)
        , TRICKPLAY_TYPE("18", Integer.class)// the kind of trickplay performed
        , LOG_LEVEL_ID("19", Integer.class)// log level ID (3 - info)
        , LOG_VALUE("20", String.class)// log value (log message)
        , DURATION("21", Integer.class)// duration of media watched (in seconds)
        , SUB_OBJECT_ID("22", String.class) //sub object identifier
        , EVENT_VLAUE("16", Object.class) // event value
        , SCREEN_NAME("100", String.class) // Screen Name from sub objects
        , AIR_START_TIME("27", Long.class) //Is the air start time
        , AIR_END_TIME("28", Long.class) //Is the air end time
        , LEGACY_ID("14Sec", String.class)
        , CONTENT_SELECTED("110", Bundle.class) //content selected sub objects for tracking
        , PROMPT("120", Bundle.class) //prompt selected sub objects for tracking
        
        
        ;

        private final String mKey;
        /**
         * Type the supplied value must be an instance of; for example DURATION takes Integer, so a
         * Long duration is rejected.
         */
        private final Class<?> mType;

        private Param(String key, Class<?> type) {
            mKey = key;
            mType = type;
        }

        public String getKey() { return mKey; }

        /**
         * Returns the first constant in declaration order whose key matches; an unknown key raises
         * IllegalArgumentException.
         */
        public static Param getByKey(String key) {
            for (Param item : values()) {
                if ( item.mKey.equals(key)) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Unknown Param key: " + key);
        }
    }
	
    private static Object toHumanValue(Param param, Object value) {
        return value;
    }

    /**
     * Stores the given time minus the local clock, both in seconds. Example: passing 1000 while
     * the local clock reads 990 gives an offset of 10, so later events are stamped 10 seconds
     * ahead.
     */
    public static long setServerTime(long time) {
        mServerTimeOffset = time - (System.currentTimeMillis() / 1000);
        return mServerTimeOffset;
    }
    
    /**
     * Generate <code>JSONObject</code> with event data
     * @param event <code>Event</code> to generate
     * @return JSON formated event
     */
    public static JSONObject createEvent(Event event)
    		throws WrongParameterException {

    	// Passes null params, so only the type ID, time and application ID are written and no
    	// parameter check runs.
    	return createEvent( event, null);
    }
    public static JSONObject createEvent(Event event, Map<Param, Object> params)
    		throws WrongParameterException	{
    	// Defaults isForLdvr to false, so TUNE_IN events get the 30-second backdating.
    	return createEvent( event, params, false);
    }

    public static JSONObject createEvent(Event event, Map<Param, Object> params, boolean isForLdvr)
            throws WrongParameterException {

    	int nParams = 0;
		int nInParam = 0;
		
		if (event.mParams != null)
			nParams = event.mParams.length;
		if (params != null)
			nInParam = params.keySet().size();
 
		// The counts only feed this log line; a mismatch does not fail the call.
		ItvLog.d(TAG, "expected "+nParams +" params, received " +nInParam+ " params");
		
        JSONObject jsEvent = new JSONObject();
        try {
        	 jsEvent.put(Param.EVENT_TYPE_ID.getKey(), event.getKey());
        	 
			//TUNE_IN events are backdated by 30 seconds unless created for LDVR
			long startOffsetTime = 0;
			if (event.equals(Event.TUNE_IN) && !isForLdvr)
			{
				// Converts 30000 ms to 30 seconds, which is subtracted from the event time.
				startOffsetTime = TimeUnit.MILLISECONDS.toSeconds(30000);
			}
        	 
        	 // Local epoch seconds plus the server offset; integer division drops the
        	 // milliseconds.
        	 long time = (System.currentTimeMillis()  / 1000) + mServerTimeOffset;
        	 jsEvent.put(Param.EVENT_TIME.getKey(), time - startOffsetTime );
        	 jsEvent.put(Param.APPLICATION_ID.getKey(), APPLICATION_ID);
        	 // Extend event with custom parameters
        	 if (event.mParams != null && params != null) {
	             // Runs only when both lists are non-null, so required params are enforced only
	             // when a map is supplied. Map entries the event does not list are ignored.
	             for (Param param : event.mParams) {
	                	
	                 Object value = params.get(param);
	
	                 // A missing value throws, the NULL sentinel skips the field, and a value of
	                 // the wrong type throws, all before anything is written for this param.
	                 if (value == null) {
	                	 throw new WrongParameterException("Event " + event.name() + " is missing parameter " + param.name());
	                 } else if (value == NULL) {
	                	 ItvLog.d(TAG, "Event " + event.name() + " skips parameter " + param.name());
	                	 continue;
	                 } else if (!param.mType.isInstance(value)) {
	                	 throw new WrongParameterException("Parameter " + param.name() + " expects " + param.mType.getSimpleName() + " value but received " + value.getClass().toString());
	                 }

	                 jsEvent.put(param.getKey(), value);
	                 
	                 // In TUNE_OUT's list OBJECT_TYPE_ID comes before AIR_END_TIME, so the object
	                 // type is already written and can be read back.
	                 if((param.equals(Param.AIR_END_TIME) && event.equals(Event.TUNE_OUT)))
	                 {
						 // optString turns a stored Integer 1 into "1". A skipped object type
						 // yields an empty string, so no clamping happens.
						 int nbjectTypeId = jsEvent.optString(Param.OBJECT_TYPE_ID.getKey()).equals(String.valueOf(1)) ? 1:0;
					 // For object type 1, a tune-out later than the air end is clamped to it.
					 // Example: time 5000 and air end 4900 give an event time of 4900.
					 // startOffsetTime is 0 here because only TUNE_IN sets it.
					 if(nbjectTypeId==1 && time+startOffsetTime > (long) value)
						 jsEvent.put(Param.EVENT_TIME.getKey(),(long) value);
				 }
	             }
        	 }
        }
        catch (JSONException jsonEx) {
        	// JSON errors are rewrapped, so callers handle one exception type.
        	throw new WrongParameterException(jsonEx);
        }

        return jsEvent;
    }

    static String debugEvent(JSONObject jsEvent) {
        return "";
    }

    private static final String APPLICATION_ID = "1";

    private static final SimpleDateFormat sDateFormatter = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
    private final static StringBuilder sDebugEventBuilder = new StringBuilder();
}
