// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the service id of an @UpnpService.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface UpnpServiceId {
	String namespace() default "upnp-org";

	String value();
}
