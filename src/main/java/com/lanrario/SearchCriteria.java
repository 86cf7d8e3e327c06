package com.lanrario;

import com.belmenix.upnp.support.ParameterSearch;
import com.belmenix.upnp.support.StorageType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A search for the media loader: the text to match, the field it is matched against, the kind of
 * object sought and whether objects beneath it are wanted too.
 */
public class SearchCriteria {

	private static final Pattern TERM = Pattern.compile(
			"(dc:title|upnp:artist|dc:creator)\\s*(?:contains|=)\\s*\"(.*?)\"", Pattern.CASE_INSENSITIVE);

	private String criteria;
	private StorageType storageType;
	private boolean children;
	private ParameterSearch filter;

	public SearchCriteria(String criteria, StorageType storageType, boolean children) {
		this.criteria = criteria;
		this.storageType = storageType;
		this.children = children;
	}

	/**
	 * Reads a UPnP search string. The kind is the first of artist, album or audio item that the
	 * string names; items are included under an artist or album when the string names object.item
	 * too. Without a title, artist or creator term the whole kind is browsed.
	 */
	public SearchCriteria(String query) {
		String q = query.toLowerCase();
		for (StorageType t : new StorageType[] { StorageType.musicArtist, StorageType.musicAlbum, StorageType.audio }) {
			if (q.contains(t.getObjectName().toLowerCase())) {
				storageType = t;
				break;
			}
		}
		children = storageType != StorageType.audio && q.contains("object.item");
		Matcher m = TERM.matcher(query);
		if (m.find()) {
			criteria = m.group(2);
			filter = m.group(1).equalsIgnoreCase("dc:title") ? ParameterSearch.title : ParameterSearch.artist;
		}
	}

	public void setSearchParameter(ParameterSearch filter) {
		this.filter = filter;
	}

	public String getCriteria() {
		return criteria;
	}

	public StorageType getStorageType() {
		return storageType;
	}

	public ParameterSearch getFilter() {
		return filter;
	}

	public boolean includesChildren() {
		return children;
	}

	public boolean isBrowseAll() {
		return criteria == null;
	}
}
