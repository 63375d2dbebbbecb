/*
 * Parses and rebuilds a response first line of version, numeric status and reason phrase, and
 * keeps them in the elements map. A static table gives reason phrases for the three status codes
 * in the StatusCode enum; setStatusCode uses it when a code is set directly.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>ResponseHeaderLine：响应文头类，负责解析响应消息首行。
 * 
 */
public class ResponseHeaderLine extends HeaderLine {
	public static final String VERSION = "version";
	public static final String STATUS_CODE = "statusCode";
	public static final String REASON_PHRASE = "reasonPhrase";

	/**
	 * Taken from the enum so these ints, 200, 401 and 500, match its values.
	 */
	public static final int OK_200 = StatusCode.OK_200.getValue();
	public static final int UNAUTHORIZED_401 = StatusCode.UNAUTHORIZED_401
			.getValue();
	public static final int INTERNAL_SERVER_ERROR_500 = StatusCode.INTERNAL_SERVER_ERROR_500
			.getValue();

	/**
	 * Reason phrase for each status code, used only by setStatusCode.
	 */
	private static Map<Integer, String> statusCodes = new HashMap<Integer, String>();
	static {
		statusCodes.put(OK_200, "OK");
		statusCodes.put(UNAUTHORIZED_401, "Unauthorized");
		statusCodes.put(INTERNAL_SERVER_ERROR_500, "Internal server error");
	}
	private int statusCode;
	private String reasonPhrase;
	private static final String VERSION_1_0 = "UDP/1.0";

	/**
	 * <p>StatusCode:状态码枚举
	 * 
	 */
	public static enum StatusCode {
		/**
		 * OK_200(200)：STUN成功
		 */
		OK_200(200), /**
		 * UNAUTHORIZED_401(401)：需要验证	
		 */ UNAUTHORIZED_401(401), /** 
		 * INTERNAL_SERVER_ERROR_500(500)：服务器错误触发异常       
		 */
		INTERNAL_SERVER_ERROR_500(500);

		private int value;

		private StatusCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	@Override
	public void decode(String line) throws HeaderException {
		/* UDP/1.0 200 OK */
		if (!line.endsWith(Constants.CRLF)) {
			throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
		}
		line = line.substring(0, line.length() - Constants.CRLF.length());
		// The limit of 3 keeps spaces inside the reason phrase: UDP/1.0 401 Need auth gives 401
		// and Need auth, while UDP/1.0 200 has two parts and fails. The version word is not
		// checked.
		String[] parts = line.split(Constants.SP, UDP_RESPONSE_HEADERLINE_LENGTH);
		if (parts == null || parts.length != UDP_RESPONSE_HEADERLINE_LENGTH) {
			throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
		}
		// A non-numeric status raises NumberFormatException from parseInt, not HeaderException.
		this.statusCode = Integer.parseInt(parts[1]);
		this.reasonPhrase = parts[2];

		// The version is stored as the fixed UDP/1.0, not the received word.
		elements.put(VERSION, VERSION_1_0);
		elements.put(STATUS_CODE, Integer.toString(statusCode));
		elements.put(REASON_PHRASE, reasonPhrase);
		
	}

	/**
	 * Built from the stored fields; the version is always UDP/1.0.
	 */
	@Override
	public String encode() {
		/* UDP/1.0 200 OK */
		return VERSION_1_0 + " " + statusCode + " " + reasonPhrase + Constants.CRLF;
	}

	/**
	 * 
	 * <p>getReasonPhrase：获取响应文本。
	 * @return String
	 */
	public String getReasonPhrase() {
		return reasonPhrase;
	}
	/**
	 * 
	 * <p>getStatusCode：获取状态码。
	 * @return int
	 */
	public int getStatusCode() {
		return statusCode;
	}
	/**
	 * 
	 * <p>getVersion：获取udp版本。
	 * @return String
	 */
	public String getVersion() {
		return VERSION_1_0;
	}

	/**
	 * 
	 * <p>setStatusCode：设置状态码                       
	 * @param statusCode                                 
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		// Replaces the reason phrase with the one from the table; a code not in it, e.g. 404,
		// gives a null phrase.
		this.reasonPhrase = statusCodes.get(statusCode);

		elements.put(STATUS_CODE, Integer.toString(statusCode));
		elements.put(REASON_PHRASE, reasonPhrase);
	}
	/**
	 * A compile-time constant, so decode above can already use it even though it is declared last.
	 */
	private static final int UDP_RESPONSE_HEADERLINE_LENGTH = 3;

}
