package com.belmenix.upnp.http;

import com.lanrario.StringResolver;

import org.eclipse.jetty.util.component.AbstractLifeCycle;

/**
 * The HTTP server of the phone's media, with its life cycle reported to listeners. It holds the
 * media provider; the serving itself comes with the media server work.
 */
public class JettyHttpServer extends AbstractLifeCycle {

	private StringResolver mediaProvider;

	public void setMediaProvider(StringResolver mediaProvider) {
		this.mediaProvider = mediaProvider;
	}

	public void startServer() {
		try {
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopServer() {
		try {
			stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
