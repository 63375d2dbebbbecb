/*
 * Holds the status value that BehaviorReport requires before it sends a session file.
 */
package com.ralrinia.tms.behavior.common;

public class StringCommon {
    /** The status of a usage session that has ended and waits to be reported. */
    public static final String statusComplete = "complete";
}
