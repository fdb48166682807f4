/*
 * Pairs a WebSettings object with an incognito flag; the constructor overrides the field's false
 * default.
 */
package com.solvira.timberbrowser.menu.model;

import android.webkit.WebSettings;

public class WebSettingsWithSecret {
	public WebSettings webSettings;
	public boolean isIncognito = false;
	
	public WebSettingsWithSecret(WebSettings webSettings, boolean isIncognito) {
		this.webSettings = webSettings;
		this.isIncognito = isIncognito;
	}
}
