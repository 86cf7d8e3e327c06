/*
 * A lazily created singleton that forwards item lookups, path-to-id lookups and id list conversion
 * to a LibraryInterface given through setLibraryInterface. Each lookup and getLibraryInterface
 * throw IllegalStateException until that interface is set, while refreshLibrary then does nothing.
 * The interface can be replaced at any time, and later calls use the new one.
 */
package com.lanrario;

import java.util.LinkedList;

/**
 * 
 * use: TrackRepository.getInstance().getItem(itemId)
 * setup data source: TrackRepository.getInstance().setLibraryInterface(libraryInterface)
 *
 */
public class TrackRepository {

	private static TrackRepository instance;
	private LibraryInterface libraryInterface;

	public static TrackRepository getInstance() {
		if (instance == null) {
			instance = new TrackRepository();
		}

		return instance;
	}

	private TrackRepository() {

	}

	/**
	 * Passing null returns the repository to its unconfigured state.
	 */
	public void setLibraryInterface(LibraryInterface libraryInterface) {
		this.libraryInterface = libraryInterface;
	}

	public TrackInfo getItem(Long itemId) {
		if (libraryInterface == null) {
			throw new IllegalStateException("ILibraryInterface must be set, before using this module!");
		}

		return libraryInterface.getItem(itemId);
	}

	public Long getItemIdByPath(String path) {
		if (libraryInterface == null) {
			throw new IllegalStateException("ILibraryInterface must be set, before using this module!");
		}

		return libraryInterface.getItemIdByPath(path);
	}

	public LinkedList<Long> convertIds(LinkedList<Long> ids) {
		if (libraryInterface == null) {
			throw new IllegalStateException("ILibraryInterface must be set, before using this module!");
		}

		return libraryInterface.convertIds(ids);
	}

	public LibraryInterface getLibraryInterface() {
		if (libraryInterface == null) {
			throw new IllegalStateException("ILibraryInterface must be set, before using this module!");
		}

		return libraryInterface;
	}
	
	public void refreshLibrary() {
		if (libraryInterface != null) {
			libraryInterface.refresh();
		}
	}

	/**
	 * Supplied by the data source; its results, null ones included, reach callers unchanged.
	 */
	public interface LibraryInterface {

		public TrackInfo getItem(Long itemId);

		public Long getItemIdByPath(String path);

		public LinkedList<Long> convertIds(LinkedList<Long> ids);

		public void refresh();

	}
}
