/*
 * Public-field holder pairing a package name with whether it is installed and its version name.
 */
package com.solvira.timberbrowser.menu.model;

public class PackageStateData {
	public String packageName;
	public boolean isInstalled;
	public String versionName;
	
	public PackageStateData(String packageName, boolean isInstalled, String versionName) {
		this.packageName = packageName;
		this.isInstalled = isInstalled;
		this.versionName = versionName;
	}
}
