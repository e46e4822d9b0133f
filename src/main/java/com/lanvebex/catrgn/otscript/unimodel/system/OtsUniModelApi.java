package com.lanvebex.catrgn.otscript.unimodel.system;

import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * Public API to setup an OTScript system for the data model
 */
public interface OtsUniModelApi {
	/**
	 * Returns the model package of the OTScript system
	 * @return the model package
	 */
	public OtsPackage getPackage();

	/**
	 * Returns the otscript class of the data model type
	 * @param type the type
	 * @return The corresponding OTScript class
	 */
	public OtsClass getClassOf(Type type);

	/**
	 * Contributes the methods from the connector to the data model
	 * @param evaluator The OTScript evaluator
	 * @param model The data model to enrich
	 * @param type The type to contribute the methods to
	 */
	public void addMethodContributions(OtsEvaluator evaluator, DataModel model, Type type);

	/**
	 * Contributes the methods of all the UniModel classes to the data model
	 * @param evaluator The OTScript evaluator
	 * @param model The data model to enrich
	 */
	public void addMethodContributions(OtsEvaluator evaluator, DataModel model);

	/**
	 * Contributes the types from the connector to the data model
	 * @param evaluator The OTScript evaluator
	 * @param model The data model to enrich
	 */
	public void addTypeContributions(OtsEvaluator evaluator, DataModel model);

}
