/*
 * ModifiableParameterNode subclass whose type is derived from its syntax.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;

public class ParameterValueStruct extends ModifiableParameterNode {

    private String type;

    public ParameterValueStruct() {

    }

    /**
     * 获取 type
     *
     * @return type
     */
    public String getType() {
        // Recomputed on every call. The syntax must have run buildDataType first, otherwise its
        // toString fails.
        type = this.getSyntax().toString();
        return type;
    }

}
