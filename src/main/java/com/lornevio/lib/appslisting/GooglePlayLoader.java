package com.lornevio.lib.appslisting;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class is used to retrieve app information from its Google Play page.
 * Only {@link SimpleApp} will be affected by this class. 
 */
class GooglePlayLoader {
	/** The URL to the Google Play page of an app's detail. */
	private static String GP_URL = "https://play.google.com/store/apps/details?id=%s&hl=%s";

	private int mIconWidth;
	private int mMaxDescriptionLenght;
	private Context mContext;
	private String mLocale;

	/**
	 * Reads the language and the size resources once; a later locale change is not picked up by
	 * this instance.
	 */
	public GooglePlayLoader(Context context) {
		mContext = context;
		
		Resources resources = mContext.getResources();
		mLocale = resources.getConfiguration().locale.getLanguage();
		mIconWidth = resources.getDimensionPixelSize(R.dimen.icon_size);
		mMaxDescriptionLenght = resources.getInteger(R.integer.max_description_lenght);
	}
	
	/**
	 * The method parse the Google Play page of an app and retrieve some specific information of the application.
	 * 
	 * @param app is a {@link App} (in this scenario {@link SimpleApp}) that the information will be loaded.
	 * @throws InvalidClassException if the {@link App} passed isn't a type {@link SimpleApp}.
	 */
	public void loadInformation(App app) throws InvalidClassException {
		if(!(app instanceof SimpleApp)) {
			throw new InvalidClassException("GooglePlayLoader can load information only of instances of SimpleApp.");
		}
		
		SimpleApp simpleApp = (SimpleApp) app;
		HttpURLConnection urlConnection = null;
		try {
			// Builds the page URL from the package name and language code, e.g.
			// id=com.example.app&hl=en.
			URL url = new URL(String.format(GP_URL, app.getPackage(), mLocale));
			boolean redirect;
			// Redirects are followed by hand: each 301 or 302 closes its connection and retries
			// with the Location header until a different status comes back.
			do {
				redirect = false;
				urlConnection = (HttpURLConnection) url.openConnection();
				int responseCode = urlConnection.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					url = new URL(urlConnection.getHeaderField("Location"));
					redirect = true;
					urlConnection.disconnect();
				}
			} while(redirect);

			InputStream inputStream = urlConnection.getInputStream();
			StringBufferedReader reader = new StringBufferedReader(new BufferedReader(new InputStreamReader(inputStream, "UTF-8")));
			try {
				// The markers are searched in this fixed order, and each field is looked up only
				// if the app does not already have it.
				reader.putBufferAfter("\"details-info\"");
				if(simpleApp.getIconURL() == null) {
					reader.putBufferAfter("cover-image");
					reader.putBufferAfter("src=\"");
					simpleApp.setIconURL(adaptIconURLToIconSize(reader.getSequenceUntil("\"")));
				}
				if(simpleApp.getName() == null) {
					reader.putBufferAfter("\"document-title\"");
					reader.putBufferAfter("<div>");
					simpleApp.setName(removeTags(reader.getSequenceUntil("</div>")).toString());
				}
				if(simpleApp.getCategory() == null) {
					reader.putBufferAfter("\"document-subtitle category\"");
					reader.putBufferAfter('>');
					simpleApp.setCategory(fixAmp(removeTags(reader.getSequenceUntil("</a>"))).toString());
				}
				if(simpleApp.getRating() == 0) {
					reader.putBufferAfter("\"current-rating\"");
					reader.putBufferAfter("width:");
					// Turns the star bar width percentage into stars out of five: "width: 80%"
					// gives 80 * 0.05 = 4.0.
					simpleApp.setRating(Float.parseFloat(reader.getSequenceUntil('%').toString().trim()) * 0.05F);
				}
				if(simpleApp.getRatingCount() == 0) {
					reader.putBufferAfter("\"stars-count\"");
					reader.putBufferAfter("</span>");
					// Drops both '.' and ',' grouping separators, so "1.234" and "1,234" both
					// parse to 1234.
					simpleApp.setRatingCount(Integer.parseInt(reader.getSequenceUntil(')').toString().trim().replace(".", "").replace(",", "")));
				}
				if(simpleApp.getDescription() == null) {
					reader.putBufferAfter("\"show-more-content text-body\"");
					reader.putBufferAfter('>');
					simpleApp.setDescription(extractDescription(reader.getSequenceUntil("</div"), mMaxDescriptionLenght));
				}

				// Reached only when every lookup above succeeded; any exception leaves the app not
				// ready, with whatever fields were already set.
				simpleApp.setIsReady(true);
			} finally {
				reader.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(urlConnection != null) urlConnection.disconnect();
		}
	}

