// Stand-in for the UPnP library (org.teleal.cling) that this project imports: UPnP state variable datatypes.
package org.teleal.cling.model.types;

public enum Datatype {
	UI1("ui1", Integer.class), UI2("ui2", UnsignedIntegerTwoBytes.class), UI4("ui4", UnsignedIntegerFourBytes.class),
	I1("i1", Integer.class), I2("i2", Integer.class), I4("i4", Integer.class), INT("int", Integer.class),
	R4("r4", Double.class), R8("r8", Double.class), NUMBER("number", Double.class), FLOAT("float", Double.class),
	FIXED144("fixed.14.4", Double.class), CHAR("char", Character.class), STRING("string", String.class),
	BOOLEAN("boolean", Boolean.class), URI("uri", java.net.URI.class), DATE("date", String.class),
	DATETIME("dateTime", String.class), TIME("time", String.class), BIN_BASE64("bin.base64", String.class),
	BIN_HEX("bin.hex", String.class), UUID("uuid", String.class);

	private final String descriptor;
	private final Class<?> javaType;

	Datatype(String descriptor, Class<?> javaType) {
		this.descriptor = descriptor;
		this.javaType = javaType;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public Class<?> getJavaType() {
		return javaType;
	}

	/** Unknown descriptors are read as string. */
	public static Datatype of(String descriptor) {
		for (Datatype d : values())
			if (d.descriptor.equalsIgnoreCase(descriptor)) return d;
		return STRING;
	}

	public static Datatype of(Class<?> type) {
		if (type == boolean.class || type == Boolean.class) return BOOLEAN;
		if (type == int.class || type == Integer.class) return I4;
		if (type == short.class || type == Short.class) return I2;
		if (type == byte.class || type == Byte.class) return I1;
		if (type == long.class || type == Long.class || type == UnsignedIntegerFourBytes.class) return UI4;
		if (type == UnsignedIntegerTwoBytes.class) return UI2;
		if (type == double.class || type == Double.class) return R8;
		if (type == float.class || type == Float.class) return R4;
		if (type == char.class || type == Character.class) return CHAR;
		if (type == java.net.URI.class) return URI;
		return STRING;
	}

	public Object parse(String s) throws InvalidValueException {
		if (javaType == String.class) return s;
		if (s == null || s.trim().isEmpty()) return null;
		s = s.trim();
		try {
			if (this == UI4) return new UnsignedIntegerFourBytes(Long.parseLong(s));
			if (this == UI2) return new UnsignedIntegerTwoBytes(Long.parseLong(s));
			if (javaType == Integer.class) return Integer.valueOf(s);
			if (javaType == Double.class) return Double.valueOf(s);
			if (javaType == Character.class) return s.charAt(0);
			if (javaType == java.net.URI.class) return java.net.URI.create(s);
			if (s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes")) return Boolean.TRUE;
			if (s.equals("0") || s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no")) return Boolean.FALSE;
		} catch (IllegalArgumentException e) {
			throw new InvalidValueException("Invalid " + descriptor + " value: " + s, e);
		}
		throw new InvalidValueException("Invalid " + descriptor + " value: " + s);
	}

	public String format(Object value) {
		if (value == null) return "";
		if (this == BOOLEAN) return Boolean.TRUE.equals(convert(value)) ? "1" : "0";
		return value.toString();
	}

	/** Turns a value of any type into this datatype's Java type, by way of its string form. */
	public Object convert(Object value) throws InvalidValueException {
		return value == null || javaType.isInstance(value) ? value : parse(value.toString());
	}
}
