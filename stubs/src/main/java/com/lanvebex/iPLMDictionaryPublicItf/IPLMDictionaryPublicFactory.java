// Stand-in for the PLM platform's public dictionary factory. The dictionary is read from the
// kernel stand-in's type definitions: a class is a type (or relationship type) name, its parent
// is the type's "derived" property and its attributes the type's "attribute" list; an attribute's
// primitive, dimension, default and authorized values are the "type", "dimension", "default" and
// "range" (comma separated) properties of admin "attribute A" (primitive "String" when not set).
// Volatile attributes are not kept by the kernel stand-in, so getVolatiles answers an empty list
// for every entity. The typing and mapping modes answer the neutral value false; the policy is
// the type's "policy" property.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;

public class IPLMDictionaryPublicFactory {

	private static Map<String, String> admin(String kind, String name) {
		Map<String, String> def = matrix.db.KernelStore.STORE.adminProperties.get(kind + " " + name);
		return def == null ? Map.of() : def;
	}

	/** The dictionary attribute named on a type. */
	public static IPLMDictionaryPublicAttributeItf attribute(String type, String name) {
		return new Attribute(type, name);
	}

	private record Attribute(String owner, String name) implements IPLMDictionaryPublicAttributeItf {
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getFullName(Context context) {
			return owner == null ? name : owner + "." + name;
		}

		@Override
		public String getPrimitive(Context context) {
			return admin("attribute", name).getOrDefault("type", "String");
		}

		@Override
		public String getDimension(Context context) {
			return admin("attribute", name).get("dimension");
		}

		@Override
		public String getDefaultValue(Context context) {
			return admin("attribute", name).get("default");
		}

		@Override
		public List<String> getAuthorizedValues(Context context) {
			String range = admin("attribute", name).get("range");
			return range == null || range.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(range.split(",")));
		}
	}

	private record Entity(String name) implements IPLMDictionaryPublicClassItf, IPLMDictionaryPublicInterfaceItf {
		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isKindOf(Context context, String other) {
			return KernelStore.isKindOf(context, name, other);
		}

		@Override
		public List<IPLMDictionaryPublicAttributeItf> getAttributes(Context context, boolean withInherited) {
			List<IPLMDictionaryPublicAttributeItf> result = new ArrayList<>();
			for (String t = name; t != null; t = withInherited ? KernelStore.parentType(context, t) : null) {
				for (String a : KernelStore.typeAttributes(context, t)) {
					result.add(new Attribute(t, a));
				}
			}
			return result;
		}

		@Override
		public List<IPLMDictionaryPublicVolatileItf> getVolatiles(Context context, boolean withInherited) {
			return new ArrayList<>();
		}
	}

	private static final IPLMDictionaryPublicItf DICTIONARY = new IPLMDictionaryPublicItf() {
		@Override
		public IPLMDictionaryPublicClassItf getClass(Context context, String name) {
			return new Entity(name);
		}

		@Override
		public IPLMDictionaryPublicClassItf getRelationClass(Context context, String name) {
			return new Entity(name);
		}

		@Override
		public IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) {
			return new Entity(name);
		}

		@Override
		public boolean isNewTypingActivated(Context context) {
			return false;
		}

		@Override
		public boolean isNoBasicMappingMode(Context context) {
			return false;
		}

		@Override
		public String computeNewPolicyToUse2(Context context, IPLMDictionaryPublicClassItf type, ArrayList<Object> options) {
			for (String t = type.getName(); t != null; t = KernelStore.parentType(context, t)) {
				String policy = admin("type", t).get("policy");
				if (policy != null) {
					return policy;
				}
			}
			return null;
		}
	};

	public IPLMDictionaryPublicItf getDictionary() {
		return DICTIONARY;
	}
}
