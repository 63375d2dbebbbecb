/*
 * Adds dialog click and dismiss callbacks to the package-operation result callbacks.
 */
package com.valdafen.tm.cpe.core.manager.listener;

public interface DialogOperatorListener extends OperatorListner {

	void onClick();

	void onDismiss();
}
