package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

/**
 * A leaf node: its value as text, its Syntax, a hidden flag and notification settings.
 */
public abstract class ParameterNode extends Node {

    /**
     * <p>模版，语法规范正则表达式
     *
     * @return
     */
    abstract public Syntax getSyntax();

    /**
     * 获取值
     *
     * @return value
     */
    abstract public String getValue();

    /**
     * <p>参数是否隐藏
     */
    abstract public boolean isHidden();

    /**
     * 获取值
     *
     * @return ActiveNotify
     */
    abstract public int getActiveNotify();

    /**
     * <p>是否强制根新
     *
     * @return boolean
     */
    abstract public boolean isForcedInform();

    /**
     * Returns the parent as a String rather than as a node.
     */
    abstract public String getParent();

}
