/*
 * The ID bytes are either drawn from SecureRandom or taken from the caller as given. Expiry is an
 * absolute wall-clock time compared with System.currentTimeMillis().
 */
package com.valdafen.network.udp.stun;

import java.security.SecureRandom;

/**
 * The ID that pairs a response with its request: 16 random bytes for a STUN request (RFC 3489),
 * or the bytes of a UDP connection request's transactionID header. It is expired once the time
 * set by setExpiredTime has passed.
 */
public class TransactionID {

	private static final int LENGTH = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	private final byte[] transactionID;

	/**
	 * Long.MAX_VALUE means an ID never expires until setExpiredTime is called.
	 */
	private long expiredTime = Long.MAX_VALUE;

	private TransactionID(byte[] transactionID) {
		this.transactionID = transactionID;
	}

	public static TransactionID createTransactionID() {
		byte[] id = new byte[LENGTH];
		RANDOM.nextBytes(id);
		return new TransactionID(id);
	}

	public static TransactionID createTransactionID(byte[] transactionID) {
		return new TransactionID(transactionID);
	}

	/**
	 * Returns the internal array itself, so a caller that changes it changes the ID.
	 */
	public byte[] getTransactionID() {
		return transactionID;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	/**
	 * For example, after setExpiredTime(now + 5000), isExpired turns true once more than 5000 ms
	 * have passed.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() > expiredTime;
	}
}
