// Stand-in for the UPnP library (org.teleal.cling) that this project imports: marks a class as a UPnP service.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UpnpService {
	UpnpServiceId serviceId();

	UpnpServiceType serviceType();
}
