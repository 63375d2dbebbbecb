/*
 * Checks the text format of UDP connection-request messages: a request line, then headers each
 * preceded by the separator "e10n10d", all on one line that ends in CRLF. Request and Response
 * share Message.decode, which takes a String or bytes and the class to build, and Response.encode
 * produces bytes that decode reads back. Responses come from DigestAuthenticator.genResponse with
 * a status constant and a first header array, and the tests add the transaction ID afterwards.
 * Parse failures surface as MessageFormatException, identified here by the message that its
 * ErrorCode ordinal yields.
 */
package com.valdafen.network.udp.communication.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valdafen.network.udp.communication.message.UdpResponse;
import com.valdafen.network.udp.communication.protocal.MessageFormatException.ErrorCode;
import com.valdafen.tm.cpe.web.udp.server.auth.DigestAuthenticator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UDP connection request and its answer, as DigestAuthHandler decodes and encodes them. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void requestOnOneLineIsDecodedWithItsHeaders() throws Exception {
		// The Authorization value holds spaces, an equals sign and quotes, so the parser must keep
		// everything after the first colon up to the next separator or the line end.
		String text = "GET /cpe UDP/1.0 e10n10d transactionID:42 e10n10d Authorization:Digest username=\"cpe\"\r\n";
		// MINA hands over its whole read buffer, zeros after the datagram
		Request request = (Request) Message.decode(Arrays.copyOf(text.getBytes("UTF-8"), 2048), Request.class);
		assertEquals("42", request.getHeader(Message.TRANSACTIONIDHEADERNAME).getValue());
		assertEquals("Digest username=\"cpe\"", request.getHeader(Message.AUTHENTICATION).getValue());
		// The request line is split into elements, and URI selects the second one, "/cpe".
		assertEquals("/cpe", request.getHeaderLine().getElement(RequestHeaderLine.URI));
	}

	@Test
	public void responseIsEncodedOnOneLineAndDecodedBack() throws Exception {
		Response response = new DigestAuthenticator().genResponse(ResponseHeaderLine.UNAUTHORIZED_401,
				new Header[] { new Header(Message.UNAUTHORIZATION, "Digest realm=\"r\", nonce=\"n\"") });
		response.addHeader(new Header(Message.TRANSACTIONIDHEADERNAME, "42"));
		String sent = new String(response.encode(false), "UTF-8");
		// The only CRLF is the final one: a message of length n has it at index n - 2, so no
		// header was put on a line of its own.
		assertEquals(sent.length() - 2, sent.indexOf("\r\n"));

		Message back = Message.decode(sent, Response.class);
		assertEquals("401", back.getHeaderLine().getElement(ResponseHeaderLine.STATUS_CODE));
		assertEquals("42", back.getHeader(Message.TRANSACTIONIDHEADERNAME).getValue());
		assertEquals("Digest realm=\"r\", nonce=\"n\"", back.getHeader(Message.UNAUTHORIZATION).getValue());
	}

	@Test
	public void headerValuesKeepTheirColons() throws Exception {
		String text = "GET /cpe UDP/1.0 e10n10d transactionID:42 e10n10d address:10.0.0.1:9998\r\n";
		// The value holds two more colons, so a header splits at its first colon only; both the
		// String and the byte path of decode are checked.
		assertEquals("10.0.0.1:9998", Message.decode(text, Request.class).getHeader("address").getValue());
		assertEquals("10.0.0.1:9998", Message.decode(text.getBytes("UTF-8"), Request.class).getHeader("address").getValue());

		UdpResponse response = new UdpResponse();
		// UdpResponse parses the same layout through its own init, including a trailing separator
		// just before the CRLF.
		response.init("UDP/1.0 200 OK e10n10d address:10.0.0.1:9998 e10n10d \r\n");
		assertEquals("10.0.0.1:9998", response.getHeaderMap().get("address"));
	}

	@Test
	public void internalServerErrorIsDecodedBack() throws Exception {
		// An empty header array is accepted, and the reason phrase must come back with its spaces
		// intact.
		Response response = new DigestAuthenticator().genResponse(ResponseHeaderLine.INTERNAL_SERVER_ERROR_500, new Header[0]);
		response.addHeader(new Header(Message.TRANSACTIONIDHEADERNAME, "42"));
		Message back = Message.decode(response.encode(false), Response.class);
		assertEquals("500", back.getHeaderLine().getElement(ResponseHeaderLine.STATUS_CODE));
		assertEquals("Internal server error", back.getHeaderLine().getElement(ResponseHeaderLine.REASON_PHRASE));
	}

	@Test
	public void eachMessageKeepsItsOwnType() throws Exception {
		Request request = new Request();
		Response response = new Response();
		assertEquals(Message.MessageType.REQUEST, request.getMessageType());
		assertEquals(Message.MessageType.RESPONSE, response.getMessageType());
	}

	@Test
	public void malformedRequestsAreRejected() throws Exception {
		// Empty input is rejected with its own code, before any line is parsed.
		assertRejected("", ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST);
		// A request line with two of its three elements fails as a line error.
		assertRejected("GET /cpe\r\n", ErrorCode.MESSAGE_LINE_FORMAT_ERROR);
		// A header without a colon fails as a header error.
		assertRejected("GET /cpe UDP/1.0 e10n10d transactionID\r\n", ErrorCode.MESSAGE_HEADER_FORMAT_ERROR);
	}

	private static void assertRejected(String text, ErrorCode code) throws Exception {
		try {
			Message.decode(text.getBytes("UTF-8"), Request.class);
			fail(text);
		} catch (MessageFormatException e) {
			// MessageFormatException is built from an int, so the expected code is compared
			// through the message that it produces rather than through a field.
			assertEquals(new MessageFormatException(code.ordinal()).getMessage(), e.getMessage());
		}
	}
}
