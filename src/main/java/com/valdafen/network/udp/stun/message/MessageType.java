/*
 * Classifies a packet header as STUN from its first byte alone, accepting 0x00 or 0x01.
 */
package com.valdafen.network.udp.stun.message;

/**
 * STUN消息类型
 * 消息分类
 * STUN报文包括请求(0x0000)、成功响应(0x0001)、失败响应(0x0002)和指示(0x0004)如下图所示。请求和响应之间采用客户端-服务器的同步通信模式，指示则采用通知模式，多次交换报文以完成任务。 
 * 注:一些STUN扩展引入了新的类型，具体参见通用STUN参数(general STUN parameter)
 */
public class MessageType {
	
	public static boolean isStunMessage(final byte[] header) {
		// An empty array yields false; a null array throws NullPointerException here.
		if (header.length < 1) {
			return false;
		}
		
		if ((header[0] == 0x00) || (header[0] == 0x01)) {
			return true;
		}
		
		return false;
	}

}
