/*
 * Declares no members: it holds no constants and has no behavior.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

public class DataModelConstants {

}
