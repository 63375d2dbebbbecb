/*
 * Declares no members, so it holds no error codes.
 */
package com.valdafen.tm.cpe.softwaremodule.upgrand;

public class ErrorCode {
}
