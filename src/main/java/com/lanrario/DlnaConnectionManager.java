/*
 * Advertises which media formats the device accepts as a UPnP sink. It adds a fixed list of
 * http-get protocol entries to whatever the Cling ConnectionManagerService base class reports.
 * getSinkProtocolInfo starts from the inherited set, or from an empty one, and appends
 * getSupportedProtocols, which builds a new list on every call.
 */
package com.lanrario;

import java.util.LinkedList;

import org.teleal.cling.support.connectionmanager.ConnectionManagerService;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.ProtocolInfos;

public class DlnaConnectionManager extends ConnectionManagerService {

	
	@Override
	public synchronized ProtocolInfos getSinkProtocolInfo() {
		ProtocolInfos superInfos = super.getSinkProtocolInfo();
		if (superInfos == null) {
			superInfos = new ProtocolInfos();
		}
		
		// The additions go into the same object the base class returned, not into a copy;
		// synchronized serialises calls to this method on one instance.
		superInfos.addAll(getSupportedProtocols());

		
		return superInfos;
	}
	
	
	
	/**
	 * Each entry is a four-part protocolInfo string: protocol, network, content format and
	 * additional info. http-get with network * means fetch over HTTP from any network. Entries
	 * carrying DLNA.ORG_PN name a specific DLNA media profile, while those ending in * accept the
	 * MIME type under any profile.
	 */
	public static LinkedList<ProtocolInfo> getSupportedProtocols() {
		LinkedList<ProtocolInfo> result = new LinkedList<ProtocolInfo>();
		// MP3 and AAC profile entries come first, then the generic audio types; audio/mpeg and
		// audio/mp4 appear both with a profile and with *.
		result.add(new ProtocolInfo("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3"));
		result.add(new ProtocolInfo("http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO"));
		result.add(new ProtocolInfo("http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO_320"));
		result.add(new ProtocolInfo("http-get:*:image/png:DLNA.ORG_PN=PNG_TN"));
		result.add(new ProtocolInfo("http-get:*:image/png:DLNA.ORG_PN=PNG_LRG"));
		result.add(new ProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN"));
		result.add(new ProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM"));
		result.add(new ProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED"));
		result.add(new ProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG"));
		result.add(new ProtocolInfo("http-get:*:audio/wav:*"));
		result.add(new ProtocolInfo("http-get:*:audio/wave:*"));
		result.add(new ProtocolInfo("http-get:*:audio/x-wav:*"));
		result.add(new ProtocolInfo("http-get:*:audio/mpeg:*"));
		result.add(new ProtocolInfo("http-get:*:audio/x-mpeg:*"));
		result.add(new ProtocolInfo("http-get:*:audio/mp1:*"));
		result.add(new ProtocolInfo("http-get:*:audio/aac:*"));
		result.add(new ProtocolInfo("http-get:*:audio/flac:*"));
		result.add(new ProtocolInfo("http-get:*:audio/x-flac:*"));
		result.add(new ProtocolInfo("http-get:*:audio/m4a:*"));
		result.add(new ProtocolInfo("http-get:*:audio/mp4:*"));
		result.add(new ProtocolInfo("http-get:*:audio/x-m4a:*"));
		result.add(new ProtocolInfo("http-get:*:audio/x-scpls:*"));
		result.add(new ProtocolInfo("http-get:*:audio/vorbis:*"));
		result.add(new ProtocolInfo("http-get:*:audio/ogg:*"));
		result.add(new ProtocolInfo("http-get:*:audio/x-ogg:*"));
		result.add(new ProtocolInfo("http-get:*:audio/x-ms-wma:*"));
		result.add(new ProtocolInfo("http-get:*:application/x-ms-wma:*"));
		result.add(new ProtocolInfo("http-get:*:audio/wma:*"));
		result.add(new ProtocolInfo("http-get:*:application/wma:*"));
		//Yet the images
		result.add(new ProtocolInfo("http-get:*:image/bmp:*"));
		result.add(new ProtocolInfo("http-get:*:image/gif:*"));
		result.add(new ProtocolInfo("http-get:*:image/jpeg:*"));
		result.add(new ProtocolInfo("http-get:*:image/png:*"));
		result.add(new ProtocolInfo("http-get:*:image/jpg:*"));
		
		// Video MIME types close the list, several under more than one spelling, such as
		// video/avi, video/x-msvideo and video/x-ms-avi.
		result.add(new ProtocolInfo("http-get:*:video/vnd.dlna.mpeg-tts:*"));
		result.add(new ProtocolInfo("http-get:*:video/mpeg2:*"));
		result.add(new ProtocolInfo("http-get:*:video/mp2t:*"));
		result.add(new ProtocolInfo("http-get:*:video/mpeg:*"));
		result.add(new ProtocolInfo("http-get:*:video/mp4v-es:*"));
		result.add(new ProtocolInfo("http-get:*:video/mp4:*"));
		result.add(new ProtocolInfo("http-get:*:video/quicktime:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-ms-wmv:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-ms-asf:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-ms-video:*"));
		result.add(new ProtocolInfo("http-get:*:video/divx:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-divx:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-ms-avi:*"));
		result.add(new ProtocolInfo("http-get:*:video/avi:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-msvideo:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-mkv:*"));
		result.add(new ProtocolInfo("http-get:*:video/mkv:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-matroska:*"));
		result.add(new ProtocolInfo("http-get:*:video/ogg:*"));
		result.add(new ProtocolInfo("http-get:*:video/3gpp:*"));
		result.add(new ProtocolInfo("http-get:*:video/webm:*"));
		result.add(new ProtocolInfo("http-get:*:video/x-flv:*"));
		result.add(new ProtocolInfo("http-get:*:video/flv:*"));
		result.add(new ProtocolInfo("http-get:*:video/wtv:*"));
		
		// A fresh list is built on each call, so a caller that changes it does not affect later
		// calls.
		return result;
	}
}
