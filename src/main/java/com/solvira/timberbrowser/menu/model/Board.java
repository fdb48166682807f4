/*
 * Mutable record of a number and three strings; all four must be given at construction, since no
 * empty constructor exists.
 */
package com.solvira.timberbrowser.menu.model;

public class Board {
	
	private int num;
	private String subject;
	private String regdate;
	private String content;
	
	
	/**
	 * Stores the arguments as given, with no null or range checks; the setters can replace each
	 * one later.
	 */
	public Board(int num, String subject, String regdate,
 String content) {
		super();
		this.num = num;
		this.subject = subject;
		this.regdate = regdate;
		this.content = content;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
