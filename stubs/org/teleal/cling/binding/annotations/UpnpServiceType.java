// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the service type of an @UpnpService.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface UpnpServiceType {
	String namespace() default "schemas-upnp-org";

	String value();

	int version() default 1;
}
