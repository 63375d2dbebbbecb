/*
 * Immutable: the constructor sets both fields, and nothing else ever changes them.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * <p>Header：消息头部，一行 name:value。
 * 
 */
public class Header {
	private String name;
	private String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
