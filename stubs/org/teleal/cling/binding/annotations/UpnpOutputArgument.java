// Stand-in for the UPnP library (org.teleal.cling) that this project imports: an output argument of an @UpnpAction method.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface UpnpOutputArgument {
	String name();

	String stateVariable() default "";

	/** Empty: the return value itself for a single output, else get and the name, called on the return value (on the service for a void method). */
	String getterName() default "";
}
