/*
 * A mutable holder for the result of one NAT check, filled in through setters and read through
 * getters. No field is checked or derived from another here.
 */
package com.valdafen.tm.cpe.web.stun.client;

/**
 * One NAT check: the local host and port the binding request leaves from, the public host and
 * port that the STUN server saw (MAPPED-ADDRESS), whether they differ (behind a NAT), and whether
 * the check failed.
 */
public class StunDetectInfo {

	private String sourceHost;

	/**
	 * Stays 0 until a caller sets it.
	 */
	private int sourcePort;

	private String publicHost;

	/**
	 * Stays 0 until the detection stores the mapped port.
	 */
	private int publicPort;

	/**
	 * Not computed here; whoever runs the check compares source and public address and stores the
	 * outcome.
	 */
	private boolean behindNat;

	/**
	 * Defaults to false, so a holder that was never filled in reads as a check without error.
	 */
	private boolean error;

	public String getSourceHost() {
		return sourceHost;
	}

	public void setSourceHost(String sourceHost) {
		this.sourceHost = sourceHost;
	}

	public int getSourcePort() {
		return sourcePort;
	}

	public void setSourcePort(int sourcePort) {
		this.sourcePort = sourcePort;
	}

	public String getPublicHost() {
		return publicHost;
	}

	public void setPublicHost(String publicHost) {
		this.publicHost = publicHost;
	}

	public int getPublicPort() {
		return publicPort;
	}

	public void setPublicPort(int publicPort) {
		this.publicPort = publicPort;
	}

	public boolean isBehindNat() {
		return behindNat;
	}

	public void setBehindNat(boolean behindNat) {
		this.behindNat = behindNat;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
