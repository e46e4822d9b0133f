package com.lanvebex.catrgn.report.adapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class GeneratorFactory {
	
	
	/**
	 * One loader shared by all threads; it also serves as the lock for filling providers.
	 */
	private static final ServiceLoader<GeneratorProvider> serviceLoader = ServiceLoader.load(GeneratorProvider.class);  
	private static final HashMap<String,GeneratorProvider> providers = new HashMap<>();
	
	/** Get a SimpleDocBookInterface implementation wrapped in the nesting and rowspan filters*/
	public static SimpleDocBookInterface getSimpleDocBookImpl(DocBookInterface dbi) {
		// The rowspan filter wraps the nesting filter, so rows are buffered before formatting
		// repair sees the events.
		SimpleDocBookInterface simpleGen = new DocBookRowspanFilter(new DocBookNestingFilter(getSimpleDocBookImplWithoutFilter(dbi)));

		return simpleGen;
	}

	/** Get a SimpleDocBookInterface implementation. If the source delegate is already an implementation
	 * it will be returned unchanged otherwise an encapsulation is made*/
	public static SimpleDocBookInterface getSimpleDocBookImplWithoutFilter(DocBookInterface dbi) {
	
		// A delegate gives back the generator it already wraps, so no second wrapper is made.
		if (dbi instanceof SimpleStackedGenDelegate) {
			return ((SimpleStackedGenDelegate) dbi).getStackedGenerator();
		} else if (dbi instanceof SimpleDocBookInterface) {
			return (SimpleDocBookInterface) dbi;
		} else {
			return new SimpleStackedGenerator( dbi);
		}
	}

	
	private static synchronized void loadProvidersOnce() {
		if(providers.isEmpty()) {
			// Double-checked fill; providers is a plain HashMap, so it is only checked and filled
			// while the class lock is held and is not changed afterwards.
			synchronized(serviceLoader) {
				if(providers.isEmpty()) {
					serviceLoader.reload();
					for (GeneratorProvider provider : serviceLoader) {
						for (String format : provider.getSupportedFormats()) {
							// Two providers that claim the same format cause a failure instead of
							// a random choice.
							if (providers.containsKey(format)) {
								throw new RuntimeException(String.format(
										"Format '%s' is supported by multiple generator providers!", format));
							}
							
							providers.put(format, provider);
						}
					}
				}
			}
		}
	}
	
	public static SimpleDocBookInterface makeGenerator(String name, String templatePath, Map<String, String> parameters) throws IOException {
		return makeGenerator(name, templatePath, parameters, true);
	}
	
	public static SimpleDocBookInterface makeGenerator(String name, String templatePath, Map<String, String> parameters, boolean withoutSpace) throws IOException {
		loadProvidersOnce();
		// The format is the template extension in lower case; "a/b.DOCX" gives "docx", and a path
		// with no dot gives the whole path.
		String idFormat = templatePath.substring(templatePath.lastIndexOf('.') + 1).toLowerCase();
		GeneratorProvider provider = providers.get(idFormat);
		if (provider == null) {
			throw new RuntimeException("Cannot find appropriate generator for template " + templatePath);
		}
		
		return getSimpleDocBookImpl(provider.makeGenerator(idFormat, name, templatePath, parameters,withoutSpace));
		
	}

}
