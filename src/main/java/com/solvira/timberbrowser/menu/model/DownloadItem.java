/*
 * Builds a request for the platform DownloadManager that also keeps its source URL, file name, an
 * id and an incognito flag. The constructor derives a title from the URL. setFilename picks where
 * the file lands from BrowserSettings, and setIncognito decides whether the download shows in the
 * system downloads list.
 */
package com.solvira.timberbrowser.menu.model;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserSettings;

import java.io.File;

public class DownloadItem extends DownloadManager.Request {
	private long id;
	private String url;
	private String fileName;
	private Boolean incognito;

	public DownloadItem(String url) {
		super(Uri.parse(url));
		this.url = url;
		int pos = url.lastIndexOf("/");
		this.fileName = this.url.substring(pos+1);
		this.setTitle(this.fileName);
		this.setDescription(this.url);
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * The constructor sets no destination, so only this method decides where the file is written.
	 */
	public void setFilename(String filename) {
		this.fileName = filename;
		this.setTitle(this.fileName);
		Browser.Log("downloaditem", "downloaditem1");
		// A non-empty default download path sends the file to the public Downloads directory.
		// Otherwise the stored download path is the folder under the storage root, as the settings
		// show it.
		if (!TextUtils.isEmpty(BrowserSettings.getInstance().getDownloadPathDefault())) {
			Browser.Log("downloaditem", "downloaditem2");
			this.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.fileName);
		} else {
			Browser.Log("downloaditem", "downloaditem3=="+BrowserSettings.getInstance().getDownloadPath());
			this.setDestinationUri(Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(),
					BrowserSettings.getInstance().getDownloadPath()), this.fileName)));
		}
	}
	
	public void setIncognito(Boolean incognito) {
		this.incognito = incognito;
        // Auto-unboxing throws NullPointerException if null is passed.
        this.setVisibleInDownloadsUi(!incognito);
	}
	
	public Boolean isIncognito() {
		return this.incognito;
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public String getUrl() {
		return this.url;
	}
}
