package com.valdafen.tm.cpe.monitor.activity;

/**
 * 锁屏命令: commandValue "1" locks the screen, "0" unlocks it; the message and the advert URL go to
 * the lock screen.
 */
public class Command {

	private String commandValue;
	private String notyfyMessage;
	private String adUrl;

	public String getCommandValue() {
		return commandValue;
	}

	public void setCommandValue(String commandValue) {
		this.commandValue = commandValue;
	}

	public String getNotyfyMessage() {
		return notyfyMessage;
	}

	public void setNotyfyMessage(String notyfyMessage) {
		this.notyfyMessage = notyfyMessage;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
