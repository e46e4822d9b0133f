/*
 * A template's model bytes with a compressed flag; the no-argument form is uncompressed with no
 * data.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

public class TemplateModel {
	public TemplateModel() {
		this(false, null);
	}

	public TemplateModel(boolean compressed, byte[] modelData) {
		this.compressed = compressed;
		this.modelData = modelData;
	}

	public boolean compressed;
	public byte[] modelData;
}
