/*
 * Holds one app listing's data, served through the App getters and written out by toJson, which
 * toString reuses. The constructor sets every field, and setters let a caller change most of them
 * later; package and link can only be set there.
 */
package com.lornevio.lib.appslisting;

import org.json.JSONObject;

class SimpleApp implements App{
	private String iconUrl;
	private String name;
	private String description;
	private String category;
	/**
	 * Besides getPackage, the package also feeds the link that getLink builds when no link was
	 * given.
	 */
	private String pckge;
	private String link;
	private float rating;
	private int ratingCount;
	private boolean isReady;
	
	SimpleApp(String iconUrl, String name, String description, String category, String pckge, String link, float rating, int ratingCount, boolean isReady) {
		this.iconUrl = iconUrl;
		this.name = name;
		this.description = description;
		this.category = category;
		this.pckge = pckge;
		this.link = link;
		this.rating = rating;
		this.ratingCount = ratingCount;
		this.isReady = isReady;
	}

	@Override
	public boolean isReady() {
		return isReady;
	}

	@Override
	public String getIconURL() {
		return iconUrl;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public String getPackage() {
		return pckge;
	}
	
	@Override
	public String getLink() {
		return link == null ? "market://details?id="+pckge : link;
	}

	@Override
	public float getRating() {
		return rating;
	}

	@Override
	public int getRatingCount() {
		return ratingCount;
	}

	/**
	 * Null strings, zero rating or count, and false isReady are all omitted. Only description is
	 * quoted and escaped as a JSON string; the other strings are written as they are.
	 */
	@Override
	public CharSequence toJson() {
		// 50 is only the starting capacity; the builder grows as fields are appended.
		StringBuilder stringBuilder = new StringBuilder(50);
		stringBuilder.append('{');
		if (iconUrl != null) {
			stringBuilder.append("\"iconUrl\":\"").append(iconUrl).append("\",");
		}
		if (name != null) {
			stringBuilder.append("\"name\":\"").append(name).append("\",");
		}
		if (description != null) {
			stringBuilder.append("\"description\":").append(JSONObject.quote(description)).append(",");
		}
		if (category != null) {
			stringBuilder.append("\"category\":\"").append(category).append("\",");
		}
		if (pckge != null) {
			stringBuilder.append("\"package\":\"").append(pckge).append("\",");
		}
		if (link != null) {
			stringBuilder.append("\"link\":\"").append(link).append("\",");
		}
		// Since 0 is the omission marker here, a real rating or count of zero leaves no key in the
		// output.
		if (rating != 0) {
			stringBuilder.append("\"rating\":").append(rating).append(",");
		}
		if (ratingCount != 0) {
			stringBuilder.append("\"ratingCount\":").append(ratingCount).append(",");
		}
		if (isReady) {
			stringBuilder.append("\"isReady\":").append(true).append(",");
		}
		// A length of 1 means only '{' was written because every field was omitted, so nothing is
		// deleted and the result is "{}".
		if (stringBuilder.length() > 1) {
			stringBuilder.deleteCharAt(stringBuilder.length()-1);//to remove the trailing ","
		}
		stringBuilder.append('}');
		// The builder itself is returned, so each call makes a new one and changes to it do not
		// touch this app.
		return stringBuilder;
	}

	public void setIconURL(String url) {
		this.iconUrl = url;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setCategory(String cat) {
		this.category = cat;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public void setRatingCount(int count) {
		this.ratingCount = count;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setIsReady(boolean isReady) {
		this.isReady = isReady;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}
}
