/*
 * Builds STUN binding requests the way the client code does and decodes what comes back.
 * bindingRequest creates a request, gives it a fresh transaction ID, encodes it and then appends
 * MESSAGE-INTEGRITY computed over that encoding, so the attribute is last and covers only what
 * precedes it. One test sends such a request to a local StunServer over real sockets and reads the
 * mapped address from the reply. The others check the bytes that encoding yields and that decode
 * throws StunException on truncated or inconsistent input.
 */
package com.valdafen.network.udp.stun.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanmelia.signature.hmacsha1.HmacSha1Signature;
import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.AttributeFactory;
import com.valdafen.network.udp.stun.attribute.MappedAddressAttribute;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StunServer;

/** STUN binding requests as StunDetect and StunMaintain build them, and responses as they read them. */
@RunWith(RobolectricTestRunner.class)
public class StunMessageTest {

	/** As StunDetect: a new transaction ID, then MESSAGE-INTEGRITY over the encoding, padded to 64. */
	private static StunRequest bindingRequest(String password) throws Exception {
		StunRequest request = MessageFactory.createBindingRequest(false, false);
		request.setTransactionID(TransactionID.createTransactionID().getTransactionID());
		// encode() runs before addAttribute, so the HMAC covers the message without the integrity
		// attribute itself.
		request.addAttribute(AttributeFactory.createMessageIntegrityAttribute(hmac(request.encode(), password)));
		return request;
	}

	private static byte[] hmac(byte[] data, String password) throws Exception {
		// HMAC-SHA1 yields 20 bytes; copyOf pads them with zeros to 64, and the attribute keeps
		// only the first 20, as checked below.
		return Arrays.copyOf(HmacSha1Signature.calculateRFC2104HMAC2Byte(data, password), 64);
	}

	@Test
	public void bindingResponseCarriesTheSendersMappedAddress() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back.
		StunServer server = new StunServer(0).start();
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(0));
		try {
			// Five seconds bound the receive, so a lost reply fails the test instead of hanging
			// it.
			socket.setSoTimeout(5000);
			byte[] request = bindingRequest("stun").encode();
			socket.send(new DatagramPacket(request, request.length, new InetSocketAddress("127.0.0.1", server.getPort())));
			byte[] buffer = new byte[10240];
			socket.receive(new DatagramPacket(buffer, buffer.length));
			// the whole buffer, as StunDetect hands it over
			StunMessage response = StunMessage.decode(buffer, (char) 0, (char) buffer.length);
			// Attribute type 1 is MAPPED-ADDRESS, the address from which the server saw the
			// request arrive.
			MappedAddressAttribute mapped = (MappedAddressAttribute) response.getAttribute((char) 1);
			assertEquals("127.0.0.1", mapped.getAddress().getSocketAddress().getAddress().getHostAddress());
			// The mapped port must equal the client socket's local port, since both ends are on
			// loopback.
			assertEquals(socket.getLocalPort(), mapped.getPort());
		} finally {
			socket.close();
			server.stop();
		}
	}

	@Test
	public void messageIntegrityIsTheLastAttributeAndCoversTheMessageBeforeIt() throws Exception {
		StunRequest request = MessageFactory.createBindingRequest(false, false);
		byte[] before = request.encode();
		request.addAttribute(AttributeFactory.createMessageIntegrityAttribute(hmac(before, "secret")));
		byte[] sent = request.encode();
		// 24 is a 4-byte attribute header, type and length, plus the 20-byte HMAC.
		assertEquals(before.length + 24, sent.length);
		// Bytes 2 and 3 hold the big-endian message length without the 20-byte header, so it must
		// grow with the appended attribute.
		assertEquals(sent.length - 20, ((sent[2] & 0xff) << 8) | (sent[3] & 0xff));
		assertArrayEquals(new byte[] { 0, 8, 0, 20 }, Arrays.copyOfRange(sent, before.length, before.length + 4));
		assertArrayEquals(Arrays.copyOf(hmac(before, "secret"), 20), Arrays.copyOfRange(sent, before.length + 4, sent.length));

		// StunMaintain adds it again on each retransmission: it replaces the old one
		request.addAttribute(AttributeFactory.createMessageIntegrityAttribute(hmac(sent, "secret")));
		// A second MESSAGE-INTEGRITY leaves the length unchanged, so the old attribute was
		// replaced, not duplicated.
		assertEquals(sent.length, request.encode().length);

		try {
			// A value of any length other than 20 bytes must throw StunException.
			AttributeFactory.createMessageIntegrityAttribute(new byte[10]);
			fail("an HMAC-SHA1 has 20 bytes");
		} catch (StunException expected) {
		}
	}

	@Test
	public void malformedResponsesAreRejected() throws Exception {
		// A 20-byte header whose bytes 2 and 3 declare 12 bytes of attributes, the rest zeros.
		byte[] header = Arrays.copyOf(new byte[] { 1, 1, 0, 12 }, 20);
		// the header promises 12 bytes of attributes that are not there
		assertRejected(header);
		// a MAPPED-ADDRESS whose length runs past the message
		assertRejected(concat(header, new byte[] { 0, 1, 0, 9, 0, 1, 0, 80, 127, 0, 0, 1 }));
		// a MAPPED-ADDRESS of another family than IPv4
		assertRejected(concat(header, new byte[] { 0, 1, 0, 8, 0, 2, 0, 80, 127, 0, 0, 1 }));
		// Ten bytes are shorter than the 20-byte header itself.
		assertRejected(new byte[10]);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		// copyOf grows the array with zeros after a, and arraycopy then fills that tail with b.
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static void assertRejected(byte[] data) {
		try {
			StunMessage.decode(data, (char) 0, (char) data.length);
			fail(Arrays.toString(data));
		} catch (StunException expected) {
		}
	}
}
