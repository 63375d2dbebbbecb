/*
 * Builds a request line followed by header pairs taken from a map, joined into a single line of
 * text.
 */
package com.valdafen.network.udp.communication.message;

import java.util.HashMap;
import java.util.Map;

public class UdpRequest extends UdpMessage {

    private static final String UDP_VER    = "UDP/1.0";
    private static final String UDP_URI    = "/cpe";
    private static final String UDP_METHOD = "get";

    private Map<String, String> mHeaderMap;

    public UdpRequest(){
        mHeaderMap = new HashMap<String, String>();
    }

    /**
     * Returns the live map, so callers add headers through it before calling toRequestString.
     */
    public Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }
    
    public String toRequestString() {
        String result = "";

        result += UDP_METHOD;
        result += UDP_SEGMENTATION;

        result += UDP_URI;
        result += UDP_SEGMENTATION;

        result += UDP_VER;

        // HashMap order is unspecified, so headers may appear in any order. One header a=1 yields
        // get /cpe UDP/1.0 e10n10d a:1 followed by CRLF.
        for (String key : mHeaderMap.keySet()) {
            result += UDP_NEWLINE;
            result += key;
            result += UDP_VALUE_SEGMENTATION;
            result += mHeaderMap.get(key);

        }
        result += UDP_END;
        return result;
    }

}
