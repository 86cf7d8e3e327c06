package com.lanrario;

import org.teleal.cling.model.meta.Service;

public class PreviousTrackAction extends NextTrackAction {

	public PreviousTrackAction(Service<?, ?> service) {
		super(service, "Previous");
	}
}
