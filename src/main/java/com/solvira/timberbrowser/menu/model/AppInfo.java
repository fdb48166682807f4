/*
 * Plain mutable holder for several strings plus an error flag. It is filled either through the
 * all-argument constructor or through setters. AppPreferences stores five of these strings and
 * rebuilds an instance from them.
 */
package com.solvira.timberbrowser.menu.model;

public class AppInfo {
	private boolean error;
	private String s_version;
	private String idx;
	private String regdate;
	private String c_version;
	
	private String eid;
	
	/**
	 * AppPreferences neither writes nor reads this field, so it does not survive a save and
	 * restore round trip.
	 */
	private String c_version_pre;
	
	/**
	 * Leaves every string null and error false; AppPreferences.restore starts from this and then
	 * sets five strings.
	 */
	public AppInfo(){
		
	}
	
	public AppInfo(boolean error, String s_version, String idx, String regdate,
			String c_version, String eid, String c_version_pre) {
		this.error = error;
		this.s_version = s_version;
		this.idx = idx;
		this.regdate = regdate;
		this.c_version = c_version;
		this.eid = eid;
		this.c_version_pre = c_version_pre;
	}
	
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public String getS_version() {
		return s_version;
	}
	public void setS_version(String s_version) {
		this.s_version = s_version;
	}
	public String getIdx() {
		return idx;
	}
	public void setIdx(String idx) {
		this.idx = idx;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public String getC_version() {
		return c_version;
	}
	public void setC_version(String c_version) {
		this.c_version = c_version;
	}
	public String getC_version_pre() {
		return c_version_pre;
	}
	public void setC_version_pre(String c_version_pre) {
		this.c_version_pre = c_version_pre;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	
	
	 
	
}
