package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import java.util.Map;

/**
 * A node that holds a map of parameters keyed by full path, plus lower and upper bounds on its
 * entries.
 */
public abstract class ObjectNode extends Node {

    /**
     * <p>节点参数
     */
    protected abstract Map<String, ParameterNode> getParameterNode();

    /**
     * 获取 minEntries
     *
     * @return minEntries
     */
    public abstract int getMinEntries();

    /**
     * 获取 maxEntries
     *
     * @return maxEntries
     */
    public abstract int getMaxEntries();

}
