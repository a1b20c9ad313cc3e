package com.vallenex.android;

/**
 * Listener definition that provides facility to keep shipLib in sync with current network connectivity
 */
public interface ConnectionListener {
	
	/**
	 * Pinpoints connection state. 
	 * is invoked on connectivity change 
	 * @param connected TRUE if is connected and FALSE otherwise
	 */
    void onConnectionChanged(boolean connected);
    
}
