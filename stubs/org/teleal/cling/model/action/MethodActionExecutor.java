// Stand-in for the UPnP library (org.teleal.cling) that this project imports: runs an action by calling a method of the service's implementation.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.Datatype;
import org.teleal.cling.model.types.ErrorCode;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings("rawtypes")
public class MethodActionExecutor implements ActionExecutor {

	private final Method method;
	private final String[] outputGetters;

	/**
	 * Each output is the method's return value (null getter) or a getter of it (of the service for a void method);
	 * a getter the object lacks gives the related state variable's default value.
	 */
	public MethodActionExecutor(Method method, String[] outputGetters) {
		this.method = method;
		this.outputGetters = outputGetters;
	}

	@Override
	public void execute(ActionInvocation<LocalService> invocation) {
		Action<LocalService> action = invocation.getAction();
		try {
			Object implementation = action.getService().getManager().getImplementation();
			Class<?>[] types = method.getParameterTypes();
			List<ActionArgument<LocalService>> inputs = action.getInputArguments();
			Object[] args = new Object[types.length];
			for (int i = 0; i < args.length; i++) {
				ActionArgumentValue<LocalService> value = invocation.getInput(inputs.get(i).getName());
				if (value == null) throw new ActionException(ErrorCode.INVALID_ARGS, "Missing " + inputs.get(i).getName());
				args[i] = coerce(value.getValue(), types[i]);
			}
			Object result = method.invoke(implementation, args);
			Object source = method.getReturnType() == void.class ? implementation : result;
			List<ActionArgument<LocalService>> outputs = action.getOutputArguments();
			if (source == null && !outputs.isEmpty())
				throw new ActionException(ErrorCode.ACTION_FAILED, method.getName() + " returned nothing");
			for (int i = 0; i < outputs.size(); i++)
				invocation.setOutput(outputs.get(i).getName(), output(outputs.get(i), outputGetters[i], result, source));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			invocation.setFailure(cause instanceof ActionException ? (ActionException) cause
					: new ActionException(ErrorCode.ACTION_FAILED, String.valueOf(cause), cause));
		} catch (ActionException e) {
			invocation.setFailure(e);
		} catch (Exception e) {
			invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, e.toString(), e));
		}
	}

	private static Object output(ActionArgument<LocalService> argument, String getter, Object result, Object source)
			throws ReflectiveOperationException {
		if (getter == null) return result;
		try {
			return source.getClass().getMethod(getter).invoke(source);
		} catch (NoSuchMethodException e) {
			return argument.getAction().getService().getStateVariable(argument.getRelatedStateVariableName())
					.getTypeDetails().getDefaultValue();
		}
	}

	/** Converts a datatype value (e.g. ui4) to the parameter type (e.g. long), through its string form. */
	private static Object coerce(Object value, Class<?> type) throws ReflectiveOperationException {
		if (value == null || type.isInstance(value)) return value;
		String s = value.toString();
		if (type == char.class) return s.charAt(0);
		if (type.isPrimitive()) type = MethodType.methodType(type).wrap().returnType();
		if (type.isInstance(value)) return value;
		Datatype datatype = Datatype.of(type);
		return datatype.getJavaType() == type ? datatype.parse(s) : type.getMethod("valueOf", String.class).invoke(null, s);
	}
}
