package com.valdafen.tm.cpe.core.manager;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.List;
import java.util.Map;

/**
 * 模板树管理
 */
public interface AutoConfigManager extends CpeManager {

    /**
     * 更新叶节点数据
     * 
     * @param path
     * @param paraInfo
     * @return
     * @throws AutoconfigManagerException
     */
    public boolean update(String path, Map<String, String> paraInfo) throws AutoconfigManagerException;

    /**
     * 模板树新增子节点
     * 
     * @param pathname
     * @return
     * @throws AutoconfigManagerException
     */
    public int add(String pathname) throws AutoconfigManagerException;
    
    /**
     * Every method here throws the checked AutoconfigManagerException; branch on getErrorCode,
     * since getMessage returns null for codes with no registered text.
     */
    public List<Node> delete(String pathname) throws AutoconfigManagerException;

    /**
     * 根据path查询节点
     * @param path
     * @param isAll :true,查询子节点，false: 查询单个节点
     * @return
     * @throws AutoconfigManagerException
     */
    public List<Node> query(String path, boolean isAll)
            throws AutoconfigManagerException;

    public ParameterNode getParameterNode(String pathname)
            throws AutoconfigManagerException;

    public List<ParameterNode> queryForcedInformNodes()
            throws AutoconfigManagerException;

}
