/*
 * Loads connector definitions from the files ending in connector.xml in one directory, parsing
 * each with a SAX handler into a map from connector name to its property map.
 * loadConnectorsDirectory lists the files and then parses each one. A Dependency property makes
 * the handler parse the named files at once, recursively, and record which connectors each
 * connector uses; getUsedConnectorsOf reads that back. The file-to-connector and usage maps are
 * shared with the handler and reset for each new directory, while errors are collected as text and
 * echoed to standard output.
 */
package com.lanvebex.catrgn.engine.connector.configuration;

import com.lanvebex.catrgn.pervasive.util.XMLReaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

final class ConnectorArchitecture {
	
	/**
	 * Element and attribute names are matched against these ignoring case, using the qualified
	 * name passed by the parser.
	 */
	static final String CONFIG_TAG 					= "config";
	static final String CONNECTOR_TAG 				= "connector";
	static final String PROPERTY_TAG 				= "property";
	static final String NAME_ATTRIBUTE 			= "name";
	static final String VALUE_ATTRIBUTE 		= "value";
	static final String DEPENDENCY 				= "Dependency";
	
	private String connectorsDirectory;
	private Map<String, Map<String,String>> connectors;
	
	/** Stores configuration file names and their absolute path : <File name, absolute path> */
	private Map<String, String> configurationFilesMap = null;
	
	/** Stores configuration file names and corresponding Connector name : <File name, Connector name> */
	private Map<String, String> configurationConnectorMap = Collections.emptyMap();
	
	/**
	 * Key is a connector, value the connectors named in its file's Dependency property; it starts
	 * as an immutable empty map and is swapped for a HashMap on the first edge.
	 */
	private Map<String, Set<String>> connectorUsedConnectors = Collections.emptyMap();
	
	/**
	 * Collects every error message for the object's lifetime, appended back to back with no
	 * separator; no shown code clears it.
	 */
	private final StringBuffer messageBuffer = new StringBuffer();
	
	ConnectorArchitecture() {
	}
	
	/**
	 * Stays null until loadConnectorsDirectory has been called once.
	 */
	Map<String, Map<String, String>> getConnectors() {
		return connectors;
	}

	String getMessages() {
		return messageBuffer.toString();
	}
	
	void loadConnectorsDirectory(String directory) {
		// A null directory still swaps in an empty connectors map but leaves the remembered
		// directory and the other maps as they were.
		if (directory == null || !directory.equalsIgnoreCase(connectorsDirectory)) {
			connectors = new HashMap<String, Map<String,String>>();
		}

		// connectors is cleared and files are reparsed only when the directory changes (compared
		// ignoring case). Reloading the same directory therefore keeps the loaded connectors.
		if ((directory != null) && ((connectorsDirectory == null || !connectorsDirectory.equalsIgnoreCase(directory)))) {
			connectorsDirectory = directory;
			// Resetting these makes every file of the new directory parse again and drops edges
			// from the old one.
			configurationConnectorMap = Collections.emptyMap();
			connectorUsedConnectors = Collections.emptyMap();
			buildRGNConfigurationFiles();
			for (String configurationName : configurationFilesMap.keySet()) {
				parseConfigurationFile(configurationName, null);
			}
		}
	}
		
	Set<String> getUsedConnectorsOf(String connectorName) {
		Set<String> usedConnectors = connectorUsedConnectors.get(connectorName);
		if (usedConnectors == null) {
			return Collections.emptySet();
		}
		return usedConnectors;
	}
	
	private void buildRGNConfigurationFiles() {
		configurationFilesMap = new HashMap<String, String>();
		File directory = new File(connectorsDirectory);
		String[] files = directory.list();
		// File.list returns null when the path is not a readable directory, leaving the map empty
		// so nothing is parsed.
		if (files != null) {
			for (String fileName : files) {
				// TODO: What is the meaning of "connector.xml" definition ?
				if (fileName.endsWith("connector.xml")) {
					// Key is the bare file name, which is also what Dependency values must name
					// for a file to be found.
					configurationFilesMap.put(fileName, directory + File.separator + fileName);
				}
			}
		}
	}
	
