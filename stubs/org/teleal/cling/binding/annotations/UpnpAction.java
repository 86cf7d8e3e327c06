// Stand-in for the UPnP library (org.teleal.cling) that this project imports: marks a method as a UPnP action.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpnpAction {
	/** Empty: the method name, capitalized. */
	String name() default "";

	UpnpOutputArgument[] out() default {};
}
