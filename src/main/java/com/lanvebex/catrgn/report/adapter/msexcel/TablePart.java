/*
 * Adds a new table part to a spreadsheet package and links it from a sheet. createTablePart scans
 * the registered table parts for used ids and names and builds a table root with a fresh id and a
 * unique name. addTablePart stores it as a numbered part, registers its content type, adds a
 * relationship from the sheet and appends a tablePart carrying that relationship id. The returned
 * table element can then receive columns through addColumns.
 */
package com.lanvebex.catrgn.report.adapter.msexcel;

import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelContentTypes;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelNamespaces;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelParts;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TablePart implements ExcelContentTypes, ExcelParts {
	/**
	 * Add the table reference to a table part and the related data into the document
	 *
	 */
	public static Element addTablePart(ExcelDocument model, String from, String ref) {
		Document tableDoc = createTablePart(model, ref);

		//add table part
		String tablePartPath = model.addAutoNumModel(TABLE_PART_FORMAT, tableDoc);

		// content type
		model.getOrCreatePartContentType(tablePartPath, CONTENT_TYPE_TABLE);

		// declare table part
		String rId = model.getOrCreateRelationShips(ExcelDocument.getRelationPartOf(from))
				.createRelation(ExcelDocument.getTargetRelativePath(from, tablePartPath), ExcelNamespaces.NS_MSOFFICE_2006_RELTYPE_TABLE);

		// add reference to the sheet
		Element tableParts = DomUtil.getOrCreateElementBefore(model.getModel(from).getDocumentElement(), "tableParts",
				DomUtil.hasAnyTagName(SheetXSD.AFTER_TABLE_PARTS));
		// A tableParts element without count is treated as holding none, so the first table sets
		// count to 1.
		int tablePartsCount = DomUtil.attributeValue(tableParts, "count") == null ? 0 : Integer.parseInt(DomUtil.attributeValue(tableParts, "count"));
		DomUtil.createElement(tableParts, "tablePart", "r:id", rId);
		tableParts.setAttribute("count", Integer.toString(tablePartsCount + 1));

		return tableDoc.getDocumentElement();
	}

	public static void addColumns (Element table, Collection<String> columnsIds){
		//add the following column tags
		int count = 1;
		// The count is the collection size and ids run from 1 in iteration order; e.g. names A and
		// B get ids 1 and 2.
		Element columns = DomUtil.createElement(table, "tableColumns", "count", Integer.toString(columnsIds.size()));
		for(String col:columnsIds){
			DomUtil.createElement(columns, "tableColumn", "id", Integer.toString(count), "name", col);
			count++;
		}
	}

	static Document createTablePart(ExcelDocument model, String tableRef) {
		NavigableSet<Integer> tableIds = new TreeSet<>();
		Set<String> tableNames = new HashSet<>();

		// collect already used table ids and names
		for (Map.Entry<String, Element> existingPart : model.partNameTypes.entrySet()) {
			// Only keys starting with a slash and typed as table parts count; the slash is
			// stripped to load the part's model.
			if (existingPart.getKey().startsWith("/")
					&& CONTENT_TYPE_TABLE.equals(DomUtil.attributeValue(existingPart.getValue(), "ContentType"))) {
				Document existingTableDoc = model.getModel(existingPart.getKey().substring(1));
				tableIds.add(Integer.parseInt(DomUtil.attributeValue(existingTableDoc.getDocumentElement(), "id")));
				tableNames.add(DomUtil.attributeValue(existingTableDoc.getDocumentElement(), "name"));
			}
		}

		Document tableDoc = model.documentBuilder.newDocument();
		String id = Integer.toString(model.newId(tableIds));
		// Id and name must not clash with those already in the package; displayName repeats the
		// name.
		String name = StringUtil.uniqueName(tableNames, "Table");
		DomUtil.createElementNS(tableDoc, ExcelNamespaces.NS_MSEXCEL_2006_MAIN, "table", "id", id,
				"name", name, "displayName", name, "ref", tableRef, "totalsRowShown", "0"
		);

		return tableDoc;
	}
}
