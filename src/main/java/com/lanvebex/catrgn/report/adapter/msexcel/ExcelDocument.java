/*
 * Opens an xlsx package as a zip and parses its XML parts on demand into DOM documents, which are
 * cached so that later edits stay in place. The constructor indexes content types, cell styles,
 * shared strings, sheets, drawing object ids and defined names, in that order. Callers add sheets,
 * shared strings, cell formats, relationships and media through the package-private methods. Each
 * new part goes into addedModels or addedMedias. save writes a new zip: package entries come
 * first, rewritten from their DOM when one was parsed, then the added parts. close must be called
 * only after save, because save still reads the unchanged entries from the open source zip.
 */
package com.lanvebex.catrgn.report.adapter.msexcel;

import static com.lanvebex.catrgn.pervasive.util.DomUtil.FILTER_ANY;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.attributeValue;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.copy;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.createElement;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.createElementBefore;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.createElementNS;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.elements;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.elementsInPath;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.elementsRecursive;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.firstChildElement;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.hasTagName;
import static com.lanvebex.catrgn.pervasive.util.DomUtil.tagPath;

import com.lanvebex.catrgn.pervasive.util.DocumentBuilderUtil;
import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.pervasive.util.LimitOutputStream;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelNamespaces;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelParts;
import com.lanvebex.catrgn.report.adapter.msoffice.PropertyMatcher;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.xml.sax.SAXException;

public class ExcelDocument implements ExcelNamespaces, ExcelParts{
	static final DocumentBuilderFactory DOCBUILDER_FACTORY = DocumentBuilderUtil.namespaceAware(DocumentBuilderUtil.newFactory());

	/**
	 * One builder per document, reused for every part parse and for new empty documents.
	 */
	final DocumentBuilder documentBuilder;
	/**
	 * Source package, kept open; save streams every unparsed entry from it.
	 */
	final ZipFile xlsxPack;
	/**
	 * Parent elements that receive new xf, si, sheet and Default/Override children respectively.
	 */
	final Element xnCellXfs;
	final Element xnSharedStrings;
	final Element xnSheets;
	final Element xnContentTypes;
	
	/**
	 * Kept in document order, so a list position equals the xfId that refers to it.
	 */
	final ArrayList<Element> cellStyleXfs = new ArrayList<>();
	/**
	 * Position in this list is the cell format index that getOrCreateCellXfOfStyle returns.
	 */
	final ArrayList<Element> cellXfs = new ArrayList<>();
	/**
	 * Maps a style xf to the index of a cell xf with the same format; when several match, the last
	 * one indexed wins.
	 */
	final HashMap<Element,Integer> cellXfOfStyleXf = new HashMap<>();
	
	final IndexedList<String, Element> cellStyles = new IndexedList<>();
	public final IndexedList<String, Element> sharedStrings = new IndexedList<>();
	public final IndexedList<String, Element> sheetRefs = new IndexedList<>();
	/**
	 * Used sheetId values; newId takes max+1 from here.
	 */
	final TreeSet<Integer> sheetIds = new TreeSet<>();
	/**
	 * Sheet DOMs cached by sheet name, filled by getSheet.
	 */
	final HashMap<String, Document> sheetDoms = new HashMap<>();
	
	final HashMap<String, Element> definedNames = new HashMap<>();
	final HashMap<String, RelationShips> relationShips = new HashMap<>();
	final TreeSet<Integer> drawobjectIds = new TreeSet<>();
	
	final HashMap<String, Element> extensionTypes = new HashMap<>();
	final HashMap<String, Element> partNameTypes = new HashMap<>();
	
	/**
	 * loadedModels are package parts, rewritten from their DOM on save; the insertion-ordered maps
	 * hold new parts written after them in the order they were added.
	 */
	final HashMap<String, Document> loadedModels = new HashMap<>();
	LinkedHashMap<String, Document> addedModels = new LinkedHashMap<String, Document>();
	LinkedHashMap<String, MediaData> addedMedias = new LinkedHashMap<String, MediaData>();
	
	final RelationShips workbookRels;
	/**
	 * Per name pattern, the next number addAutoNumPart tries first.
	 */
	HashMap<String, Integer> autoNumParts = new HashMap<String, Integer>();
	