	/**
	 * Turns paragraph and line breaks into newlines, then strips the remaining tags. A text longer
	 * than maxDescriptionLenght is cut at the last space that leaves room for "...", which is
	 * appended; without such a space it is cut hard at maxDescriptionLenght.
	 */
	private String extractDescription(CharSequence charSequence, int maxDescriptionLenght) { 
		StringBuilder sb;
		if(charSequence instanceof StringBuilder) {
			sb = (StringBuilder) charSequence;
		} else {
			sb = new StringBuilder(charSequence);
		}
		stringBuilderReplace(sb, "<p>", "\n");
		stringBuilderReplace(sb, "<br>", "\n");

		removeTags(sb);

		// Get the last space where the string can be cut with "..." within maxDescriptionLenght, and the length of the string.
		int lastIndexOfSpace = sb.lastIndexOf(" ", maxDescriptionLenght - 3);
		int length = sb.length();

		// If it is too long and there is a space, remove the part that going to be cutted to avoid half words and add "..." at the end.  
		if(length > maxDescriptionLenght && lastIndexOfSpace > 0) {
			sb.delete(lastIndexOfSpace, length);
			sb.append("...");
		}

		//  Cut the string if the lenght of that string is longer than maxDescriptionLenght.
		length = sb.length();
		if(length > maxDescriptionLenght) {
			sb.delete(maxDescriptionLenght, length);
		}

		return sb.toString();
	}

	/**
	 * Replaces every occurrence of a substring inside a {@link StringBuilder}.
	 * @param sb the StringBuilderd that will be replaced
	 * @param search the string used to search
	 * @param replacement the replacement substring
	 */
	private void stringBuilderReplace(StringBuilder sb, String search, String replacement) {
		// Searching resumes at the start of the replacement, so the replacement must not contain
		// search.
		int i = 0;
		while((i = sb.indexOf(search, i)) >= 0) {
			sb.replace(i, i + search.length(), replacement);
		}
	}

	/**
	 * A StringBuilder argument is edited in place. An unclosed '<' deletes everything up to the
	 * end, e.g. "<b>Hi</b> <i" becomes "Hi ".
	 */
	private CharSequence removeTags(CharSequence charSequence) {
		StringBuilder sb;
		if(charSequence instanceof StringBuilder) {
			sb = (StringBuilder) charSequence;
		} else {
			sb = new StringBuilder(charSequence);
		}
		int i = 0;
		while((i = sb.indexOf("<", i)) >= 0) {
			int j = sb.indexOf(">", i);
			sb.delete(i, j >= 0?j + 1:sb.length());
		}
		sb.trimToSize();
		return sb;
	}

	private String adaptIconURLToIconSize(CharSequence iconURL) {
		// Only the first "=w<digits>" is rewritten: "...=w300" with a width of 96 becomes
		// "...=w96". A URL without it is returned unchanged.
		return iconURL.toString().replaceFirst("=w\\d+", "=w" + mIconWidth);
	}

	private CharSequence fixAmp(CharSequence text) {
		StringBuilder sb;
		if(text instanceof StringBuilder) {
			sb = (StringBuilder) text;
		} else {
			sb = new StringBuilder(text);
		}
		int i = 0;
		while((i = sb.indexOf("&amp;", i)) >= 0) {
			// Keeps the '&' and deletes "amp;", so "A &amp; B" becomes "A & B".
			sb.delete(i + 1, i + 5);
		}
		return text;
	}

}
