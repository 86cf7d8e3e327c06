// Stand-in for the UPnP library (org.teleal.cling) that this project imports: an input argument of an @UpnpAction method.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface UpnpInputArgument {
	String name();

	String[] aliases() default {};

	/** Empty: the variable of that name if declared, else A_ARG_TYPE_ and the name. */
	String stateVariable() default "";
}
