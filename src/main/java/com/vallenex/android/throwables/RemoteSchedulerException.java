/*
 * Checked exception for remote scheduler failures that wraps a cause or message, or names the
 * failing Service operation with a numeric code and optional payload. The coded constructors build
 * the message from the service name and the code, so LIST_DVR with 404 gives "LIST_DVR:404". When
 * the exception is built from an exception or a string, the service stays null and the code 0.
 */
package com.vallenex.android.throwables;

public class RemoteSchedulerException extends Exception
{
    private static final long serialVersionUID = 1L;

    
    public enum Service
    {
        LOGIN, LIST_DVR, LIST_TASKS, LIST_CHANNELS, CREATE_SCHEDULE, REMOVE_SCHEDULE
    }
    private Service mService;
    private int mErrorCode;
    
    private Object mData;

    public RemoteSchedulerException(Exception e)
    {
        super(e);
    }

    public RemoteSchedulerException(String string)
    {
        super(string);
    }

    public RemoteSchedulerException(Service service, int errorCode)
    {
        super(service.name()+":"+errorCode);
        mService = service;
        mErrorCode = errorCode;
        
        mData = null;
    }

    public RemoteSchedulerException(Service service, int errorCode, Object data)
    {
        this(service, errorCode);
        mData=data;
    }

    public Service getService()
    {
        return mService;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public Object getData()
    {
        return mData;
    }
    
    /**
     * Appends the payload, printing "DATA: null" when none was given.
     */
    public String toString()
    {
        return super.toString()+" DATA: "+mData;
    }
}
