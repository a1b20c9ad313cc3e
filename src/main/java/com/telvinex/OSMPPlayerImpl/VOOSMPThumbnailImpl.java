/*
 * Holds one thumbnail's bytes, byte count, dimensions and timestamp, filled either by the
 * constructor or by parse, which reads a Parcel from its start in a fixed order.
 */
package com.telvinex.OSMPPlayerImpl;

import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnail;

class VOOSMPThumbnailImpl implements VOOSMPThumbnail{

    private byte[] tbData = null;
    private int dataSize = 0;
    private int width = 0;
    private int height = 0;
    private int timeStamp = 0;
    
    public VOOSMPThumbnailImpl(){
        
        tbData = null;
        dataSize = 0;
        width = 0;
        height = 0;
        timeStamp = 0;
    }

    public VOOSMPThumbnailImpl(byte[] inData, int size, int w, int h, int ts){

        tbData = inData;
        dataSize = size;
        width = w;
        height = h;
        timeStamp = ts;
    }
    
    /**
     * Reads, in order: an int size, the byte array when the size is positive, then width, height
     * and a long timestamp; returns false only for a null parcel.
     */
    public boolean parse(Parcel p){
        
        if(p == null){
            return false;
        }
        
        int size = 0;
        
        // Rewinds so the fields are read from the first byte, whatever the parcel's current
        // position.
        p.setDataPosition(0);
        
        size = p.readInt();
        dataSize = size;
        // When size is zero or negative, tbData keeps its earlier value while dataSize takes the
        // new one.
        if(size > 0){
            
            tbData = new byte[size];
            p.readByteArray(tbData);
        }
        
        width = p.readInt();
        height = p.readInt();
        
        // The long timestamp is cast to int, which drops its upper 32 bits.
        timeStamp = (int)p.readLong();
        
        return true;
        
    }
    
    @Override
    public byte[] getThumbnailData(){

        return tbData;
    }
    
    @Override
    public int getDataSize(){
        
        return dataSize;
    }
    
    @Override
    public int getWidth(){

        return width;
    }
    
    @Override
    public int getHeight(){

        return height;
    }
    
    @Override
    public int getTimestamp(){

        return timeStamp;
    }
}
