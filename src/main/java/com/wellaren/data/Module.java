/*
 * A plain record that DataManager fills field by field. Url stays null when absent, and IsShowAd
 * defaults to false.
 */
package com.wellaren.data;

/**
 * One module of app.json. Type "Forum" modules have a Url, type "Web" modules a Web.
 */
public final class Module {
	public long Id;
	public String Guid;
	public String Name;
	public String Type;
	public String Url;
	public boolean IsShowAd;
	public Web Web;

	public String getGuid() {
		return Guid;
	}
}
