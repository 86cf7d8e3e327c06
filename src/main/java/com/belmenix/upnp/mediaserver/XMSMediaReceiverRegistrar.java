package com.belmenix.upnp.mediaserver;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.binding.annotations.UpnpServiceId;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.binding.annotations.UpnpStateVariable;
import org.teleal.cling.binding.annotations.UpnpStateVariables;

/**
 * The X_MS_MediaReceiverRegistrar service that media receivers ask before they browse: every
 * device is authorized and validated.
 */
@UpnpService(
		serviceId = @UpnpServiceId(namespace = "microsoft.com", value = "X_MS_MediaReceiverRegistrar"),
		serviceType = @UpnpServiceType(namespace = "microsoft.com", value = "X_MS_MediaReceiverRegistrar"))
@UpnpStateVariables({
		@UpnpStateVariable(name = "A_ARG_TYPE_Result", datatype = "int", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_RegistrationReqMsg", datatype = "bin.base64", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_RegistrationRespMsg", datatype = "bin.base64", sendEvents = false) })
public class XMSMediaReceiverRegistrar {

	@UpnpAction(out = @UpnpOutputArgument(name = "Result"))
	public int isAuthorized(@UpnpInputArgument(name = "DeviceID") String deviceId) {
		return 1;
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "Result"))
	public int isValidated(@UpnpInputArgument(name = "DeviceID") String deviceId) {
		return 1;
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "RegistrationRespMsg"))
	public String registerDevice(@UpnpInputArgument(name = "RegistrationReqMsg") String request) {
		return "";
	}
}
