package com.zaldetor.core.license;

import java.util.Date;

/**
 * license 内容
 */
public class LicenseBean {
	private String appName;
	private String macAddress;
	private String version;
	private String copyright;
	/**
	 * The Date object itself is stored and returned, so a caller that changes it changes this
	 * bean.
	 */
	private Date expireDate;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}
}
