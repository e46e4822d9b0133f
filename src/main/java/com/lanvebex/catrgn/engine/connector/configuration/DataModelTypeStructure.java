/*
 * Receives the types and supertype declarations that connectors report during DataModelCache
 * construction. It keeps one DataModel holding a single type per name, a type map per connector
 * class name, the owning connector class name for each type name, and the supertype names declared
 * for each type name. DataModelCache resolves those names to types after filling.
 */
package com.lanvebex.catrgn.engine.connector.configuration;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/* package protected */ class DataModelTypeStructure implements TypeStructure {
	Map<String, Map<String, Type>> connectorTypes = new HashMap<>();
	Map<String, String> typeConnector = new HashMap<>();
	Map<String, Set<String>> typeSupertypes = new HashMap<>();
	DataModel dataModel = new DataModel();

	public Collection<Type> getTypes() {
		return dataModel.getAllTypes();
	};

	public void addType(Type newType, IRGNConnector connect) {
		String connectorId = connect.getClass().getName();
		String typeName = newType.getName();
		// The first Type added under a name is the one kept in the model. Example: if A then B
		// both add "Part", the model holds A's object and typeConnector maps "Part" to A, while
		// B's own map still holds B's object.
		if (dataModel.getTypeForName(typeName) == null)
			dataModel.addType(newType);

		Map<String, Type> typeMap = connectorTypes.get(connectorId);
		if (typeMap == null)
			typeMap = new HashMap<>();
		if (typeMap.get(typeName) == null) {
			typeMap.put(typeName, newType);
			// Stored only when the type is new to this connector, so a repeated name for the same
			// connector changes nothing.
			connectorTypes.put(connectorId, typeMap);
			if (typeConnector.get(typeName) == null) {
				typeConnector.put(newType.getName(), connect.getClass().getName());
			}
		}
	}

	public Collection<Type> getConnectorTypes(IRGNConnector connect) {
		Map<String, Type> typeMap = connectorTypes.get(connect.getClass().getName());
		if (typeMap != null)
			return typeMap.values();
		// A connector that added no types gets an empty list.
		return Collections.emptyList();
	}

	/**
	 * Gets the Type defined in the given connector with the given name.
	 * @param typeName the type name.
	 * @param connect  the connector.
	 * @return The type
	 * @deprecated this method does not take into account inheritance between connectors.
	 */
	@Deprecated
	public Type getConnectorType(String typeName, IRGNConnector connect) {
		Map<String, Type> typeMap = connectorTypes.get(connect.getClass().getName());
		if (typeMap != null)
			return typeMap.get(typeName);
		return null;
	}

	public Type getTypeNamed(String name) {
		return dataModel.getTypeForName(name);
	}

	public String getTypeConnector(String typeName) {
		return typeConnector.get(typeName);
	}

	public void declareSupertype(String subType, String superType) {
		Set<String> superTypes = typeSupertypes.get(subType);
		if (superTypes == null) {
			superTypes = new HashSet<>();
		}
		// Duplicate declarations collapse because supertypes are kept in a set.
		superTypes.add(superType);
		typeSupertypes.put(subType, superTypes);
	}

	public Set<String> getSupertypes(Type type) {
		Set<String> result = typeSupertypes.get(type.getName());
		// A type with no declarations gets an empty set.
		return result == null ? Collections.emptySet() : result;
	}
}
