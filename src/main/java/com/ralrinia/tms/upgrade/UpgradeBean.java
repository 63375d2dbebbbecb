/*
 * Mutable holder for what one upgrade run shares: the device number and code, the current package,
 * version and label, the new version name, the download path and the server URL. UpgradeTask fills
 * most fields in init and passes this same instance to the IUpgrade implementation.
 */
package com.ralrinia.tms.upgrade;

public class UpgradeBean {
  private String bbNO;
  // 包名
  private String pkgName;
  // 当前版本号
  private int currVersionCode;
  // 下载的新版本名称
  private String newVersionName;
  // 系统版本号
  private int sysVersion;

  private String deviceCode;

  /**
   * Default endpoint; nothing in UpgradeTask changes it.
   */
  private String serverUrl = "http://tvosapp.example/interface/clientService.jsp";

  private String upgradeUrl;

  /**
   * UpgradeTask compares this with 2 to close the progress dialog before installing; the default
   * is 0.
   */
  private int installTyle = 0;

  /**
   * Default path; UpgradeTask.init always replaces it, either with the caller's path or with
   * "/data/data/<package>".
   */
  private String downLoadPath = "/data/tmp";

  private String appName;


  public int getInstallTyle() {
    return installTyle;
  }

  public void setInstallTyle(int installTyle) {
    this.installTyle = installTyle;
  }

  public String getDownLoadPath() {
    return downLoadPath;
  }

  public void setDownLoadPath(String downLoadPath) {
    this.downLoadPath = downLoadPath;
  }

  public String getBbNO() {
    return bbNO;
  }

  public void setBbNO(String bbNO) {
    this.bbNO = bbNO;
  }

  public String getPkgName() {
    return pkgName;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  public int getCurrVersionCode() {
    return currVersionCode;
  }

  public void setCurrVersionCode(int currVersionCode) {
    this.currVersionCode = currVersionCode;
  }

  public int getSysVersion() {
    return sysVersion;
  }

  public void setSysVersion(int sysVersion) {
    this.sysVersion = sysVersion;
  }

  public String getDeviceCode() {
    return deviceCode;
  }

  public void setDeviceCode(String deviceCode) {
    this.deviceCode = deviceCode;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public void setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
  }

  public String getUpgradeUrl() {
    return upgradeUrl;
  }

  public void setUpgradeUrl(String upgradeUrl) {
    this.upgradeUrl = upgradeUrl;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getNewVersionName() {
    return newVersionName;
  }

  public void setNewVersionName(String newVersionName) {
    this.newVersionName = newVersionName;
  }

}
