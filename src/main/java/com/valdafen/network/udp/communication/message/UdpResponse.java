/*
 * Parses a response string whose parts are separated by the marker string into a version, a status
 * value and a header map.
 */
package com.valdafen.network.udp.communication.message;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class UdpResponse extends UdpMessage {

    private Map<String, String> mHeaderMap;
    private String              mUdpStatusValue = "";
    private String              mUdpVer = "";
    
    public UdpResponse(){
        mHeaderMap = new HashMap<String, String>();

    }

    public Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }

    public String getUdpStatusValue() {
        return mUdpStatusValue;
    }
    
    public String getUdpVer() {
        return mUdpVer;
    }

    public void init(String str) throws ParseException {
        // split takes a regular expression; the marker has no special characters, so it matches
        // literally.
        String[] part = str.split(UDP_NEWLINE);

        for (int i = 0; i < part.length; i++) {
            String tempStr = part[i];
            try {
                // A part equal to the end marker stops parsing. A CRLF joined to the last part
                // stays in it: UDP/1.0 200 OK e10n10d a:1 CRLF gives header a with value 1
                // followed by CRLF.
                if (!tempStr.equals(UDP_END)) {
                    // A part with a colon is a header, split at its first colon so values may
                    // contain colons. Any other part is taken as the status line, with word 0 as
                    // the version and word 1 as the status, so UDP/1.0 200 OK gives 200.
                    if (tempStr.indexOf(UDP_VALUE_SEGMENTATION) > -1) {
                        mHeaderMap.put(tempStr.split(UDP_VALUE_SEGMENTATION, 2)[0],
                                tempStr.split(UDP_VALUE_SEGMENTATION, 2)[1]);
                    } else {
                        mUdpStatusValue = tempStr.split(UDP_SEGMENTATION)[1];
                        mUdpVer = tempStr.split(UDP_SEGMENTATION)[0];
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                // Any failure, such as a status line with no space, becomes a ParseException with
                // error offset 1.
                throw new ParseException("'" + tempStr + "' is error", 1);
            }
        }
    }
}
