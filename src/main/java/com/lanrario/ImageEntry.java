package com.lanrario;

import org.teleal.cling.support.model.item.ImageItem;

public class ImageEntry extends ItemEntry {

	public ImageEntry(ImageItem image, Long itemId) {
		super(image, itemId);
	}
}
