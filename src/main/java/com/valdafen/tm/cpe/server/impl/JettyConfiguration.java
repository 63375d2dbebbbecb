/*
 * Declares an empty public class with no fields or methods.
 */
package com.valdafen.tm.cpe.server.impl;

public class JettyConfiguration {
}
