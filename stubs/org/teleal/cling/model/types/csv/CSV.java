// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a comma-separated value list; subclasses name the element type (new CSV<String>(s) {}).
package org.teleal.cling.model.types.csv;

import org.teleal.cling.model.types.InvalidValueException;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public abstract class CSV<T> extends ArrayList<T> {

	public CSV() {
	}

	@SuppressWarnings("unchecked")
	public CSV(String s) throws InvalidValueException {
		Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		for (String part : s.split("(?<!\\\\),")) {
			part = part.replace("\\,", ",").trim();
			if (part.isEmpty()) continue;
			try {
				add((T) (type == String.class ? part : type.getMethod("valueOf", String.class).invoke(null, part)));
			} catch (ReflectiveOperationException e) {
				throw new InvalidValueException("Invalid CSV element: " + part, e);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (T t : this) b.append(b.length() > 0 ? "," : "").append(String.valueOf(t).replace(",", "\\,"));
		return b.toString();
	}
}
