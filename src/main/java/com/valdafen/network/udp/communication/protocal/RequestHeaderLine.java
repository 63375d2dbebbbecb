/*
 * Parses and rebuilds a request first line made of method, uri and version separated by single
 * spaces. Only the uri is taken from the input; method and version are stored as the fixed GET and
 * UDP/1.0.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * <p>RequestHeaderLine：请求文头类，负责解析请求消息首行。
 * 
 */
public class RequestHeaderLine extends HeaderLine {
	public static final String METHOD = "method";
	public static final String URI = "uri";
	public static final String VERSION = "version";
	private static final String METHOD_GET = "GET";
	private static final String VERSION_1_0 = "UDP/1.0";

	private String uri;

	@Override
	public void decode(String line) throws HeaderException {
		/* GET /cpe UDP/1.0 */
		if (!line.endsWith(Constants.CRLF)) {
			throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
		}

		// Removes the CRLF that Message.decode appended.
		line = line.substring(0, line.length() - Constants.CRLF.length());
		String[] parts = line.split(Constants.SP);
		// Exactly three space-separated words are required, and a double space makes an empty word
		// that fails. The first and third words are not checked, so get /cpe UDP/1.0 from
		// UdpRequest is accepted with the method stored as GET.
		if (parts == null || parts.length != UDP_HEADLINE_LENGTH) {
			throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
		}
		uri = parts[1];

		elements.put(METHOD, METHOD_GET);
		elements.put(VERSION, VERSION_1_0);
		elements.put(URI, uri);
	}

	/**
	 * Gives null in place of the uri if neither decode nor setUri has run.
	 */
	@Override
	public String encode() {
		/* GET /cpe UDP/1.0 */
		return METHOD_GET + " " + uri + " " + VERSION_1_0 + Constants.CRLF;
	}

	/**
	 * 
	 * <p>getMethod：获取请求方法	
	 * @return String
	 */
	public String getMethod() {
		return METHOD_GET;
	}

	/**
	 * 
	 * <p>getUri：获取uri
	 * @return String
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * 
	 * <p>getVersion：获取udp版本
	 * @return String
	 */
	public String getVersion() {
		return VERSION_1_0;
	}

	/**
	 * 
	 * <p>setUri：设置uri
	 * @param uri
	 */
	public void setUri(String uri) {
		// Does not update the elements map, so getElement(URI) keeps the decoded value.
		this.uri = uri;
	}
	
	private static final int UDP_HEADLINE_LENGTH = 3;

}
