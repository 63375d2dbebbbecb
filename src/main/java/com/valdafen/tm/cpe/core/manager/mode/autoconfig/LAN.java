/*
 * Empty subclass of ModifiableObjectNode that adds no fields or behavior.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import com.valdafen.tm.cpe.autoconfig.ModifiableObjectNode;

public class LAN extends ModifiableObjectNode {

}
