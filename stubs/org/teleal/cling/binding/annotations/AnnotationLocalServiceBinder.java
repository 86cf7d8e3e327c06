// Stand-in for the UPnP library (org.teleal.cling) that this project imports: builds a LocalService from an annotated service class.
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.MethodActionExecutor;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.StateVariable;
import org.teleal.cling.model.meta.StateVariableAllowedValueRange;
import org.teleal.cling.model.meta.StateVariableTypeDetails;
import org.teleal.cling.model.types.Datatype;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AnnotationLocalServiceBinder {

	/** Annotations are read on the class and its superclasses; the most derived declaration of an action wins. */
	public LocalService read(Class<?> clazz) {
		UpnpService service = null;
		for (Class<?> c = clazz; c != null && service == null; c = c.getSuperclass())
			service = c.getAnnotation(UpnpService.class);
		if (service == null) throw new IllegalArgumentException("No @UpnpService on " + clazz.getName());
		UpnpServiceId id = service.serviceId();
		UpnpServiceType type = service.serviceType();
		ServiceId serviceId = UDAServiceId.DEFAULT_NAMESPACE.equals(id.namespace())
				? new UDAServiceId(id.value()) : new ServiceId(id.namespace(), id.value());
		ServiceType serviceType = UDAServiceType.DEFAULT_NAMESPACE.equals(type.namespace())
				? new UDAServiceType(type.value(), type.version()) : new ServiceType(type.namespace(), type.value(), type.version());

		Map<String, StateVariable<LocalService>> variables = new LinkedHashMap<String, StateVariable<LocalService>>();
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			UpnpStateVariables declared = c.getAnnotation(UpnpStateVariables.class);
			if (declared != null)
				for (UpnpStateVariable v : declared.value()) variables.putIfAbsent(v.name(), variable(v, v.name(), String.class));
			for (Field f : c.getDeclaredFields()) {
				UpnpStateVariable v = f.getAnnotation(UpnpStateVariable.class);
				String name = v == null ? null : v.name().isEmpty() ? capitalize(f.getName()) : v.name();
				if (v != null) variables.putIfAbsent(name, variable(v, name, f.getType()));
			}
		}

		Map<Action<LocalService>, ActionExecutor> actions = new LinkedHashMap<Action<LocalService>, ActionExecutor>();
		List<String> names = new ArrayList<String>();
		for (Class<?> c = clazz; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods()) {
				UpnpAction upnpAction = m.getAnnotation(UpnpAction.class);
				String name = upnpAction == null ? null : upnpAction.name().isEmpty() ? capitalize(m.getName()) : upnpAction.name();
				if (name == null || m.isBridge() || names.contains(name)) continue;
				names.add(name);
				List<ActionArgument<LocalService>> arguments = new ArrayList<ActionArgument<LocalService>>();
				Annotation[][] parameterAnnotations = m.getParameterAnnotations();
				for (int i = 0; i < parameterAnnotations.length; i++) {
					UpnpInputArgument in = null;
					for (Annotation a : parameterAnnotations[i])
						if (a instanceof UpnpInputArgument) in = (UpnpInputArgument) a;
					if (in == null) throw new IllegalArgumentException("No @UpnpInputArgument on a parameter of " + m);
					String related = related(in.stateVariable(), in.name(), m.getParameterTypes()[i], variables);
					arguments.add(new ActionArgument<LocalService>(in.name(), in.aliases(), related, ActionArgument.Direction.IN));
				}
				boolean isVoid = m.getReturnType() == void.class;
				String[] getters = new String[upnpAction.out().length];
				for (int i = 0; i < getters.length; i++) {
					UpnpOutputArgument out = upnpAction.out()[i];
					getters[i] = out.getterName().isEmpty() && (isVoid || getters.length > 1) ? "get" + out.name()
							: out.getterName().isEmpty() ? null : out.getterName();
					Class<?> javaType = getters[i] == null ? m.getReturnType() : String.class;
					try {
						if (getters[i] != null) javaType = (isVoid ? clazz : m.getReturnType()).getMethod(getters[i]).getReturnType();
					} catch (NoSuchMethodException e) {
						// Looked up again on the returned object; without one the variable's default is sent.
					}
					String related = related(out.stateVariable(), out.name(), javaType, variables);
					arguments.add(new ActionArgument<LocalService>(out.name(), related, ActionArgument.Direction.OUT));
				}
				actions.put(new Action<LocalService>(name, arguments.toArray(new ActionArgument[0])), new MethodActionExecutor(m, getters));
			}
		return new LocalService(serviceType, serviceId, actions, variables.values().toArray(new StateVariable[0]));
	}

	private static StateVariable<LocalService> variable(UpnpStateVariable v, String name, Class<?> javaType) {
		StateVariableAllowedValueRange range = v.allowedValueMinimum() == 0 && v.allowedValueMaximum() == 0 ? null
				: new StateVariableAllowedValueRange(v.allowedValueMinimum(), v.allowedValueMaximum(), v.allowedValueStep());
		Datatype datatype = v.datatype().isEmpty() ? Datatype.of(javaType) : Datatype.of(v.datatype());
		return new StateVariable<LocalService>(name, new StateVariableTypeDetails(datatype,
				v.defaultValue().isEmpty() ? null : v.defaultValue(), v.allowedValues().length == 0 ? null : v.allowedValues(), range),
				v.sendEvents());
	}

	private static String related(String declared, String argumentName, Class<?> javaType,
			Map<String, StateVariable<LocalService>> variables) {
		String name = !declared.isEmpty() ? declared : variables.containsKey(argumentName) ? argumentName : "A_ARG_TYPE_" + argumentName;
		variables.putIfAbsent(name, new StateVariable<LocalService>(name, new StateVariableTypeDetails(Datatype.of(javaType)), false));
		return name;
	}

	private static String capitalize(String s) {
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
