package com.valdafen.tm.cpe.core.manager;

/**
 * 设备镜像
 */
public interface ImageManager extends CpeManager {
}
