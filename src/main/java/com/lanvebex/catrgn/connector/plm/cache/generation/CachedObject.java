package com.lanvebex.catrgn.connector.plm.cache.generation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common object for both business objects and connections.
 */
abstract class CachedObject
{
	/**
	 * <p>This field should be kept private!</p> 
	 */
	public final String id;
	/**
	 * <p>This field should be kept private!</p> 
	 */
	protected GenerationCache cache;

	/**
	 * Created lazily with room for a few entries; keyed by class so each property type holds one
	 * value.
	 */
	protected Map<Class<?>, Object> properties;

	/** Hash can be safely cached since fields must be immutable! */
	protected int hash = 0;

	public CachedObject(String id, GenerationCache cache) {
		this.id = id;
		this.cache = cache;
	}

	public <T> T getProperty(Class<T> clazz) {
		// The cast is unchecked and relies on setProperty storing only values of the key class.
		return (properties == null) ? null : (T)properties.get(clazz);
	}

	public <T> void setProperty(Class<T> clazz, T value) {
		if (properties == null) properties = new HashMap<>(3);
		properties.put(clazz, value);
	}
	
	@Override
	public int hashCode() {
		// The cached hash is only valid because the basicFields values never change after
		// construction.
		if (this.hash == 0)
			this.hash = this.basicFields().hashCode();
		return this.hash;
	}

	@Override
	public boolean equals(Object other) {
		// Any two cached objects with the same id are equal, whatever their subclass, unless a
		// subclass overrides basicFields.
		return (other == this) || ((other instanceof CachedObject) && ((CachedObject)other).basicFields().equals(this.basicFields()));
	}

	/**
	 * @return the fields which should be part of the hash.
	 */
	protected List<Object> basicFields() {
		return Arrays.asList(id);
	}
}
