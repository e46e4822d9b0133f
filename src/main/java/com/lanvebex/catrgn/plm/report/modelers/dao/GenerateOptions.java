package com.lanvebex.catrgn.plm.report.modelers.dao;

/**
 * Both options default to false, so a fresh instance asks for a plain full generation.
 */
public class GenerateOptions {
	/**
	 * Let Reporter extract only modifications, add them to previous edition,
	 */
	public boolean withChanges = false;

	/**
	 * Allow Text Patching
	 */
	public boolean enablePostEdit = false;
}
