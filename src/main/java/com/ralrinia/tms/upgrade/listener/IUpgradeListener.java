/*
 * Upgrade-check callbacks: one for when the server offers a newer version, and one for when it has
 * none.
 */
package com.ralrinia.tms.upgrade.listener;

public interface IUpgradeListener {
    public void newVersionFound();

    public void noNewversionOnserver();
}
