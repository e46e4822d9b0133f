/*
 * Template naming fields plus an optional nested holder for model bytes.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

public class TemplateSpec {
	public String name = null;
	public String title = null;
	public String description = null;

	public Model model = null;

	public static class Model {
		public byte[] modelData;
	}
}
