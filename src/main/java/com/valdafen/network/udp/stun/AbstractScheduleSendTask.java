/*
 * The first send happens on the caller's thread. A new thread then retransmits, checking the
 * cancel flag after each wait. With waits of 100, 200, 400, 800 and then 1600 ms, the sends go out
 * at 0, 100, 300, 700, 1500, 3100, 4700, 6300 and 7900 ms. A StunException or an interrupt on the
 * retransmit thread ends the retransmissions silently.
 */
package com.valdafen.network.udp.stun;

import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.message.StunRequest;

/**
 * Sends a request and retransmits it as RFC 3489 9.3 schedules: after 100 ms, doubling up to
 * 1.6 s, nine sends in all, until setCancelled(true) (a response came).
 */
public abstract class AbstractScheduleSendTask {

	private static final long FIRST_WAIT = 100;

	private static final long MAX_WAIT = 1600;

	private static final int MAX_SENDS = 9;

	protected final StunRequest request;

	/**
	 * volatile, so a cancel set by the receiving thread is seen by the retransmit thread.
	 */
	private volatile boolean cancelled;

	public AbstractScheduleSendTask(StunRequest request) {
		this.request = request;
	}

	/** Sends the request once. */
	public abstract void sendMessage() throws StunException;

	/** Sends at once, then retransmits on a thread of its own. */
	public void sendRequest() throws StunException {
		// The first send runs on the caller's thread, so its StunException reaches the caller.
		sendMessage();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long wait = FIRST_WAIT;
				// i runs from 1 to 8, giving eight retransmissions after the first send.
				for (int i = 1; i < MAX_SENDS; i++) {
					try {
						Thread.sleep(wait);
						if (cancelled) {
							return;
						}
						sendMessage();
					} catch (InterruptedException e) {
						return;
					} catch (StunException e) {
						return;
					}
					// The wait doubles, 100 → 200 → 400 → 800 → 1600, and then stays capped at
					// 1600.
					wait = Math.min(wait * 2, MAX_WAIT);
				}
			}
		}).start();
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
