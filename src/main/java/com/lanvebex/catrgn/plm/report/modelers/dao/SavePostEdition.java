/*
 * Post-edited texts for a report; the default map is empty and immutable.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import java.util.Collections;
import java.util.Map;

public class SavePostEdition {
	// formID -> text value
	Map<String, String> editableTexts = Collections.emptyMap();

}
