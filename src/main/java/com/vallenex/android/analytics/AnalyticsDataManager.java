package com.vallenex.android.analytics;

import android.content.Context;

import com.vallenex.android.MultithreadedExecutor;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.throwables.CalledFromWrongThreadException;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fans session lifecycle calls and events out to every registered AnalyticSession.
 */
public class AnalyticsDataManager extends MultithreadedExecutor {

  /**
  * An analytics session that receives the proxied events.
  *
  */
 public interface AnalyticSession {
  enum AnalyticSessionType{
      MINERVA_ANALYTYICS, GOOGLE_ANALYTICS, UNKNOWN
  }
  
  /**
   * Method to get the type of this session.
   * @return AnalyticSessionType
   */
  public AnalyticSessionType getSessionType();

  
  /**
   * Method to stop the analytic session
   * @throws InstantiationException
   * @throws CalledFromWrongThreadException
   */
  public void stopSession() throws InstantiationException,
      CalledFromWrongThreadException;

  /**
   * Method to start the analytic session for the given session data.
   */
  public void startSession(SessionDataManager sessionDataManager);

  /**
   * Method to temporarily pause the analytics until resume is called.
   */
  public void pauseAnalytic();
  
  /**
   * Method to resume the analytics.
   * @throws InstantiationException
   */
  public void resume() throws InstantiationException;

  /**
   * Add event JSONObject to the AnalyticSession object.
   * @param eventObject the event to add.
   */
  public void addEvent(JSONObject eventObject);

  /**
   * Method to send the queued events now.
   */
  public void sendNow();
 }

 /**
  * List with all the listeners - one for each supported AnalyticSession obj.
  */
 private List<AnalyticSession> listeners = new ArrayList<AnalyticSession>();

 private final Context mContext;
 private final int mCertificateRes;
 private final DeviceFollowData.DeviceType mDeviceType;

 private static final String TAG = "AnalyticsDataManager";
 
 public AnalyticsDataManager(Context context, int trustResource, DeviceFollowData.DeviceType deviceType)
 {
     // Sets the server time to the device's current time, so the event time offset starts at zero.
     AnalyticsEventFactory.setServerTime(System.currentTimeMillis() / 1000);
     mContext = context;
     mCertificateRes = trustResource;
     mDeviceType = deviceType;
 }
 /**
  * Listeners to add/remove AnalyticSessions.
  */
 public void addListener(AnalyticSession listener) {
  listeners.add(listener);
 }

 public void removeListener(AnalyticSession listener) {
  listeners.remove(listener);
 }
 
 /**
  *  Proxy methods for all listeners 
  */
 public void startSession(SessionDataManager sessionDataManager){
  for (AnalyticSession object : listeners) {
   object.startSession(sessionDataManager);
  }
 }
 
 public void stopSession(){
  try {
   // The first failing listener stops the loop, so listeners after it are not stopped.
   for (AnalyticSession object : listeners) {
    object.stopSession();
   }
  } catch (InstantiationException e) {
   ItvLog.d(TAG, "Unable to stop Analytics session!", e);
  } catch (CalledFromWrongThreadException e) {
    ItvLog.d(TAG, "Unable to stop Analytics session!", e);
  }
 }
 
 /**
  * Proxy method for pause(): sends the queued events of all listeners before pausing.
  */
 public void pause(){
  try {
   for (AnalyticSession object : listeners) {
    object.sendNow();
   }
   // Runs only if every listener's sendNow returns; any InstantiationException is swallowed
   // silently, as in resume.
   AnalyticsManager.pause();
  } catch (InstantiationException e) {
  }
 }
 
 public void resume(){
  try {
   for (AnalyticSession object : listeners) {
    object.resume();
   }
  } catch (InstantiationException e) {
  }
 }
 
 
 @Override
 public void cleanup() {
 }

 /**
  * Returns the MINERVA_ANALYTYICS session, or null if there is none.
  */
 AnalyticsManager getSession() {
	  for (AnalyticSession object : listeners) {
	    if (object.getSessionType() == AnalyticSession.AnalyticSessionType.MINERVA_ANALYTYICS)
	    {
			    return (AnalyticsManager) object;
	    }
	  }
    return null;
 }
 
 /**
  * Returns the session of the given type, or null if there is none.
  */
 public AnalyticSession getAnalyticSession(AnalyticSession.AnalyticSessionType type){
	  for (AnalyticSession object : listeners) {
	    if (object.getSessionType() == type)
	    {
			    return object;
	    }
	  }
   return null;
} 
  
  public void addEvent(JSONObject eventObject){
	  for (AnalyticSession object : listeners) {
	    object.addEvent(eventObject);
	  }
 }

}
