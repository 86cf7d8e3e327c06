// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a state variable of a service.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface UpnpStateVariable {
	/** Empty on a field: the field name, capitalized. */
	String name() default "";

	/** Empty: from the Java type of the field, or string. */
	String datatype() default "";

	String defaultValue() default "";

	String[] allowedValues() default {};

	long allowedValueMinimum() default 0;

	long allowedValueMaximum() default 0;

	long allowedValueStep() default 1;

	boolean sendEvents() default true;
}
