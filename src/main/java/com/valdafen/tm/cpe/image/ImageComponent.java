package com.valdafen.tm.cpe.image;

import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.ImageManager;

/**
 * 设备镜像: the component behind ImageManager, which CpeServer needs to start. The interface has no
 * operations yet, so the component only takes part in the server's lifecycle.
 */
public class ImageComponent extends CpeComonent implements ImageManager {

	@Override
	public void setContext(CpeContext context) {
	}
}
