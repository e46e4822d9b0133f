package com.lanvebex.catrgn.variables;

public interface RgnVariables {

	/**
	 * Merge cells, enabled when MERGE_CELLS is "1"
	 */
	public static final boolean MERGE_CELLS = "1".equals(System.getenv("MERGE_CELLS"));

	/**
	 * Disable NLS
	 */
	public static final boolean NO_NLS = "1".equals(System.getenv("RGN_NO_NLS"));

	/**
	 * Compress template export, enabled when COMPRESS_TEMPLATE_EXPORT is "1"
	 */
	public static final boolean COMPRESS_TEMPLATE_EXPORT = "1".equals(System.getenv("COMPRESS_TEMPLATE_EXPORT"));

}
