/*
 * Stand-in STUN server (not the operator's): a small working replacement for the STUN server that
 * the box checks its NAT against. On UDP 127.0.0.1 it answers each RFC 3489 Binding Request with a
 * Binding Response that carries the request's transaction ID and, in MAPPED-ADDRESS, the address
 * and port the request came from. It prints every answer.
 *
 *   java stubs/servers/stubs/StunServer.java PORT
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class StunServer {

    private final DatagramSocket socket;

    private final AtomicInteger answered = new AtomicInteger();

    public StunServer(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
    }

    public StunServer start() {
        new Thread(this::serve, "StunServer").start();
        return this;
    }

    public void stop() {
        socket.close();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** How many Binding Requests it has answered. */
    public int answered() {
        return answered.get();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                // a Binding Request: type 0x0001, 20-byte header
                if (in.getLength() < 20 || buf[0] != 0 || buf[1] != 1) {
                    continue;
                }
                InetSocketAddress from = (InetSocketAddress) in.getSocketAddress();
                ByteBuffer out = ByteBuffer.allocate(32);
                out.putShort((short) 0x0101).putShort((short) 12).put(buf, 4, 16);
                // This stub's Binding Response carries only MAPPED-ADDRESS, with family 1 (IPv4)
                // and a 4-byte address, filling the 32-byte buffer. An RFC 3489 server's Binding
                // Response also carries SOURCE-ADDRESS and CHANGED-ADDRESS, and this stub ignores
                // any CHANGE-REQUEST in the request.
                out.putShort((short) 0x0001).putShort((short) 8).put((byte) 0).put((byte) 1)
                        .putShort((short) from.getPort()).put(from.getAddress().getAddress());
                socket.send(new DatagramPacket(out.array(), 32, from));
                answered.incrementAndGet();
                System.out.println("StunServer mapped " + from);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new StunServer(Integer.parseInt(args[0])).start();
        System.out.println("StunServer on 127.0.0.1:" + args[0]);
    }
}
