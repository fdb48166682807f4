/*
 * Holds one list entry's id, title, url and sd value in public fields that the constructor sets.
 */
package com.solvira.timberbrowser.data;

public class ListData {
	public int id;
	public String title;
	public String url;
	public int sd;

	public ListData(int id, String title, String url, int sd) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.sd = sd;
	}
}
