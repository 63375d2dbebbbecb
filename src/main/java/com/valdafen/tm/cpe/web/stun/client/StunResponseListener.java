package com.valdafen.tm.cpe.web.stun.client;

/**
 * This is called without arguments. The response itself is not passed to the listener.
 */
public interface StunResponseListener {

	/**
	 * Method invoked when a STUN response was received successfully.
	 * 
	 */
	void onReceive();
}
