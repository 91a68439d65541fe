// Stand-in for the maker's WUP packet library, written from this app's callers.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values. Each value is kept encoded together with its class name, so that get() gives back
 * an object of the type that was put.
 */
public class UniAttribute {
	protected HashMap<String, byte[]> values = new HashMap<String, byte[]>();
	/** Strings are always UTF-8 here, the encoding the app asks for. */
	public void setEncodeName(String encodeName) {
	}

	public <T> void put(String name, T value) {
		if (name == null || value == null) {
			throw new IllegalArgumentException("put a null name or value");
		}
		JceOutputStream os = new JceOutputStream();
		os.write(value.getClass().getName(), 0);
		os.write(value, 1);
		values.put(name, os.toByteArray());
	}

	/** Returns null when the name was not put. */
	public Object get(String name) {
		byte[] data = values.get(name);
		if (data == null) {
			return null;
		}
		JceInputStream is = new JceInputStream(data);
		return is.read(prototype(is.readString(0, true)), 1, true);
	}

	private static Object prototype(String className) {
		if (className.equals(String.class.getName())) {
			return "";
		} else if (className.equals(byte[].class.getName())) {
			return new byte[0];
		}
		try {
			Class<?> type = Class.forName(className);
			if (JceStruct.class.isAssignableFrom(type)) {
				return type.getDeclaredConstructor().newInstance();
			}
			return type.getMethod("valueOf", String.class).invoke(null, "0");
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot read a " + className, e);
		}
	}

	public byte[] encode() {
		JceOutputStream os = new JceOutputStream();
		os.write(values, 0);
		return os.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public void decode(byte[] data) {
		Map<String, byte[]> proto = new HashMap<String, byte[]>();
		proto.put("", new byte[0]);
		values = new HashMap<String, byte[]>((Map<String, byte[]>) new JceInputStream(data).read(proto, 0, true));
	}
}
