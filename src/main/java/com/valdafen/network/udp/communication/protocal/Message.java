/*
 * Converts UDP messages between text and objects: decode turns a string or UTF-8 bytes into a
 * Request or Response, and encode turns one back into UTF-8 bytes. On the wire, lines may be
 * joined by the marker string instead of CRLF. decode first turns markers back into line breaks,
 * hands the first line to a RequestHeaderLine or ResponseHeaderLine, and then reads name:value
 * headers until a blank line. The header line and a map of headers keyed by name are the state
 * shared by encode and the accessors, and encode needs a header line to be set.
 */
package com.valdafen.network.udp.communication.protocal;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Message：抽象类，负责解析消息首部
 * 
 */
public abstract class Message {
	public static final String TRANSACTIONIDHEADERNAME = "transactionID";

	public static final String UNAUTHORIZATION = "WWW-Authenticate";
	public static final String AUTHENTICATION = "Authorization";

	/**
	 * <p>MessageType：消息类型枚举 REQUEST：请求 、RESPONSE：响应。
	 * 
	 */
	public static enum MessageType {
		REQUEST, RESPONSE
	}

	/**
	 * Same marker string that UdpMessage uses; it stands for a line break between header lines.
	 */
	public static final String HEAD_CONNECTOR = " e10n10d ";

	protected HeaderLine headerLine;
	/**
	 * Keyed by header name, so a repeated name keeps only its last value.
	 */
	protected Map<String, Header> headers = new HashMap<String, Header>();

	protected MessageType messageType;

