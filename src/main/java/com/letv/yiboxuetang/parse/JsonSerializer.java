/*
 * Wraps one shared Jackson ObjectMapper to convert, read and write JSON, configured to ignore
 * unknown properties. Each method catches exceptions and returns null instead of throwing.
 * Failures are logged through LeXiaoXiaoBanLog, except in single-class deserialize, which prints
 * the stack trace. getInstance returns the static instance created when the class loads.
 */
package com.letv.yiboxuetang.parse;

import com.letv.yiboxuetang.util.LeXiaoXiaoBanLog;

import java.util.Collection;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class JsonSerializer {
	private static final String TAG = JsonSerializer.class.getName();
	private ObjectMapper impl;

	private static JsonSerializer instance = new JsonSerializer();

	public static JsonSerializer getInstance() {
		if (instance == null) {
			instance = new JsonSerializer();
		}
		return instance;
	}

	JsonSerializer() {
		try {
			this.impl = new ObjectMapper();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With FAIL_ON_UNKNOWN_PROPERTIES off, JSON with extra fields maps onto classes that lack
		// them instead of failing.
		this.impl.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
	}

	public <T> T convert(Object from, Class<T> to) {
		if (from == null) {
			return null;
		}
		T result = null;
		try {
			result = (T) impl.convertValue(from, to);
		} catch (Exception e) {
			LeXiaoXiaoBanLog.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Returns Object because the collection type is built at runtime; for example, ArrayList.class
	 * with WordsItem.class yields an ArrayList of WordsItem, which the caller casts.
	 */
	public <T extends Collection<?>, V> Object convert(Object from,
			Class<T> collectionClazz, Class<V> elementClazz) {
		try {
			return impl.convertValue(from, TypeFactory.collectionType(
					collectionClazz, elementClazz));
		} catch (Exception e) {
			LeXiaoXiaoBanLog.e(TAG, e.getMessage());
		}
		return null;
	}

	public <T> T deserialize(String json, Class<T> clazz) {
		// Null or empty json returns null without calling Jackson.
		if (json == null || json.length() == 0) {
			return null;
		}
		T entity = null;
		try {
			entity = impl.readValue(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Unlike single-class deserialize, this does not check for null or empty json; a Jackson
	 * failure is logged and null is returned.
	 */
	public <T extends Collection<?>, V> Object deserialize(String json,
			Class<T> collectionClazz, Class<V> elementClazz) {
		try {
			return impl.readValue(json,
					TypeFactory.collectionType(collectionClazz, elementClazz));
		} catch (Exception e) {
			LeXiaoXiaoBanLog.e(TAG, e.getMessage());
		}
		return null;
	}

	public String serialize(Object objectToDump) {
		String json = null;
		try {
			json = impl.writeValueAsString(objectToDump);
		} catch (Exception e) {
			LeXiaoXiaoBanLog.e(TAG, e.getMessage());
		}
		return json;
	}
}
