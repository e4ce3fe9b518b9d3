/*
 * Read-only view of one listed app, as parsed from JSON and written back by toJson.
 */
package com.lornevio.lib.appslisting;

interface App {

	boolean isReady();

	String getLink();	
	String getName();
	float getRating();
	int getRatingCount();
	String getIconURL();
	String getCategory();
	String getPackage();
	String getDescription();

	CharSequence toJson();



}
