/*
 * Holds one report run's file names, text maps, generated objects and positional arguments, which
 * scripts read and write through OtsReportGenSystem.
 */
package com.lanvebex.catrgn.otscript.report.generator;

import com.lanvebex.catrgn.otscript.list.OtsVal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Encapsulate the report parameter in OtScript
 */
public class ReportContext {
	public String outputFilename;
	public String templateFilename;
	/**
	 * Both maps start as immutable empty maps, so callers must assign a new map rather than put
	 * entries into them.
	 */
	public Map<String, String> predefinedFields = Collections.emptyMap();
	public Map<String, String> editableTexts = Collections.emptyMap();
	public List<Object> generatedObjects = null;
	public final ArrayList<List<Object>> reportArgs = new ArrayList<>();
	
	public ReportContext(String Foutput, String Ftemplate) {
		this.outputFilename = Foutput;
		this.templateFilename = Ftemplate;
	}
	
	/**
	 * With two stored arguments, offsets 1 and 2 return them, while 0 or 3 return
	 * OtsVal.VAL_EMPTY.
	 */
	public List<Object> getParam(int paramOffset) {
		return paramOffset >= 1 && paramOffset <= this.reportArgs.size()
				? this.reportArgs.get(paramOffset - 1)
						: OtsVal.VAL_EMPTY;
	}
	
	public ReportContext addParam(List<Object> value) {
		this.reportArgs.add(value);
		return this;
	}
}