	public ExcelDocument(final String fileName) throws IOException, ParserConfigurationException {
		this.xlsxPack = new ZipFile(fileName);
		this.documentBuilder = DOCBUILDER_FACTORY.newDocumentBuilder();
	
		// Default entries are indexed by extension, Override entries by their slash-prefixed
		// PartName; other children are ignored.
		this.xnContentTypes = getModel("[Content_Types].xml").getDocumentElement();
		for (Element xn: elements(xnContentTypes, FILTER_ANY)) {
			final String nodeName = xn.getTagName();
			if (nodeName.equals("Default"))
				this.extensionTypes.put(attributeValue(xn, "Extension"), xn);
			else if(nodeName.equals("Override"))
				this.partNameTypes.put(attributeValue(xn, "PartName"), xn);
		}
		
		// getModel caches styles.xml after the first parse, so these lookups all work on one DOM
		// and later edits are saved.
		for (final Element xf: elementsInPath(getModel("xl/styles.xml"), tagPath("styleSheet", "cellStyleXfs", "xf"))){
			cellStyleXfs.add(xf);
		}
		this.xnCellXfs = firstChildElement(getModel("xl/styles.xml").getDocumentElement(), hasTagName("cellXfs"));
		for (final Element xf: elements(xnCellXfs, hasTagName("xf"))){
			// A cell xf is linked to its style xf only when isSameFormat finds them equal,
			// ignoring the cell xf's own xfId attribute.
			final Element styleXf = cellStyleXfs.get(Integer.parseInt(attributeValue(xf, "xfId")));
			if (isSameFormat(styleXf, xf))
				cellXfOfStyleXf.put(styleXf, cellXfs.size());
			cellXfs.add(xf);
		}
		
		for (final Element xn: elementsInPath(getModel("xl/styles.xml"), tagPath("styleSheet", "cellStyles", "cellStyle"))){
			cellStyles.add(attributeValue(xn, "name"), xn);
		}

		this.xnSharedStrings = getModel("xl/sharedStrings.xml").getDocumentElement();
		for (final Element xn: elements(xnSharedStrings, hasTagName("si"))){
			this.sharedStrings.add(xn.getTextContent(), xn);
		}

		// Workbook relationships must exist before getSheetPath below, which resolves each sheet's
		// r:id through them.
		this.workbookRels = getOrCreateRelationShips("xl/_rels/workbook.xml.rels");
		for(final Element view: elementsInPath(getModel("xl/workbook.xml"), tagPath("workbook", "bookViews", "workbookView"))){
			// getAttribute returns an empty string when activeTab is absent, so such a view is
			// also set to 0; only the first non-zero view is changed.
			if (!"0".equals(view.getAttribute("activeTab"))){
				view.setAttribute("activeTab", "0");
				break;
			}
		}
		this.xnSheets = firstChildElement(getModel("xl/workbook.xml").getDocumentElement(), hasTagName("sheets"));
		for(final Element sheetRef: elements(xnSheets, hasTagName("sheet"))) {
			this.sheetIds.add(Integer.parseInt(attributeValue(sheetRef, "sheetId")));
			final String sheetName = attributeValue(sheetRef, "name");
			this.sheetRefs.add(sheetName,  sheetRef);
			// Resolves the sheet's part path, e.g. Target worksheets/sheet1.xml becomes
			// xl/worksheets/sheet1.xml.
			final String sheetPath = getSheetPath(sheetName);
			// collect drawing object ids of the sheet
			final RelationShips sheetRelationShips = getRelationShips(getRelationPartOf(sheetPath));
			// A sheet without a relationships part contributes no drawing ids.
			if (sheetRelationShips == null) continue; 
			for (final Element rel: sheetRelationShips.rels.values()) {
				if (!attributeValue(rel, "Type").equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing")) continue;
				// The drawing Target is relative to the sheet part; shape ids and connector
				// start/end ids are all recorded so new drawing objects can avoid them.
				for(final Element drawingObject: elementsRecursive(getModel(getTargetAbsolutePath(sheetPath, attributeValue(rel, "Target"))),
						hasTagName("xdr:cNvPr").or(hasTagName("p:cNvPr")).or(hasTagName("a:stCxn")).or(hasTagName("a:endCxn")) ))
					drawobjectIds.add(Integer.parseInt(attributeValue(drawingObject, "id")));
			}
		}
		// A repeated name keeps the last definedName element.
		for(final Element definedName: elementsInPath(getModel("xl/workbook.xml"), tagPath("workbook", "definedNames", "definedName"))){
			this.definedNames.put(attributeValue(definedName, "name"), definedName);
		}
	}
	
	/**
	 * Hands every t element under the shared-strings root, including those of rich-text runs, to
	 * the matcher; edits land in the cached DOM and are written by save.
	 */
	public void substitueVariables(final PropertyMatcher matcher) {
		for (final Node text: elementsRecursive(firstChildElement(xnSharedStrings).getParentNode(), hasTagName("t"))){
			matcher.match(text);
		}
	}
	
	public void save(final String fileName) throws IOException {
		final File f = new File(fileName);
		// The output goes through LimitOutputStream with a one-gigabyte limit.
		final ZipOutputStream out = new ZipOutputStream(LimitOutputStream.buffered(f, LimitOutputStream.ONE_GB));
		// Stays true unless every entry was written, so the finally block deletes a partial file.
		boolean delete = true;
		try {
			final DOMImplementationLS domImplementationLS = DocumentBuilderUtil.getDOMImplementationLS(DOCBUILDER_FACTORY);
			for (final ZipEntry zipEntry: Collections.list(xlsxPack.entries())){
				out.putNextEntry(new ZipEntry(zipEntry.getName()));
				// Directories get an empty entry and no content.
				if (zipEntry.isDirectory()) continue;
				// A part that was parsed is serialized from its DOM so edits are kept; others are
				// copied byte for byte.
				final Document model = loadedModels.get(zipEntry.getName());
				if (model == null)
					StreamUtil.writeAllFromStream(xlsxPack.getInputStream(zipEntry), out);
				else
					writeXml(domImplementationLS, model, out);
			}
			// add new models
			for (final Map.Entry<String, Document> entry: addedModels.entrySet()){
				out.putNextEntry(new ZipEntry(entry.getKey()));
				writeXml(domImplementationLS, entry.getValue(), out);
			}
			// add new media resources
			for(final Map.Entry<String, MediaData> entry: addedMedias.entrySet()){
				out.putNextEntry(new ZipEntry(entry.getKey()));
				StreamUtil.writeAllFromStream(entry.getValue().getInputStream(), out);
			}
			// Reached only after every entry was written.
			delete = false;
		} catch (final ParserConfigurationException e) {
			throw new IOException(e);
		} finally {
			// The stream is closed before deleting so the file handle is released.
			out.close();
			if (delete) 
				f.delete();
		}
		
	}
	
	/**
	 * Overridable hook; the default delegates serialization to DomUtil.
	 */
	protected void writeXml(final DOMImplementationLS domImplementationLS, final Document model, final OutputStream out) throws IOException {
		DomUtil.writeXml(domImplementationLS, model, out);
	}
	
	public void close() throws IOException{
		this.xlsxPack.close();
	}
	/**
	 * Looks in parsed parts, then added parts, then parses from the zip and caches; returns null
	 * when the package has no such entry and wraps parse or I/O failures in RuntimeException.
	 */
	Document getModel(final String partName){
		Document model = this.loadedModels.get(partName);
		if (model == null)
			model = this.addedModels.get(partName);
		if (model == null)
			try {
				final ZipEntry zipEntry = xlsxPack.getEntry(partName);
				if (zipEntry == null)
					return null;
				this.loadedModels.put(partName, model = this.documentBuilder.parse(xlsxPack.getInputStream(zipEntry)));
			} catch (final SAXException e) {
				throw new RuntimeException(e);
			} catch (final IOException e) {
				throw new RuntimeException(e);
			}
		return model;
	}
	/**
	 * Resolves a relationship Target against the source part's folder. Example: partName
	 * xl/worksheets/sheet1.xml with target ../drawings/drawing1.xml starts from xl/worksheets,
	 * drops to xl on .., appends drawings and returns xl/drawings/drawing1.xml.
	 */
	static String getTargetAbsolutePath(final String partName, final String target){
		int slashFrom = 0;
		int slashNext;
		String absolutePartName = partName.substring(0, partName.lastIndexOf('/'));
		while ((slashNext = target.indexOf('/', slashFrom)) >= 0){
			final String folder = target.substring(slashFrom, slashNext);
			slashFrom = slashNext+1;
			if (folder.equals("..")) // go to the upper folder
				absolutePartName = absolutePartName.substring(0, absolutePartName.lastIndexOf('/'));
			else
				absolutePartName = absolutePartName + "/" + folder;
		}
		// A bare .. target names the parent folder itself.
		if (target.equals(".."))
			return absolutePartName.substring(0, absolutePartName.lastIndexOf('/'));
		else
			return absolutePartName + "/" + target.substring(slashFrom);
	}
	/**
	 * Inverse of getTargetAbsolutePath: matching leading folders are skipped and each other source
	 * folder adds ../. Example: xl/workbook.xml to xl/worksheets/sheet3.xml gives
	 * worksheets/sheet3.xml; xl/worksheets/sheet1.xml to xl/drawings/d1.xml gives
	 * ../drawings/d1.xml.
	 */
	static String getTargetRelativePath(final String sourcePart, final String targetPart){
		int sourceFrom = 0;
		int targetFrom = 0;
		int targetSlash = targetPart.indexOf('/', targetFrom);
		String res = "";
		int sourceSlash;
		while ((sourceSlash = sourcePart.indexOf('/', sourceFrom)) >= 0){
			if (sourceSlash-sourceFrom == targetSlash-targetFrom && sourcePart.substring(sourceFrom, sourceSlash).equals(targetPart.substring(sourceFrom, targetSlash))) {
				sourceFrom = sourceSlash+1;
				targetFrom = targetSlash+1;
				targetSlash = targetPart.indexOf('/', targetFrom);
			}else {
				res += "../";
				sourceFrom = sourceSlash+1;
			}
		}
		res += targetPart.substring(targetFrom);
		return res;
	}
	String getSheetRefPath(final Element sheetRef){
		// The sheet's r:id Target is relative to xl/workbook.xml.
		return getTargetAbsolutePath("xl/workbook.xml", attributeValue(workbookRels.getRelation(attributeValue(sheetRef, "r:id")), "Target"));
	}
	String getSheetPath(final String sheetName){
		final Element sheetRef = sheetRefs.find(sheetName);
		// Unknown sheet names yield null rather than an exception.
		if (sheetRef == null)
			return null;
		else 
			return getSheetRefPath(sheetRef);
	}
	public Document getSheet(final String sheetName){
		Document sheet = sheetDoms.get(sheetName);
		if (sheet == null) {
			final String sheetPath = getSheetPath(sheetName);
			// Unknown names are not cached, so a later call looks them up again.
			if (sheetPath == null) return null;
			else 
				this.sheetDoms.put(sheetName, sheet = getModel(sheetPath));
		}
		return sheet;
	}
	/**
	 * Wraps a Relationships root element and its entries by Id.
	 */
	static class RelationShips{
		/**
		 * lastNum tracks the highest numeric rIdN so new ids never repeat one: with rId1, rId7 and
		 * rIdX present, lastNum is 7 and the next id is rId8; ids not in rIdN form are indexed but
		 * ignored for numbering.
		 */
		static final Pattern SIMPLE_REL_ID_REGEXP = Pattern.compile("^rId(\\d+)$");
		int lastNum = 0;
		final Element xnRels;
		final HashMap<String, Element> rels = new HashMap<>();
		RelationShips(final Element xnRels) {
			this.xnRels = xnRels;
			for(final Element rel: elements(xnRels, hasTagName("Relationship"))) {
				final String id = attributeValue(rel, "Id");
				final Matcher matcher = SIMPLE_REL_ID_REGEXP.matcher(id);
				if (matcher.matches())
					lastNum = Math.max(Integer.parseInt(matcher.group(1)), lastNum);
				this.rels.put(id, rel);
			}
		}
		Element getRelation(final String id) {
			return this.rels.get(id);
		}
		String createRelation(final String target, final String type){
			// The element is appended to xnRels and indexed, so it is saved and findable at once.
			final String id = "rId" + (++lastNum);
			final Element rel = createElement(xnRels, "Relationship", 
					"Id",	id,
					"Type", type,
					"Target", target);
			this.rels.put(id, rel);
			return id;
		}
	}
	static String getRelationPartOf(final String partName){
		final int slash = partName.lastIndexOf('/');
		// Example: xl/worksheets/sheet1.xml maps to xl/worksheets/_rels/sheet1.xml.rels.
		return partName.substring(0, slash) + "/_rels" + partName.substring(slash) + ".rels";
	}
	RelationShips getRelationShips(final String relPartName){
		RelationShips relationShip = relationShips.get(relPartName);
		if (relationShip != null) return relationShip;
		// On a map miss a new wrapper is built over the cached DOM, so lastNum is recomputed from
		// the elements present at that moment.
		final Document model = getModel(relPartName);
		// A part with no relationships file yields null.
		if (model == null) return null;
		relationShip = new RelationShips(model.getDocumentElement());
		return relationShip;
	}
	RelationShips getOrCreateRelationShips(final String relPartName){
		final RelationShips rels = getRelationShips(relPartName);
		if (rels != null) return rels;
		final Document doc = documentBuilder.newDocument();
		// Registered in addedModels so save writes the new part even if no relationship is ever
		// added.
		this.addedModels.put(relPartName, doc);
		final Element xnRels = createElementNS(doc, "http://schemas.openxmlformats.org/package/2006/relationships", "Relationships");
		return new RelationShips(xnRels);
	}
	/**
	 * Finds the first number, starting from the remembered one or 1, whose name is neither a
	 * package entry nor a pending part. Example: with sheet1 and sheet2 in the package, sheet%d
	 * gives sheet3 and the next search starts at 4.
	 */
	private <V> String addAutoNumPart(final String partPattern, HashMap<String, V> parts, final V part) {
		Integer partNum = autoNumParts.get(partPattern);
		if (partNum == null)
			partNum = 1;
		String partName;
		while ((xlsxPack.getEntry(partName = String.format(partPattern, partNum))) != null || parts.containsKey(partName))
			++partNum;
		autoNumParts.put(partPattern, partNum + 1);
		parts.put(partName, part);
		return partName;
	}
	String addAutoNumModel(final String partPattern, final Document model) {
		return addAutoNumPart(partPattern, addedModels, model);
	}
	String addAutoNumMedia(final String partPattern, final MediaData mediaData) {
		return addAutoNumPart(partPattern, addedMedias, mediaData);
	}
	/**
	 * Returns max+1 and records it, so gaps are not reused: {1,2,5} gives 6, an empty set gives 1.
	 */
	int newId(final NavigableSet<Integer>ids){
		final int nextId = ids.isEmpty() ? 1 : ids.last()+1;
		ids.add(nextId);
		return nextId;
	}
	Element getOrCreateDefaultContentType(final String extension, final String type) {
		Element elt = this.extensionTypes.get(extension);
		// An existing entry is returned unchanged, even if its ContentType differs from type.
		if (elt == null) this.extensionTypes.put(extension, 
				elt = createElement(xnContentTypes, "Default",
						"Extension", extension,
						"ContentType", type));
		return elt;
	}
	Element getOrCreatePartContentType(final String partName, final String type) {
		// Content type PartNames are slash-prefixed: xl/worksheets/sheet3.xml is stored as
		// /xl/worksheets/sheet3.xml.
		final String partName_ = "/"+partName;
		Element elt = this.partNameTypes.get(partName_);
		if (elt == null) this.partNameTypes.put(partName_, 
				elt = createElement(xnContentTypes, "Override",
						"PartName", partName_,
						"ContentType", type));
		return elt;
	}
	
	/**
	 * The four XML whitespace characters.
	 */
	static boolean isSpace(char c) {
	      return (c == '\n' || c == '\r' || c == '\t' || c == ' ');
	}
	Integer getOrCreateSharedString(final String string) {
		// Identical text reuses the existing index; keys are the full text content, so a rich-text
		// si with the same concatenated text also matches.
		final Integer stringIndex = this.sharedStrings.keyIndex(string);
		if (stringIndex == null){
			final Element xn = createElement(createElement(xnSharedStrings, "si"), "t");
			// Leading or trailing whitespace gets xml:space=preserve so it is not dropped when the
			// text is read back.
			if (!string.isEmpty() && (isSpace(string.charAt(0)) || isSpace(string.charAt(string.length()-1))))
				xn.setAttribute("xml:space", "preserve");
			xn.setTextContent(string);
			// The returned index is the new si's position, since it is appended last both in the
			// DOM and in the list.
			return this.sharedStrings.add(string, xn);
		}else
			return stringIndex;
	}
	
	/**
	 * Registers a new worksheet part, relates it to the workbook and appends or inserts the sheet
	 * element before the given one. The returned index is the position in sheetRefs, which always
	 * appends at the end, even when the DOM element goes before another.
	 */
	int addSheetRef(final String sheetName, final Document sheetModel, final Element before) {
		final Element newSheetRef = before == null ? 
				createElement(this.xnSheets, "sheet") : 
				createElementBefore(this.xnSheets, "sheet", before);
		// The auto-numbered part name is made relative to workbook.xml, e.g.
		// worksheets/sheet3.xml, as relationship targets require.
		final String sheetRelPath = getTargetRelativePath("xl/workbook.xml", addAutoNumModel("xl/worksheets/sheet%d.xml", sheetModel));
		newSheetRef.setAttribute("name", sheetName);
		newSheetRef.setAttribute("sheetId", Integer.toString(newId(sheetIds)));
		newSheetRef.setAttribute("r:id", workbookRels.createRelation(sheetRelPath,
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet"));
		return this.sheetRefs.add(sheetName, newSheetRef);
	}
	
	void renameSheetRef(final int index, final String name) {
		final Element sheetRef = this.sheetRefs.get(index);
		sheetRef.setAttribute("name", name);
		// set drops the old name key, so the sheet is then found only by its new name.
		this.sheetRefs.set(index, name, sheetRef);
	}
	
	/**
	 * cellXfId indexes cellStyleXfs. A matching cell xf found by the constructor or an earlier
	 * call is reused; otherwise the style xf is copied into a new cell xf that points back via
	 * xfId, and its position is returned.
	 */
	int getOrCreateCellXfOfStyle(final int cellXfId) {
		final Element cellStyleXf = cellStyleXfs.get(cellXfId);
		Integer index = this.cellXfOfStyleXf.get(cellStyleXf);
		if (index == null){
			final Element newCellXf = createElement(xnCellXfs, "xf");
			copy(cellStyleXf, newCellXf);
			newCellXf.setAttribute("xfId", Integer.toString(cellXfId));
			index = this.cellXfs.size();
			this.cellXfOfStyleXf.put(cellStyleXf, index);
			this.cellXfs.add(newCellXf);
		}
		return index;
	}
	
	/**
	 * Compares attributes in both directions, except that an xfId on e2 alone is ignored, then
	 * requires every child of each side to match some same-named child of the other, recursively.
	 * Child counts are not compared: two identical children on one side match a single one on the
	 * other.
	 */
	static boolean isSameFormat(final Element e1, final Element e2){
		for (int i = 0; i < e1.getAttributes().getLength(); ++i){
			final Attr attr1 = (Attr) e1.getAttributes().item(i); 
			final Attr attr2 = e2.getAttributeNode(attr1.getNodeName());
			if (attr2 == null) return false;
			if (!attr1.getValue().equals(attr2.getValue())) return false;
		}
		final NamedNodeMap attributes2 = e2.getAttributes();
		for (int i = 0; i < attributes2.getLength(); ++i){
			final Attr attr2 = (Attr) attributes2.item(i); 
			if (!attr2.getNodeName().equals("xfId") && e1.getAttributeNode(attr2.getNodeName()) == null) return false;
		}
		for (final Element childe1: elements(e1, FILTER_ANY)){
			boolean found = false;
			for (final Element childe2: elements(e2, hasTagName(childe1.getNodeName()))){
				if (isSameFormat(childe1, childe2)) {
					found = true;
					break;
				}
			}
			if (!found) return false;
		}
		for (final Element childe2: elements(e2, FILTER_ANY)){
			boolean found = false;
			for (final Element childe1: elements(e1, hasTagName(childe2.getNodeName()))){
				if (isSameFormat(childe1, childe2)) {
					found = true;
					break;
				}
			}
			if (!found) return false;
		}
		return true;
	}

}
