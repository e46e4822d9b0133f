/*
 * Bundles the raw string values of one report input with its type's qualified name, optional
 * config ids and a PLM flag, and converts them into objects on request. Every convenience overload
 * ends in the four-argument factory, which returns an anonymous implementation holding its
 * arguments. The Type is looked up through the configuration passed to each call, not at creation.
 * getProxyObject has two paths: values go through the type's connector when one is registered, and
 * otherwise are parsed into Boolean, Integer, Double or trimmed String.
 */
package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public interface InputData {
	
	/**
	 * The PLM flag is the opposite of the type's terminal state, so a terminal type yields false
	 * and a non-terminal type yields true.
	 */
	static InputData newData(String value, Type type) {
		return newData(value, type.getName(), !type.isTerminal());
	}
	
	static InputData newData(List<String> values, Type type) {
		return newData(values, type.getName(), !type.isTerminal());
	}
	
	/**
	 * Wraps the single value in a one-element immutable list.
	 */
	static InputData newData(String value, String typeQualifiedName, boolean isPLMData) {
		return newData(Collections.singletonList(value), typeQualifiedName, isPLMData);
	}
	
	/**
	 * Passes an empty config id array, so proxies built from this data report no config ids.
	 */
	static InputData newData(List<String> values, final String typeQualifiedName, boolean isPLMData) {
		return newData(values, typeQualifiedName, new String[] {}, isPLMData);
	}
	
	static InputData newData(List<String> values, final String typeQualifiedName, final String[] configIds, boolean isPLMData) {

		return new InputData() {

			@Override
			public Type getType(final ConnectorConfigurationItf configItf) throws IRGNConnector.ConnectorException {
				// Resolved on every call with no caching, so the result follows whichever
				// configuration is passed in.
				return configItf.getTypeNamed(typeQualifiedName);
			}

			@Override
			public List<String> getValues() {
				// Returns the list reference held since creation, so callers share it with any
				// proxies built later.
				return values;
			}

			@Override
			public Object getProxyObject(final ConnectorConfigurationItf configItf) throws IRGNConnector.ConnectorException {
				final IRGNConnector typeConnector = configItf.getTypeConnector(typeQualifiedName);

				// A null connector means the type has no connector, so the scalar conversion below
				// is used instead.
				if (typeConnector != null) {
					// Resolved once before mapping, so every per-value proxy reports the same
					// Type.
					final Type t = getType(configItf);
					// Produces one list element per value, in order; a value whose proxy creation
					// throws becomes null after logging, so the list keeps the input's size.
					return values.stream().map(s -> {
                        try {
                            return typeConnector.getProxyOfObject(new InputDataValue() {

                                @Override
                                public String getValue() {
                                    return s;
                                }

                                @Override
                                public Type getType() {
                                    return t;
                                }
								
								@Override
								public String[] getConfigIds() {
									return configIds;
								}
                            });
                        } catch (Exception e) {
                            Logger.error(e.getMessage(), e);
                            return null;
                        }
                    }).collect(Collectors.toList());
				}

				// No connector for this type: convert the raw values to standard scalar types
				try {
					return values.stream().map(value -> {
                        // A null value is treated as empty, so it gets the type's default below
                        // rather than failing.
                        final String trimmed = value == null ? "" : value.trim();
                        switch (typeQualifiedName) {
                            case "Standard.Boolean" -> {
                                // Empty gives FALSE; parseBoolean is true only for "true" in any
                                // case, so "yes" becomes false.
                                return trimmed.isEmpty() ? Boolean.FALSE : Boolean.parseBoolean(trimmed);
                            }
                            case "Standard.Integer" -> {
                                // For example " 42 " is trimmed and gives 42, while "4.2" throws
                                // NumberFormatException.
                                return trimmed.isEmpty() ? 0 : Integer.parseInt(trimmed);
                            }
                            case "Standard.Real" -> {
                                // An empty value gives 0.0; "1e3" parses to 1000.0.
                                return trimmed.isEmpty() ? 0.0 : Double.parseDouble(trimmed);
                            }
                            default -> {
                                // Other type names keep the trimmed text unchanged.
                                return trimmed;
                            }
                        }
                    }).collect(Collectors.toList());
				} catch (NumberFormatException e) {
					// One unparsable value aborts the whole conversion, wrapped as a connector
					// error.
					throw new IRGNConnector.ConnectorException("Invalid Value", e);
				}
			}
			
			@Override
			public boolean isPLMData() {
				return isPLMData;
			}
		};
	}
	
	Type getType(ConnectorConfigurationItf configItf) throws IRGNConnector.ConnectorException;
	
	List<String> getValues();
	
	Object getProxyObject(ConnectorConfigurationItf configItf) throws IRGNConnector.ConnectorException;

	boolean isPLMData();
}
