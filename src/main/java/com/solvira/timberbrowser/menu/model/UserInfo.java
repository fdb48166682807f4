/*
 * Mutable bean of five strings that UserSession writes to its preference file and rebuilds from
 * it; each field stays null until set.
 */
package com.solvira.timberbrowser.menu.model;

/**
 * 사용자 정보
 */
public class UserInfo {
	private String mid;
	private String id;
	private String password;
	private String dev;
	private String nick;
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getDev() {
		return dev;
	}
	public void setDev(String dev) {
		this.dev = dev;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	
}
