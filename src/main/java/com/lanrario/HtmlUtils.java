package com.lanrario;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {
	private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The text of the page's title element with its entities decoded, or "" when it has none.
	 */
	public static String extractTitle(String html) {
		Matcher m = TITLE.matcher(html);
		return m.find() ? Html.fromHtml(m.group(1)).toString().trim() : "";
	}
}