	/**
	 * 
	 * <p>decode：解析方法  将udp消息解析为Message实例                                     
	 * @param text 消息内容     clazz消息类型，                                      
	 * @return Message                                                	 
	 */
	public static final Message decode(String text,
			Class<? extends Message> clazz) throws MessageFormatException {
			if(text == null || text.length() == 0) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST
						.ordinal());
			}
			// replaceAll reads the marker as a regular expression, which matches literally here.
			// split drops trailing empty strings, so text made only of CRLFs gives an empty array.
			String[] lines = text.replaceAll(HEAD_CONNECTOR, Constants.CRLF).split(Constants.CRLF);
			
			if(lines == null || lines.length == 0) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST
						.ordinal());
			}
			String line = lines[0];
			// Splitting an empty line gives one empty element; only a line of spaces gives none.
			String[] elements = line.split(Constants.SP);
			if(elements == null || elements.length == 0) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
			}
			HeaderLine headerLine = null;
			Message message = null;
			// Only exactly Request.class selects request parsing; any other class, including null,
			// builds a Response.
			if(clazz == Request.class) {
				headerLine = new RequestHeaderLine();
				message = new Request();
			} else {
				headerLine = new ResponseHeaderLine();
				message = new Response();
			}
			try {
				// The CRLF is added back because both header-line decoders reject a line that does
				// not end in it. Their HeaderException becomes a line-format error.
				headerLine.decode(line + Constants.CRLF);
			} catch (HeaderException ex) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
			} 
			
			for(int i=1; i<lines.length; i++) {
				line = lines[i];
				// A blank line ends the headers, and any lines after it are ignored.
				if (line == null || line.trim().length() == 0) {
					break;
				}
			
				// Splits at the first colon only, so a:b:c gives name a and value b:c. Names and
				// values are not trimmed, so a: 1 gives a value with a leading space.
				String[] result = line.split(":", 2);
				if (result == null || result.length != 2) {
					throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_HEADER_FORMAT_ERROR
							.ordinal());
				}
				String name = result[0];
				String value = result[1];
				message.addHeader(new Header(name,value));
			}
			// The header line is attached last, after all headers have parsed without error.
			message.setHeaderLine(headerLine);
		return message;
	}
	
	public static final Message decode(byte[] bytes,
			Class<? extends Message> clazz) throws MessageFormatException {
		// Decodes the bytes as UTF-8, then follows the same steps as the String version.
		String text = new String(bytes,Charset.forName(Constants.CHARSET_UTF_8));
			if(text == null || text.length() == 0) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST
						.ordinal());
			}
			
			String[] lines = text.replaceAll(HEAD_CONNECTOR, Constants.CRLF).split(Constants.CRLF);
			
			
			if(lines == null || lines.length == 0) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST
						.ordinal());
			}
			String line = lines[0];
			String[] elements = line.split(Constants.SP);
			if(elements == null || elements.length == 0) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
			}
			HeaderLine headerLine = null;
			Message message = null;
			if(clazz == Request.class) {
				headerLine = new RequestHeaderLine();
				message = new Request();
			} else {
				headerLine = new ResponseHeaderLine();
				message = new Response();
			}
			try {
				headerLine.decode(line + Constants.CRLF);
			} catch (HeaderException ex) {
				throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
			} 
			
			for(int i=1; i<lines.length; i++) {
				line = lines[i];
				if (line == null || line.trim().length() == 0) {
					break;
				}
			
				String[] result = line.split(":", 2);
				if (result == null || result.length != 2) {
					throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_HEADER_FORMAT_ERROR
							.ordinal());
				}
				String name = result[0];
				String value = result[1];
				message.addHeader(new Header(name,value));
			}
			message.setHeaderLine(headerLine);
		return message;
	}
	/**
	 * 
	 * <p>addHeader：添加消息头部	 
	 * @param header                     
	 */
	public void addHeader(Header header) {
		// Replaces any existing header with the same name.
		headers.put(header.getName(), header);
	}

	/**
	 * 
	 * <p>encode：编码方法，将Message转换为字节数组,次方法与decode相反。            
	 * @param returnLine 是否段落                               
	 * @return byte[]                                                	 
	 */
	public final byte[] encode(boolean returnLine)
			throws MessageFormatException {
		StringBuffer sb = new StringBuffer();
		// Requires a header line, set either by decode or by setHeaderLine.
		sb.append(headerLine.encode());
		
		for (String key : headers.keySet()) {
			Header header = headers.get(key);
			sb.append(key).append(":")
					.append(header.getValue()).append(Constants.CRLF);
		}
		String content = sb.toString();
		// Without returnLine, every CRLF becomes the marker and one CRLF is appended. Header line
		// GET /cpe UDP/1.0 with header a=1 gives GET /cpe UDP/1.0 e10n10d a:1 e10n10d CRLF, which
		// decode splits back into the same line and header.
		if(!returnLine) {
			content = content.replaceAll(Constants.CRLF, HEAD_CONNECTOR);
		}
		content = content + Constants.CRLF;
		return content.getBytes(Charset.forName(Constants.CHARSET_UTF_8));
	}

	/**
	 * 
	 * <p>getHeader：获取消息头部   
	 * @param name 头部key
	 * @return Header
	 */
	public Header getHeader(String name) {
		return headers.get(name);
	}

	/**
	 * 
	 * <p>getHeaderLine：获取消息首行
	 * @return HeaderLine
	 */
	public HeaderLine getHeaderLine() {
		return headerLine;
	}

	/**
	 * 
	 * <p>getMessageLen：获取消息长度
	 * @return int
	 */
	public int getMessageLen() {
		StringBuffer sb = new StringBuffer();
		for (String key : headers.keySet()) {
			Header header = headers.get(key);
			sb.append(key).append("=").append(header.getValue())
					.append(Constants.CRLF);
		}
		sb.append(Constants.CRLF);
		// Counts the UTF-8 bytes of the headers written as key=value lines plus a closing CRLF,
		// without the first line; one header a=1 gives 7.
		return sb.toString().getBytes(Charset.forName(Constants.CHARSET_UTF_8)).length;
	}
	/**
	 * 
	 * <p>getMessageType：获取消息类型     
	 * @return MessageType
	 */
	public MessageType getMessageType() {
		// Set by the Request and Response constructors.
		return messageType;
	}
    /**
     * 
     * <p>setHeaderLine：设置消息首行
     * @param headerLine
     */
	public void setHeaderLine(HeaderLine headerLine) {
		this.headerLine = headerLine;
	}

	

}
