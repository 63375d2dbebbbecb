package com.valdafen.tm.cpe.core.manager;

/**
 * CPE管理
 */
public interface CpeManager {

}
