// Stand-in for the maker's JCE serialization library, written from this app's callers.
package com.qq.taf.jce;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream wrote; strings are UTF-8, the encoding this app asks for. Each read gives back the type of the value it is handed; a
 * missing required tag throws, a missing optional number gives back the value handed in, and a
 * missing optional string, struct, list or map gives null.
 */
public class JceInputStream {
	private static class Fields extends HashMap<Integer, Object> {
	}

	private final Fields fields;

	public JceInputStream(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			fields = readFields(in, true);
		} catch (IOException e) {
			throw new RuntimeException("broken jce data", e);
		}
	}

	private JceInputStream(Fields fields) {
		this.fields = fields;
	}

	/**
	 * Each field here is a whole tag byte followed by a type byte, and numbers are always read as
	 * eight bytes. The real JCE format packs tag and type into one head byte and writes integers
	 * at their smallest width, so data written by the real library does not read here.
	 */
	private Fields readFields(DataInputStream in, boolean top) throws IOException {
		Fields result = new Fields();
		while (true) {
			int tag = in.read();
			if (tag < 0 && top) {
				return result;
			}
			int type = in.readUnsignedByte();
			if (type == JceOutputStream.END) {
				return result;
			}
			result.put(tag & 0xff, readValue(in, type));
		}
	}

	private Object readValue(DataInputStream in, int type) throws IOException {
		switch (type) {
		case JceOutputStream.NUMBER:
			return in.readLong();
		case JceOutputStream.STRING:
		case JceOutputStream.BYTES:
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return type == JceOutputStream.BYTES ? data : new String(data, StandardCharsets.UTF_8);
		case JceOutputStream.STRUCT:
			return readFields(in, false);
		case JceOutputStream.LIST:
			int size = in.readInt();
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < size; i++) {
				in.readUnsignedByte();
				list.add(readValue(in, in.readUnsignedByte()));
			}
			return list;
		case JceOutputStream.MAP:
			int count = in.readInt();
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			for (int i = 0; i < count; i++) {
				in.readUnsignedByte();
				Object key = readValue(in, in.readUnsignedByte());
				in.readUnsignedByte();
				map.put(key, readValue(in, in.readUnsignedByte()));
			}
			return map;
		default:
			throw new IOException("unknown jce type " + type);
		}
	}

	private Object field(int tag, boolean required) {
		Object value = fields.get(tag);
		if (value == null && required) {
			throw new RuntimeException("require field not exist, tag: " + tag);
		}
		return value;
	}

	public byte read(byte d, int tag, boolean required) {
		Object v = field(tag, required);
		return v == null ? d : ((Number) v).byteValue();
	}

	public short read(short d, int tag, boolean required) {
		Object v = field(tag, required);
		return v == null ? d : ((Number) v).shortValue();
	}

	public int read(int d, int tag, boolean required) {
		Object v = field(tag, required);
		return v == null ? d : ((Number) v).intValue();
	}

	public long read(long d, int tag, boolean required) {
		Object v = field(tag, required);
		return v == null ? d : ((Number) v).longValue();
	}

	public String readString(int tag, boolean required) {
		return (String) read("", tag, required);
	}

	/**
	 * Reads a value of the prototype's type: a struct is read into a new instance of its class, and
	 * a list's elements take the type of the prototype's first element.
	 */
	public Object read(Object proto, int tag, boolean required) {
		Object v = field(tag, required);
		return v == null ? null : convert(v, proto);
	}

	private Object convert(Object v, Object proto) {
		if (proto instanceof String) {
			return v;
		} else if (proto instanceof Integer) {
			return ((Number) v).intValue();
		} else if (proto instanceof Long) {
			return ((Number) v).longValue();
		} else if (proto instanceof Short) {
			return ((Number) v).shortValue();
		} else if (proto instanceof Byte) {
			return ((Number) v).byteValue();
		} else if (proto instanceof Boolean) {
			return ((Number) v).longValue() != 0;
		} else if (proto instanceof byte[]) {
			return v;
		} else if (proto instanceof JceStruct) {
			try {
				JceStruct struct = (JceStruct) proto.getClass().getDeclaredConstructor().newInstance();
				struct.readFrom(new JceInputStream((Fields) v));
				return struct;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("cannot create " + proto.getClass().getName(), e);
			}
		} else if (proto instanceof List) {
			Object elementProto = ((List<?>) proto).get(0);
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object element : (List<?>) v) {
				list.add(convert(element, elementProto));
			}
			return list;
		} else if (proto instanceof Map) {
			Map.Entry<?, ?> first = ((Map<?, ?>) proto).entrySet().iterator().next();
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) v).entrySet()) {
				map.put(convert(entry.getKey(), first.getKey()), convert(entry.getValue(), first.getValue()));
			}
			return map;
		}
		throw new IllegalArgumentException("cannot read " + proto.getClass().getName());
	}
}