	private void parseConfigurationFile(String configurationName, String dependencyConfigurationName) {
		// configurationConnectorMap doubles as the set of files already parsed. A file's name is
		// recorded at its connector start tag, so a later Dependency back to it is not parsed
		// again. It is cleared whenever a new directory is loaded.
		if (configurationConnectorMap.get(configurationName) == null) {
			InputStream stream = null;
			String fullFileName = configurationFilesMap.get(configurationName);
			// Names not listed in the directory, such as an unknown Dependency entry, are skipped
			// without a message.
			if (fullFileName != null) {
				try {			
					// The immutable empty map would throw on the handler's put, so a mutable one
					// is installed before parsing.
					if (configurationConnectorMap.isEmpty()) {
						configurationConnectorMap = new HashMap<String, String>();
					}
					stream = new FileInputStream(fullFileName);			
					DefaultHandler handler = getSaxHandler(configurationName);	
					XMLReader reader =XMLReaderUtil.createXMLReader();
					reader.setContentHandler(handler);
					reader.parse(new InputSource(stream));
				} catch (SAXException e) {
					// Parse and I/O failures are only logged; entries recorded before the failure
					// remain.
					logError(e.getMessage(), e);
				} catch (IOException e) {
					logError(e.getMessage(), e);
				}
				finally {
					try {
						if (stream != null)
							stream.close();
					} catch (IOException e) {
						logError(e.getMessage(), e);
					}
				}
			}
		}

		// Example: a-connector.xml declares connector A, then Dependency="b-connector.xml". While
		// A's property is handled, this runs with b-connector.xml as configurationName and
		// a-connector.xml as the dependency name, finds B and A, and records B under A. The
		// connector tag must come before the Dependency property, or A is not yet known and no
		// edge is added; top-level calls pass null, which finds nothing.
		String currentConnectorName = configurationConnectorMap.get(configurationName);
		String dependencyConnectorName = configurationConnectorMap.get(dependencyConfigurationName);
		if (currentConnectorName != null  && dependencyConnectorName != null ) {
			addDependencyBetweenConnectors(currentConnectorName, dependencyConnectorName);
		}
	}

	private void addDependencyBetweenConnectors(String name, String dependency) {
		if (connectorUsedConnectors.isEmpty()) {
			connectorUsedConnectors = new HashMap<String, Set<String>>();
		}
		// The key is the declaring connector and name joins its set, so a repeated Dependency adds
		// nothing new.
		Set<String> currentDependencies = connectorUsedConnectors.get(dependency); 
		if (currentDependencies == null) {
			currentDependencies = new HashSet<String>();
		}
		currentDependencies.add(name);
		connectorUsedConnectors.put(dependency, currentDependencies);

	}

	private DefaultHandler getSaxHandler(final String configurationName) {

		return new DefaultHandler() {
			String currentConnectorName = null;
			Map<String, String> properties = null;

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes) {

				if (name.equalsIgnoreCase(CONNECTOR_TAG)) {
					currentConnectorName = attributes.getValue(NAME_ATTRIBUTE);
					if (currentConnectorName == null) {
						properties = null;
						logError("Attribute \"name\" is missing in \"connector\" definition");
					} else {
						properties = new HashMap<String, String>();
						// Recording the name here, before any property, marks the file as parsed
						// so a Dependency cycle back to it stops, and lets the dependency edge
						// find this connector.
						configurationConnectorMap.put(configurationName, currentConnectorName);
					}
				}
				else if (name.equalsIgnoreCase(PROPERTY_TAG)) {
					String pName = attributes.getValue(NAME_ATTRIBUTE);
					String pValue = attributes.getValue(VALUE_ATTRIBUTE);
					if (pValue == null) {
						logError("Attribute \"value\" is missing in \"property\" definition");
					} else if (pName == null) {
						logError("Attribute \"name\" is missing in \"property\" definition");						
					} else if (pName.equalsIgnoreCase(DEPENDENCY)) {
						// Dependencies also exist
						String[] dependencies = pValue.split(",");
						for (String dep : dependencies) {
							String d = dep.trim();
							parseConfigurationFile(d, configurationName);
						}	
					} else if (properties != null) {
						// Properties after a connector without a name are dropped, since
						// properties is null then.
						properties.put(pName, pValue);
					}
				}
			}

			@Override
			public void endElement(String uri, String localName, String name) {
				if (name.equalsIgnoreCase(CONNECTOR_TAG)) { // End of connector definition
					if (currentConnectorName != null) {
						// A connector name already present from another file is overwritten.
						connectors.put(currentConnectorName, properties);
					}
				}
			}
		};
	}

	/**
	 * A null exception message is appended as the text null by StringBuffer.
	 */
	private void logError(final String string, Exception e) {
		messageBuffer.append(string);
		e.printStackTrace(System.out);
	}
	
	private void logError(final String string) {
		messageBuffer.append(string);
		System.out.println(string);
	}
}
