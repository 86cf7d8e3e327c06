// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the containers, items and desc metadata of one DIDL-Lite document.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContent {

	private List<Container> containers = new ArrayList<Container>();
	private List<Item> items = new ArrayList<Item>();
	private List<DescMeta> descMetadata = new ArrayList<DescMeta>();

	public List<Container> getContainers() {
		return containers;
	}

	public DIDLContent addContainer(Container container) {
		containers.add(container);
		return this;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public DIDLContent addItem(Item item) {
		items.add(item);
		return this;
	}

	public List<DescMeta> getDescMetadata() {
		return descMetadata;
	}

	public DIDLContent addDescMetadata(DescMeta<?> desc) {
		descMetadata.add(desc);
		return this;
	}
}
