// Stand-in for the PLM platform REST layer's JSONMapper: maps a JSON request body onto a Java
// class. Like the platform's mapper it fills the public fields (and the one-argument setters) of
// the target whatever the access of its class, so nested non-public classes are filled too;
// keys the target does not have are skipped. Lists, sets, arrays and maps follow their declared
// element type. An empty or unreadable body throws a MatrixException naming the problem.
package com.lanvebex.platform.restServices.util;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import matrix.util.MatrixException;

public class JSONMapper {

	public <T> T getJavaObject(String json, Class<T> type) throws MatrixException {
		if (json == null || json.isBlank()) {
			throw new MatrixException("Empty JSON body for " + type.getSimpleName());
		}
		try (JsonReader reader = Json.createReader(new StringReader(json))) {
			return type.cast(convert(reader.readValue(), type));
		} catch (Exception e) {
			throw new MatrixException("Cannot read " + type.getSimpleName() + " from JSON: " + e.getMessage(), e);
		}
	}

	private static Class<?> raw(Type t) {
		if (t instanceof Class) {
			return (Class<?>) t;
		}
		if (t instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) t).getRawType();
		}
		if (t instanceof GenericArrayType) {
			return Array.newInstance(raw(((GenericArrayType) t).getGenericComponentType()), 0).getClass();
		}
		return Object.class;
	}

	private static Type arg(Type t, int i) {
		return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
	}

	private Object convert(JsonValue v, Type target) throws ReflectiveOperationException {
		Class<?> c = raw(target);
		if (JsonValue.class.isAssignableFrom(c)) {
			return v;
		}
		if (v == null || v.getValueType() == JsonValue.ValueType.NULL) {
			return null;
		}
		switch (v.getValueType()) {
		case STRING: {
			String s = ((JsonString) v).getString();
			if (c.isEnum()) {
				for (Object e : c.getEnumConstants()) {
					if (((Enum<?>) e).name().equals(s)) {
						return e;
					}
				}
				throw new IllegalArgumentException("No constant " + s + " in " + c.getSimpleName());
			}
			if (c == char.class || c == Character.class) {
				return s.isEmpty() ? null : s.charAt(0);
			}
			return c == String.class || c == Object.class || c == CharSequence.class ? s : number(s, c);
		}
		case NUMBER: {
			JsonNumber n = (JsonNumber) v;
			if (c == String.class) {
				return n.toString();
			}
			return c == Object.class ? (n.isIntegral() ? (Object) n.longValue() : n.doubleValue()) : number(n.toString(), c);
		}
		case TRUE:
		case FALSE:
			if (c == String.class) {
				return String.valueOf(v == JsonValue.TRUE);
			}
			return v.getValueType() == JsonValue.ValueType.TRUE;
		case ARRAY: {
			JsonArray a = v.asJsonArray();
			if (c.isArray()) {
				Type et = target instanceof GenericArrayType ? ((GenericArrayType) target).getGenericComponentType() : c.getComponentType();
				Object out = Array.newInstance(raw(et), a.size());
				for (int i = 0; i < a.size(); i++) {
					Array.set(out, i, convert(a.get(i), et));
				}
				return out;
			}
			Collection<Object> out = Set.class.isAssignableFrom(c) ? new LinkedHashSet<>() : new ArrayList<>();
			if (!c.isInterface() && Collection.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
				@SuppressWarnings("unchecked")
				Collection<Object> made = (Collection<Object>) instance(c);
				out = made;
			}
			for (JsonValue x : a) {
				out.add(convert(x, arg(target, 0)));
			}
			return out;
		}
		case OBJECT:
		default: {
			JsonObject o = v.asJsonObject();
			if (Map.class.isAssignableFrom(c) || c == Object.class) {
				Map<String, Object> out = new LinkedHashMap<>();
				for (Map.Entry<String, JsonValue> e : o.entrySet()) {
					out.put(e.getKey(), convert(e.getValue(), Map.class.isAssignableFrom(c) ? arg(target, 1) : Object.class));
				}
				return out;
			}
			Object out = instance(c);
			for (Map.Entry<String, JsonValue> e : o.entrySet()) {
				set(out, e.getKey(), e.getValue());
			}
			return out;
		}
		}
	}

	private static Object number(String s, Class<?> c) {
		if (c == int.class || c == Integer.class) {
			return Integer.valueOf(s);
		}
		if (c == long.class || c == Long.class) {
			return Long.valueOf(s);
		}
		if (c == double.class || c == Double.class) {
			return Double.valueOf(s);
		}
		if (c == float.class || c == Float.class) {
			return Float.valueOf(s);
		}
		if (c == short.class || c == Short.class) {
			return Short.valueOf(s);
		}
		if (c == byte.class || c == Byte.class) {
			return Byte.valueOf(s);
		}
		if (c == boolean.class || c == Boolean.class) {
			return Boolean.valueOf(s);
		}
		if (c == java.math.BigDecimal.class || c == Number.class) {
			return new java.math.BigDecimal(s);
		}
		if (c == java.math.BigInteger.class) {
			return new java.math.BigInteger(s);
		}
		throw new IllegalArgumentException("Cannot map '" + s + "' onto " + c.getSimpleName());
	}

	private static Object instance(Class<?> c) throws ReflectiveOperationException {
		Constructor<?> k = c.getDeclaredConstructor();
		k.setAccessible(true);
		return k.newInstance();
	}

	/** Sets the public field named key (in the class or its superclasses), else calls its public setter. */
	private void set(Object target, String key, JsonValue value) throws ReflectiveOperationException {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (f.getName().equals(key) && Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m)) {
					Object x = convert(value, f.getGenericType());
					if (x != null || !f.getType().isPrimitive()) {
						f.setAccessible(true);
						f.set(target, x);
					}
					return;
				}
			}
		}
		String setter = "set" + key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1);
		for (Method s : target.getClass().getMethods()) {
			if (s.getName().equals(setter) && s.getParameterCount() == 1 && !Modifier.isStatic(s.getModifiers())) {
				Object x = convert(value, s.getGenericParameterTypes()[0]);
				if (x != null || !s.getParameterTypes()[0].isPrimitive()) {
					s.setAccessible(true);
					s.invoke(target, x);
				}
				return;
			}
		}
	}
}
