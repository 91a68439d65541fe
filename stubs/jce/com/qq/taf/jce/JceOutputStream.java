// Stand-in for the maker's JCE serialization library, written from this app's callers.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes tagged fields: one byte tag, one byte type, then the value. Numbers are 8 bytes, strings
 * (UTF-8) and byte arrays are length-prefixed, structs end with an END field, lists and maps carry a count.
 */
public class JceOutputStream {
	static final int NUMBER = 0, STRING = 1, STRUCT = 2, LIST = 3, MAP = 4, BYTES = 5, END = 6;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

	/**
	 * Tag and type take a byte each here, but the JCE library packs both into one head byte and
	 * adds a second byte only for tags of 15 and up.
	 */
	private void head(int tag, int type) {
		try {
			out.writeByte(tag);
			out.writeByte(type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every number takes eight bytes here, but the JCE library writes the narrowest width that
	 * holds the value, and writes zero as a head alone.
	 */
	public void write(long value, int tag) {
		head(tag, NUMBER);
		try {
			out.writeLong(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void write(boolean value, int tag) {
		write(value ? 1 : 0, tag);
	}

	private void writeLength(int tag, int type, int length) {
		head(tag, type);
		try {
			out.writeInt(length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A null string writes nothing, so it reads back as a missing field. */
	public void write(String value, int tag) {
		if (value != null) {
			write(value.getBytes(StandardCharsets.UTF_8), tag, STRING);
		}
	}

	public void write(byte[] value, int tag) {
		if (value != null) {
			write(value, tag, BYTES);
		}
	}

	private void write(byte[] value, int tag, int type) {
		writeLength(tag, type, value.length);
		bytes.write(value, 0, value.length);
	}

	public void write(JceStruct value, int tag) {
		if (value != null) {
			head(tag, STRUCT);
			value.writeTo(this);
			head(0, END);
		}
	}

	/** A null collection is written as an empty list. */
	public void write(Collection<?> value, int tag) {
		writeLength(tag, LIST, value == null ? 0 : value.size());
		if (value != null) {
			for (Object element : value) {
				write(element, 0);
			}
		}
	}

	public void write(Map<?, ?> value, int tag) {
		writeLength(tag, MAP, value == null ? 0 : value.size());
		if (value != null) {
			for (Map.Entry<?, ?> entry : value.entrySet()) {
				write(entry.getKey(), 0);
				write(entry.getValue(), 1);
			}
		}
	}

	public void write(Object value, int tag) {
		if (value instanceof Number) {
			write(((Number) value).longValue(), tag);
		} else if (value instanceof Boolean) {
			write(((Boolean) value).booleanValue(), tag);
		} else if (value instanceof String) {
			write((String) value, tag);
		} else if (value instanceof byte[]) {
			write((byte[]) value, tag);
		} else if (value instanceof JceStruct) {
			write((JceStruct) value, tag);
		} else if (value instanceof Collection) {
			write((Collection<?>) value, tag);
		} else if (value instanceof Map) {
			write((Map<?, ?>) value, tag);
		} else if (value != null) {
			throw new IllegalArgumentException("cannot write " + value.getClass().getName());
		}
	}
}
