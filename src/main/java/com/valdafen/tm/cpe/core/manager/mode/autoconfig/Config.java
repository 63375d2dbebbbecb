/*
 * Empty subclass of ModifiableObjectNode that adds only a fixed serialization version id.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import com.valdafen.tm.cpe.autoconfig.ModifiableObjectNode;

public class Config extends ModifiableObjectNode {

    private static final long serialVersionUID = -3366324039096232895L;

}
