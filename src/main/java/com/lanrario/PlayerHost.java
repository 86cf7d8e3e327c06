package com.lanrario;

import java.util.LinkedList;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * The activity a browsing list hands its items to: play, queue, open or show them.
 */
public interface PlayerHost {
	public void playItem(Item item, String deviceId);

	public void playAll(LinkedList<DIDLObject> objects, int targetPosition, String deviceId);

	public void addToQueue(DIDLObject object, String deviceId);

	public void enqueue(LinkedList<DIDLObject> objects, boolean isExternal, int targetPosition, String deviceId);

	public void openContainer(Container container, String deviceId);

	public void showImages(LinkedList<Long> items, int targetPosition, String deviceId);

	public UpnpManager provideDispatcher();
}
