/*
 * Serializable bean for one parameter of a data model method: a name, a localized label, a type
 * and an int cardinality, each held as set through plain accessors.
 */
package com.lanvebex.catrgn.report.datamodel;

import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;

import java.io.Serializable;

/**
 * A parameter of a data model method: its name, label, type and cardinality
 * (0 mandatory, 1 optional, 2 multivalued).
 */
public class MethodParameter implements Serializable
{

	private static final long serialVersionUID = -4817329604715526340L;
	protected String name;
	/**
	 * Public and set to the shared empty localized string, so it stays non-null unless setLabel is
	 * given null.
	 */
	public NlsString labelI18n = I18nUtil.EMPTY_NLS;
	protected Type type;
	/**
	 * Starts optional; the setter stores any int as given.
	 */
	protected int cardinality = Cardinality.OPTIONAL;

	public MethodParameter() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(NlsString labelNLS) {
		this.labelI18n = labelNLS;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getCardinality() {
		return cardinality;
	}

	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}

}
