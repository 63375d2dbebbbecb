/*
 * Separators shared by the UDP request and response text formats; header lines are joined by a
 * marker string instead of line breaks.
 */
package com.valdafen.network.udp.communication.message;

public abstract class UdpMessage {

    protected static final String UDP_NEWLINE       = " e10n10d ";
    protected static final String UDP_SEGMENTATION = " ";
	protected static final String UDP_END           = "\r\n";
	protected static final String UDP_VALUE_SEGMENTATION = ":";

}
