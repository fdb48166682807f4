/*
 * Public data holder for one site: its URL, name, flag string and integer type, all set by the
 * constructor.
 */
package com.solvira.timberbrowser.menu.setting;

public class Site {
	public String site_url;
	public String site_name;
	public String flag;
	public int type;

	public Site(String site_url, String site_name, String flag, int type) {
		this.site_url = site_url;
		this.site_name = site_name;
		this.flag = flag;
		this.type = type;
	}
}
