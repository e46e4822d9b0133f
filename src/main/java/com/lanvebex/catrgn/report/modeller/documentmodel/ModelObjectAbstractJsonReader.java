/*
 * Rebuilds a report document model from a JSON tree. The JSON library is hidden behind the
 * accessor methods of JsonReaderInterface, with T used for JSON objects and U for JSON arrays.
 * readDocumentFromJson fills a Document in a fixed order: document parameters, then variables,
 * then the element tree. That order lets elements resolve names through the document's parameters
 * and variables. readChildrenFromJson recurses through "ch" arrays: it makes each element from its
 * "ty" string, attaches the element's nested children, sets the shared attributes, then reads the
 * attributes specific to that type. Variables, parameters, arguments and method receivers are
 * looked up in the document when one is given; when the document is null they are built from the
 * embedded JSON instead, as for document specifications.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

import com.lanvebex.catrgn.report.modeller.documentmodel.data.Style;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Method;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Image;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Code;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.VariableData;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprLiteral;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprVariable;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprVoid;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.Expression;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.MultiColumn;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.PageFormat;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.SetProperty;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Anchor;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.BodyRow;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Cell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Hyperlink;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Section;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Structure;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Table;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Parameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract because every JSON access (getStringFromJson, getJsonArray, containsKey, getKeySet and
 * the rest) comes from JsonReaderInterface and is supplied by a subclass for a concrete JSON
 * library.
 */
public abstract class ModelObjectAbstractJsonReader<T, U, V> implements JsonReaderInterface<T, U, V> {

	/**
	 * A null input yields an empty Document rather than an exception. Any failure while reading
	 * the element tree propagates to the caller, and no partial document is returned.
	 */
	public Document readDocumentFromJson(T jsonDocument) throws Exception {
		
		Document document = new Document();
		if (jsonDocument != null) {

			document.setLastDataId(getInt(jsonDocument, "lastDataId"));

			document.setName(getStringFromJson(jsonDocument,"n"));

			// The script code is optional, so the document keeps its own default when the key is
			// absent.
			if (containsKey(jsonDocument,"otsScriptCode")) {
				document.setOTScriptCode(getStringFromJson(jsonDocument,"otsScriptCode"));
			}
			document.setReadOnly(getBoolean(jsonDocument,"readOnly"));


			// first step : load dynamic parameters (aka variables) 
			U jdocParam = getJsonArray(jsonDocument,"docParams");
			// Loaded first because readDocumentParameterTypeFromJson, reached from both variables
			// and elements, reuses these instances by name through findDocumentParameter. Anything
			// read before this step would get detached copies instead.
			if (jdocParam != null){
				readParametersListFromJson(document.getDocumentParameters(), jdocParam, document);
			}
			
			// second step : load static parameters (aka "Variable")
			T jvars = getJsonObject(jsonDocument,"vars");
			// "vars" is a JSON object whose values are variable definitions. Elements in step
			// three resolve loop variables, receivers and parameters with document.getVariable, so
			// the variables must be added before the children are read.
			if (jvars != null){
				List<Variable> variables = readVariablesFromJson(jvars, document);
				for (Variable var : variables) {
					document.add(var);
				}
			}

			// third step: load children and set them as children of prev created document object
			U jch = getJsonArray(jsonDocument,"ch");
			if (jch != null){
				// The document serves both as the owning document and as the parent of the
				// top-level elements, so findContext and other parent walks end at it.
				List<DocumentElement> children = readChildrenFromJson(document, jch, document);
				for (DocumentElement child : children) {
					document.getChildren().add(child);
				}
			}
		}
		return document;
	}

	/**
	 * Always builds a new DocumentParameter and never looks one up, unlike
	 * readDocumentParameterTypeFromJson. The link to the document is set only when one is given,
	 * so parameters of a document specification stay unlinked.
	 */
	public DocumentParameter readDocumentParameterFromJson(T element, Document document) throws Exception {
		DocumentParameter docParam = new DocumentParameter();
		
		// Parameter
		docParam.setCardinality(getInt(element,"cardinality"));
		docParam.setLabel(getStringFromJson(element,"label"));
		docParam.setValueLabel(getStringFromJson(element,"valLabel"));
		docParam.setValue(getStringFromJson(element,"value"));

		// Variable
		docParam.setName(getStringFromJson(element,"n"));
		docParam.setTypeName(getStringFromJson(element,"tn"));
		docParam.setLabel(getStringFromJson(element,"label"));

		if (document != null) {
			docParam.setDocument(document);
		}

		return docParam;
	}

	/**
	 * A null array gives an empty list; otherwise the strings are copied in index order.
	 */
	public List<String> readListStringFromJson(U array) {

		List<String> value = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < getArraySize(array); i++) {
				value.add(getStringFromArrayindex(array, i));
			}
		}
		return value;
	}

	/**
	 * Errors are caught and printed, not rethrown. Parameters read before a failing entry stay in
	 * parent, later ones are dropped, and the caller carries on. Entries that are not JSON objects
	 * are skipped.
	 */
	public void readParametersListFromJson(List<DocumentParameter> parent, U array, Document document) {

		try {
			for (int i = 0; i < getArraySize(array); i++) {
				T child = getJsonObjectFromArray(array, i);
				if (child != null) {
					DocumentParameter docParam = readDocumentParameterFromJson(child, document);
					parent.add(docParam);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the elements in array order and skips entries that are not objects. Each element is
	 * fully built, including its whole subtree, before the next entry is read.
	 */
	private List<DocumentElement> readChildrenFromJson(Document document, U array, AbstractObject parent) throws Exception {

		List<DocumentElement> elementsList = new ArrayList<>();

		for (int i = 0; i < getArraySize(array); i++) {

			T child = getJsonObjectFromArray(array, i);
			if (child != null) {

				String jresult = getStringFromJson(child, "ty");
				// The factory picks the concrete class from the "ty" string, and the matching case
				// below casts to a fixed type. The two must agree for each string, otherwise the
				// cast throws ClassCastException.
				AbstractObject pton = AbstractObjectFactory.FACTORY.make(jresult);
				// The parent is set before the nested children are read. A CallContext deeper in
				// the tree depends on this, because findContext walks up getParent to reach its
				// Context.
				pton.setParent(parent);

				U jch = getJsonArray(child, "ch");
				setAbstractObjectChildren(document, jch, pton);
				// Nested children are read before the element's own attributes, so during child
				// reading the element has its parent but not yet its condition, style or type
				// fields.
				setDocElementAttributes(document, child, (DocumentElement)pton);

				// read the type-specific attributes
				switch (jresult) {

				case "table":
					Table table = (Table) pton; 
					elementsList.add(table);
					readTableFromJson(child, table);
					break;

				case "title":
					Section section = (Section) pton;
					elementsList.add(section);
					readSectionFromjson(child, section);
					break;

				// Both strings produce a Cell and read the same cell attributes.
				case "columnTitle":
				case "cell":
					Cell cell = (Cell) pton; 
					elementsList.add(cell);
					readCellFromJson(child, cell);
					break;

				case "line":
					BodyRow body = (BodyRow) pton;
					elementsList.add(body);
					readBodyRowFromJson(child, body);
					break;

				// These four types carry only an optional style string beyond the shared
				// attributes.
				case "titleRow":
				case "sectionTitle":
				case "listitem":
				case "paragraph":
					Structure allPurposeObject = (Structure) pton;
					if (containsKey(child,"style")) {
						allPurposeObject.setStyle(getStringFromJson(child,"style"));
					}
					elementsList.add(allPurposeObject);
					break;
					

				case "itemizedlist":
					com.lanvebex.catrgn.report.modeller.documentmodel.structure.List list = 
					(com.lanvebex.catrgn.report.modeller.documentmodel.structure.List) pton;
					elementsList.add(list);
					readListFromJson(child, list);
					break;

				case "ulink":
					Hyperlink link = (Hyperlink) pton;
					elementsList.add(link);
					readHyperLikFromJson(child, link);
					break;

				case "anchor":
					Anchor anchor = (Anchor) pton;
					elementsList.add(anchor);
					readAnchorFromJson(child, anchor);
					break;

				case "context":
					Context context = (Context) pton;
					elementsList.add(context);
					readContextFromJson(child, context, document);
					break;

				case "DataMethodCallLoop":
					Loop loop = (Loop) pton;
					elementsList.add(loop);
					readLoopFromJson(child, loop, document);
					break;

				case "DataMethodCallText":
					Text text = (Text) pton;
					elementsList.add(text);
					readTextfromJson(child, text, document);
					break;

				case "DataMethodCallImage":
					Image image = (Image) pton;
					elementsList.add(image);
					readImageFromJson(child, image, document);
					break;

				case "DataTerminalText":
					com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text dataTerminalText = (com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text) pton;
					elementsList.add(dataTerminalText);
					readDataTerminaltextFromJson(child, dataTerminalText);
					break;

				case "DataTerminalCode":
					Code code = (Code) pton;
					elementsList.add(code);
					readCodeFromJson(child, code); 
					break;

				case "DataTerminalVariable":
					VariableData variableData = (VariableData) pton;
					elementsList.add(variableData);
					readVariableDataFromJson(child, variableData, document);
					break;

				case "CallContext":
					ContextCall contextCall = (ContextCall) pton;
					elementsList.add(contextCall);
					readContextCallFromJson(child, contextCall, document);
					break;

				case "SetProperty":
					SetProperty setProperty = (SetProperty) pton;
					elementsList.add(setProperty);
					readSetPropertyFromJson(child, setProperty);
					break;

				case "PageFormat":
					PageFormat pageFormat = (PageFormat) pton;
					elementsList.add(pageFormat);
					readPageFormatFromJson(child, pageFormat);
					break;

				case "CallReportModel":
					ReportCall reportCall = (ReportCall) pton;
					elementsList.add(reportCall);
					readReportCallFromJson(child, reportCall, document);
					break;
					
				case "MultiColumn":
					MultiColumn multiColumn = (MultiColumn) pton;
					elementsList.add(multiColumn);
					readMultiColumnFromJson(child, multiColumn);
					break;
					
				default:
					// Any "ty" not listed here ends the whole read with this exception, thrown
					// only after the entry's subtree has already been built.
					throw new IllegalArgumentException("Failed read instantiate an object of the unexpected "+jresult+"' type.");

				}	
			}
		}
		return elementsList;
	}

	/**
	 * A null or empty array leaves the object untouched. Otherwise children are inserted at
	 * indexes 0, 1, 2 and so on in array order; for example, three JSON children become
	 * addChild(0, a), addChild(1, b) and addChild(2, c).
	 */
	private void setAbstractObjectChildren(Document document, U jch, AbstractObject object) throws Exception {
		if (jch != null) {
			if (getArraySize(jch) > 0) {
				List<DocumentElement> children = readChildrenFromJson(document, jch, object);
				if (children.size() > 0) {
					int i = 0;
					for (DocumentElement element : children) {
						object.addChild(i, element);
						i ++;
					}
				}
			}
		}
	}

	/**
	 * condition and comments are set only when their keys exist. conditionError also needs a
	 * non-null value. The type is always copied from "ty", repeating the string the factory used.
	 */
	private void setDocElementAttributes(Document document, T jDocElement, DocumentElement docElement) throws Exception {

		if (containsKey(jDocElement,"condition")) {
			docElement.setCondition(getStringFromJson(jDocElement,"condition"));
		}
		if (containsKey(jDocElement,"conditionError")) {
			if (getStringFromJson(jDocElement,"conditionError") != null) {
				docElement.setConditionError(getStringFromJson(jDocElement,"conditionError"));
			}
		}
		if (containsKey(jDocElement,"comments")) {
			docElement.setComments(getStringFromJson(jDocElement,"comments"));
		}

		docElement.setType(getStringFromJson(jDocElement,"ty"));
	}

	/**
	 * The keys only drive the iteration; each variable takes its name from "n" inside its value.
	 * Values that are not objects are skipped, and the order follows getKeySet.
	 */
	private List<Variable> readVariablesFromJson(T jobject, Document document) throws Exception {

		List<Variable> variables = new ArrayList<>();

		for (String okey : getKeySet(jobject)) {

			T jcKeyValue = getJsonObject(jobject, okey);
			if (jcKeyValue != null) {
				variables.add(readVariableFromJson(document, jcKeyValue));
			}
		}
		return variables;
	}

	/**
	 * Unlike the other structure readers, style is set even when the key is missing. Arguments and
	 * parameters are appended to the lists the Context already holds.
	 */
	private Context readContextFromJson(T jcontext, Context context, Document document) throws Exception {

		context.setName(getStringFromJson(jcontext,"n"));
		context.setStyle(getStringFromJson(jcontext,"style"));

		U jargs = getJsonArray(jcontext, "args");
		readArgumentListFromJson(context.getArguments(), jargs , context, document);

		U jparameters = getJsonArray(jcontext, "pars");
		readParameterListFromJson(context.getParameters() , jparameters, document);
		
		return context;
	}

	/**
	 * The mode is fixed once, from whether args was empty on entry. For an empty list each JSON
	 * argument is appended. For a filled list the JSON entries are matched by position: the
	 * existing argument keeps its parameter and gets a new expression, plus the error when one is
	 * present. For example, with two existing arguments, JSON entry 1 updates args.get(1). A JSON
	 * array longer than the list makes List.get throw IndexOutOfBoundsException.
	 */
	private void readArgumentListFromJson(List<Argument> args, U jargs, DocumentElement element, Document document) throws Exception {

		boolean empty = args.isEmpty();
		if (jargs != null) {
			int arraySize = getArraySize(jargs);
			for (int j = 0; j < arraySize; j++) {
				T jarg = castToJsonObject(getArrayIndex(jargs, j));
				Argument readArgument = readArgumentFromJson(jarg, element, document);
				if (empty) {
					args.add(readArgument);
				} else {
					args.get(j).setExpression(readArgument.getExpression());
					if (readArgument.getExpressionError().isPresent()) {
						args.get(j).setExpressionError(readArgument.getExpressionError().get());
					}
				}
			}
		}
	}

	/**
	 * A null jarg gives a bare Argument with no expression, parameter or element. With a document,
	 * the parameter is found by the "n" of the embedded "param" and cast to Parameter, so that
	 * name must resolve to a Parameter. Without a document, the parameter is built from the
	 * embedded JSON.
	 */
	private Argument readArgumentFromJson(T jarg, DocumentElement element, Document document) throws Exception {
		
		Argument arg = new Argument();
		
		if (jarg != null) {

			arg.setExpression(getStringFromJson(jarg,"expr"));
			if (containsKey(jarg,"exprError")) {
				arg.setExpressionError(getStringFromJson(jarg,"exprError"));
			}

			if (containsKey(jarg,"param")) {
				String paramId = getStringFromJson(castToJsonObject(get(jarg, "param")),"n");
				if (document != null) {
					arg.setParameter((Parameter)document.getVariable(paramId));
				} else {
					Parameter param = readParameterFromJson(getJsonObject(jarg, "param"));
					arg.setParameter(param);
				}
			}

			arg.setElement(element);
		}

		return arg;
	}

	/**
	 * Appends to params and returns that same list. With a document each entry is resolved by its
	 * "n" through getVariable; without one each entry is rebuilt by readParameterFromJson.
	 */
	private List<Parameter> readParameterListFromJson(List<Parameter> params, U jparams, Document document) throws Exception {
		Parameter parameter;
		if (jparams != null) {
			int arraySize = getArraySize(jparams);
			for (int j = 0; j < arraySize; j++) {
				String paramId = getStringFromJson(castToJsonObject(getArrayIndex(jparams, j)),"n");
				if (document != null) {
					parameter = (Parameter)document.getVariable(paramId);
					params.add(parameter);
				} else {
					parameter = readParameterFromJson(castToJsonObject(getArrayIndex(jparams, j)));
					params.add(parameter);
				}
			}
		}
		return params;
	}

	/**
	 * Returns null for a null input. A "cardinality" key selects a DocumentParameter; without it a
	 * plain Parameter is built. Both copy the same label, value, value label, name and type name.
	 */
	private Parameter readParameterFromJson(T jparameter) throws Exception {

		Parameter value = null;
		if (jparameter != null && jparameter != null) {
			// load dynamic parameters
			if (containsKey(jparameter,"cardinality")) {
				value = new DocumentParameter();
				((DocumentParameter)value).setCardinality(getInt(jparameter,"cardinality"));
				value.setLabel(getStringFromJson(jparameter,"label"));
				value.setValue(getStringFromJson(jparameter,"value"));
				value.setValueLabel(getStringFromJson(jparameter,"valLabel"));
				value.setName(getStringFromJson(jparameter,"n"));
				value.setTypeName(getStringFromJson(jparameter,"tn"));
			} else {
				// "static" parameters
				value = new Parameter();
				value.setLabel(getStringFromJson(jparameter,"label"));
				value.setValue(getStringFromJson(jparameter,"value"));
				value.setValueLabel(getStringFromJson(jparameter,"valLabel"));
				value.setName(getStringFromJson(jparameter,"n"));
				value.setTypeName(getStringFromJson(jparameter,"tn"));
			}
		}
		return value;
	}

	/**
	 * Call parameters are appended in array order to the method's existing list. The receiver is
	 * resolved by the "n" of "receiver" when a document is given, and built from that JSON
	 * otherwise.
	 */
	private void readMethodFromJson(Document document, T jobject, Method method) throws Exception {

		// Set call parameters
		if (containsKey(jobject,"callParameters")) {
			List<Expression> value = method.getCallParameters();
			U jarray = getJsonArray(jobject, "callParameters");
			for(int i = 0; i < getArraySize(jarray); i++) {
				Expression param = readExpressionfromJson(document, getJsonObjectFromArray(jarray, i));
				value.add(param);
			}
		}

		if (containsKey(jobject,"methodName")) {
			method.setMethodName(getStringFromJson(jobject,"methodName"));
		}
		if (containsKey(jobject,"did")) {
			method.setDataId(getStringFromJson(jobject,"did"));
		}
		if (containsKey(jobject,"sep")) {
			method.setSeparator(getStringFromJson(jobject,"sep"));
		}
		if (document != null) {
			String varname = getStringFromJson(getJsonObject(jobject,"receiver"),"n");
			method.setReceiver(document.getVariable(varname));
		} else {
			Variable var = readVariableFromJson(document, getJsonObject(jobject, "receiver"));
			method.setReceiver(var);
		}
	}

	/**
	 * The first key found decides the kind, in the order expr, value, var, ty. For example,
	 * {"expr":"a+1","value":"3"} gives an ExprCode for "a+1" and ignores "value". An object with
	 * none of these keys gives null, and readMethodFromJson adds that null to the call parameters.
	 */
	private Expression readExpressionfromJson(Document document, T jexpression) throws Exception {
		Expression expression = null;
		if (containsKey(jexpression, "expr")) {
			expression = new ExprCode(getStringFromJson(jexpression,"expr"));
			if (containsKey(jexpression,"exprError")) {
				((ExprCode) expression).setExpressionError(getStringFromJson(jexpression,"exprError"));
			}
		} else if (containsKey(jexpression,"value")) {
			expression = new ExprLiteral(getStringFromJson(jexpression,"value"));
		} else if (containsKey(jexpression,"var")) {
			// The variable is read from the embedded JSON, not through getVariable. When it has
			// "cardinality" and a document is given, readDocumentParameterTypeFromJson still
			// returns the document's own instance.
			expression = new ExprVariable(readVariableFromJson(document, getJsonObject(jexpression, "var")));
		} else if (containsKey(jexpression,"ty")) {
			expression = new ExprVoid(getStringFromJson(jexpression,"ty"));
		}
		return expression;
	}

	/**
	 * A null input returns an empty DocumentParameter instead of null. Otherwise the keys choose
	 * the kind: "cardinality" gives a DocumentParameter, "value" gives a Parameter, and anything
	 * else gives a plain Variable. For example, {"n":"x","tn":"int","value":"3"} becomes a
	 * Parameter.
	 */
	private Variable readVariableFromJson(Document document, T jvariable) throws Exception {
		Variable value;

		value = new DocumentParameter();

		if (jvariable != null) {
			if (containsKey(jvariable,"cardinality")) {
				// load dynamic parameters
				value = readDocumentParameterTypeFromJson(document, jvariable);
			} else if (containsKey(jvariable,"value")) {
				// "static" parameters
				value = readParameterTypeFromJson(document, jvariable);
			} else {
				value = readVariableTypeFromJson(document, jvariable);
			}
		}
		return value;
	}

	/**
	 * The name match ignores case and returns the first hit, so "year" finds a parameter named
	 * "Year". It returns null when nothing matches. A null docParamID throws NullPointerException
	 * when the list is not empty.
	 */
	private DocumentParameter findDocumentParameter(String docParamID, List<DocumentParameter> documentParameters) {
		for (int i = 0; i < documentParameters.size(); i ++) {
			if (docParamID.equalsIgnoreCase(documentParameters.get(i).getName())) {
				return documentParameters.get(i);
			}
		}
		return null;
	}

	/**
	 * When the document already holds a parameter with this name, that instance is returned and
	 * the rest of the JSON is ignored, so every reference shares one object. Only when no match
	 * exists is a new one built from the JSON.
	 */
	private DocumentParameter readDocumentParameterTypeFromJson(Document document, T jDocParam) throws Exception {
		String n = "";
		String tn = "";
		String label = "";
		n = getStringFromJson(jDocParam,"n");

		if (document != null) {
			DocumentParameter docParam = findDocumentParameter(n, document.getDocumentParameters());
			if (docParam != null) {
				return docParam;
			}
		}			

		tn = getStringFromJson(jDocParam,"tn");
		label = getStringFromJson(jDocParam,"label");
		DocumentParameter docParam = new DocumentParameter(document, n, tn, label);

		docParam.setCardinality(getInt(jDocParam,"cardinality"));
		docParam.setValue(getStringFromJson(jDocParam,"value"));
		docParam.setValueLabel(getStringFromJson(jDocParam,"valLabel"));


		if (document != null) {
			docParam.setDocument(document);
		}

		return docParam;
	}

	/**
	 * Always builds a new Parameter. document may be null here when the caller had none.
	 */
	private Parameter readParameterTypeFromJson(Document document, T jParam) throws Exception {

		String n = getStringFromJson(jParam,"n");
		String tn = getStringFromJson(jParam,"tn");
		String label = getStringFromJson(jParam,"label");

		Parameter param = new Parameter(document, n, tn, label);
		param.setValue(getStringFromJson(jParam,"value"));
		param.setValueLabel(getStringFromJson(jParam,"valLabel"));

		return param;
	}

	/**
	 * setDocument repeats the document already passed to the constructor, so the link also holds
	 * when document is null.
	 */
	private Variable readVariableTypeFromJson(Document document, T jVar) throws Exception {

		String name = getStringFromJson(jVar,"n");
		String tn = getStringFromJson(jVar,"tn");

		Variable variable = new Variable(document,name, tn);
		variable.setDocument(document);
		return variable;
	}

	/**
	 * A null input returns null. The specification's parameters are read with a null document, so
	 * they are new objects that are not linked to the current document.
	 */
	private DocumentSpecification readDocumentSpecificationFromJson(T jdocumentSpecification, Document document) throws Exception {
		DocumentSpecification docSpecification = null;
		if (jdocumentSpecification != null) {
			docSpecification = new DocumentSpecification();
			if (containsKey(jdocumentSpecification,"id")) {
				docSpecification.setId(getStringFromJson(jdocumentSpecification,"id"));
			}
			docSpecification.setLabel(getStringFromJson(jdocumentSpecification, "label"));
			docSpecification.setName(getStringFromJson(jdocumentSpecification, "n"));
			docSpecification.setTooltip(getStringFromJson(jdocumentSpecification, "tooltip"));
			U jdocParam = getJsonArray(jdocumentSpecification, "docParams");
			readParametersListFromJson(docSpecification.getDocumentParameters(), jdocParam, null);
		}

		return docSpecification;
	}

	/**
	 * The integer "style" is a bit set: 1 is underlined, 2 is italic and 4 is bold. For example, 5
	 * = 4 + 1 gives bold and underlined. Any value outside 1 to 7 sets all three flags to false. A
	 * missing key leaves the Style with its defaults. For these data elements "style" is a number,
	 * while structure elements store "style" as a string.
	 */
	private Style readSyleFromJson(T jObject) throws Exception {

		Style style = new Style();

		if (containsKey(jObject,"style")) {
			int jresult = getInt(jObject, "style");

			boolean bold = false;
			boolean italic = false;
			boolean underlined = false;
			switch (jresult) {
			case 1: 
				underlined = true;
				break;

			case 2: 
				italic = true;
				break;

			case 3: 
				italic = true;
				underlined = true;
				break;

			case 4: 
				bold = true;
				break;

			case 5: 
				bold = true;
				underlined = true;
				break;

			case 6: 
				bold = true;
				italic = true;
				break;

			case 7: 
				bold = true;
				italic = true;
				underlined = true;
				break;
			}
			style.setBold(bold);
			style.setItalic(italic);
			style.setUnderlined(underlined);
		}
		return style;
	}

	// Objects read 
	private void readAnchorFromJson(T jobject, Anchor object) {
		// The name is always set; nameError and style only when their keys exist.
		object.setName(getStringFromJson(jobject, "n"));
		if (containsKey(jobject, "nameError")) {
			object.setNameError(getStringFromJson(jobject, "nameError"));
		}

		if (containsKey(jobject,"style")) {
			object.setStyle(getStringFromJson(jobject, "style"));
		}
	}

	/**
	 * style and urlError are optional, while target, targetError and url are always read.
	 */
	private void readHyperLikFromJson(T jobject, Hyperlink object) {

		if (containsKey(jobject,"style")) {
			object.setStyle(getStringFromJson(jobject, "style"));
		}

		object.setTarget(getStringFromJson(jobject, "target"));
		object.setTargetError(getStringFromJson(jobject, "targetError"));
		object.setUrl(getStringFromJson(jobject, "url"));
		if (containsKey(jobject,"urlError")) {
			object.setUrlError(getStringFromJson(jobject,"urlError"));
		}
	}

	/**
	 * numbered is always read; style and ignoreIfEmpty only when present.
	 */
	private void readListFromJson(T jobject, com.lanvebex.catrgn.report.modeller.documentmodel.structure.List object) {

		if (containsKey(jobject, "style")) {
			object.setStyle(getStringFromJson(jobject, "style"));
		}

		if (containsKey(jobject, "ignoreIfEmpty")) {
			object.setIgnoreIfEmpty(getBoolean(jobject,"ignoreIfEmpty"));
		}

		object.setNumbered(getBoolean(jobject, "numbered"));
	}

	/**
	 * Both attributes are optional and keep the Section's defaults when absent.
	 */
	private void readSectionFromjson(T jobject, Section object) {

		if (containsKey(jobject, "ignoreIfEmpty")) {
			object.setIgnoreIfEmpty(getBoolean(jobject, "ignoreIfEmpty"));
		}
		
		if (containsKey(jobject, "style")) {
			object.setStyle(getStringFromJson(jobject, "style"));
		}
		
	}

	/**
	 * Same optional attributes as a section: ignoreIfEmpty and style.
	 */
	private void readTableFromJson(T jobject, Table object) {
		if (containsKey(jobject, "ignoreIfEmpty")) {
			object.setIgnoreIfEmpty(getBoolean(jobject, "ignoreIfEmpty"));
		}
		
		if (containsKey(jobject, "style")) {
			object.setStyle(getStringFromJson(jobject, "style"));
		}
	}

	/**
	 * hmerge and vmerge are always read. Their error texts come from the short keys "hMError" and
	 * "vMError". Width and style are optional.
	 */
	private void readCellFromJson(T jobject, Cell object) {
		object.setHmerge(getStringFromJson(jobject, "hmerge"));
		object.setVmerge(getStringFromJson(jobject, "vmerge"));
		if (containsKey(jobject, "columnWidth")) {
			object.setColumnWidth(getStringFromJson(jobject, "columnWidth"));
		}
		if (containsKey(jobject, "hMError")) {
			object.setHmergeError(getStringFromJson(jobject, "hMError"));
		}
		if (containsKey(jobject, "vMError")) {
			object.setVmergeError(getStringFromJson(jobject, "vMError"));
		}
		if (containsKey(jobject, "style")) {
			object.setStyle(getStringFromJson(jobject, "style"));
		}
	}

	/**
	 * Same optional ignoreIfEmpty and style handling as a table.
	 */
	private void readBodyRowFromJson(T jobject, BodyRow object) {
		if (containsKey(jobject, "ignoreIfEmpty")) {
			object.setIgnoreIfEmpty(getBoolean(jobject, "ignoreIfEmpty"));
		}
		if (containsKey(jobject, "style")) {
			object.setStyle(getStringFromJson(jobject, "style"));
		}
	}

	/**
	 * The JSON key "loopIfNull" feeds setLoopWhenEmpty. The loop variable is resolved by its name
	 * in the document, or rebuilt from "var" without one. Then the shared Method fields, such as
	 * receiver and call parameters, are read, because Loop is handled as a Method.
	 */
	private void readLoopFromJson(T jobject, Loop object, Document document) throws Exception {
		object.setLoopWhenEmpty(getBoolean(jobject, "loopIfNull"));
		object.setReverseOrder(getBoolean(jobject, "reverseOrder"));

		if (containsKey(jobject, "sortAttrName")) {
			object.setSortAttributeName(getStringFromJson(jobject, "sortAttrName"));
		}

		String varname = getStringFromJson(getJsonObject(jobject,"var"),"n");
		if (document != null) {
			object.setVariable(document.getVariable(varname));
		} else {
			object.setVariable(readVariableFromJson(null, getJsonObject(jobject, "var")));
		}

		readMethodFromJson(document, jobject, object);
	}

	/**
	 * The style is decoded from the integer flags, then the shared Method fields are read.
	 */
	private void readTextfromJson(T jobject, Text object, Document document) throws Exception {

		object.setStyle(readSyleFromJson(jobject));
		readMethodFromJson(document, jobject, object);
	}

	/**
	 * changeOrientation is optional, but paperSize is always read before the shared Method fields.
	 */
	private void readImageFromJson(T jobject, Image object, Document document) throws Exception {

		if (containsKey(jobject, "changeOrientation")) {
			object.setChangeOrientation(getBoolean(jobject, "changeOrientation"));
		}
		object.setPaperSize(getStringFromJson(jobject, "paperSize"));

		readMethodFromJson(document, jobject, object);
	}

	/**
	 * edit, text and the integer style are always read; sep and did only when present.
	 */
	private void readDataTerminaltextFromJson(T jobject, com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text object) throws Exception {

		object.setEditable(getBoolean(jobject, "edit"));
		object.setStyle(readSyleFromJson(jobject));
		object.setText(getStringFromJson(jobject, "text"));

		if (containsKey(jobject,"sep")) {
			object.setSeparator(getStringFromJson(jobject,"sep"));
		}

		if (containsKey(jobject,"did")) {
			object.setDataId(getStringFromJson(jobject,"did"));
		}
	}

	/**
	 * code and the integer style are always read; did, sep and codeError only when present.
	 */
	private void readCodeFromJson(T jobject, Code object) throws Exception {

		if (containsKey(jobject,"did")) {
			object.setDataId(getStringFromJson(jobject,"did"));
		}
		if (containsKey(jobject,"sep")) {
			object.setSeparator(getStringFromJson(jobject,"sep"));
		}
		object.setCode(getStringFromJson(jobject,"code"));
		if (containsKey(jobject,"codeError")) {
			object.setCodeError(getStringFromJson(jobject,"codeError"));
		}

		object.setStyle(readSyleFromJson(jobject));
	}

	/**
	 * Same did, sep and style handling as the other terminals. The variable is then resolved by
	 * name in the document, or rebuilt from "var" when there is no document.
	 */
	private void readVariableDataFromJson(T jobject, VariableData object, Document document) throws Exception {

		if (containsKey(jobject,"did")) {
			object.setDataId(getStringFromJson(jobject,"did"));
		}
		if (containsKey(jobject,"sep")) {
			object.setSeparator(getStringFromJson(jobject,"sep"));
		}
		object.setStyle(readSyleFromJson(jobject));

		String varname = getStringFromJson(getJsonObject(jobject,"var"),"n");
		if (document != null) {
			object.setVariable(document.getVariable(varname));
		} else {
			object.setVariable(readVariableFromJson(document, getJsonObject(jobject, "var")));
		}
	}

	/**
	 * Walks up the parents until it meets a Context. It has no other stopping case, so a
	 * CallContext must sit somewhere below a context element. It works during reading only because
	 * readChildrenFromJson sets parents before reading children.
	 */
	private Context findContext(AbstractObject parent) {
		if (parent instanceof Context) {
			return (Context) parent;
		} else {
			return findContext(parent.getParent());
		}
	}

	private void readContextCallFromJson(T jobject, ContextCall object, Document document) throws Exception {
		// Done first and from the parent chain, since the JSON entry carries no reference to its
		// context.
		object.setContext(findContext(object.getParent()));

		// manage arguments
		U jargs = getJsonArray(jobject, "args");
		// The arguments go into the call's existing list, following the positional update rule of
		// readArgumentListFromJson.
		readArgumentListFromJson(object.getArguments(), jargs, object, document);

		object.setName(getStringFromJson(jobject, "n"));
	}

	private void readSetPropertyFromJson(T jobject, SetProperty object) throws Exception {

		// edit, expr and n are always read; exprError only when present.
		object.setEditable(getBoolean(jobject, "edit"));
		object.setExpression(getStringFromJson(jobject, "expr"));
		if (containsKey(jobject,"exprError")) {
			object.setExpressionError(getStringFromJson(jobject, "exprError"));
		}
		object.setName(getStringFromJson(jobject, "n"));
	}

	private void readPageFormatFromJson(T jobject, PageFormat object) throws Exception {

		// Both keys are optional, so the PageFormat keeps its defaults for any that are missing.
		if (containsKey(jobject, "orientation")) {
			object.setOrientation(getStringFromJson(jobject, "orientation"));
		}
		if (containsKey(jobject, "paperSize")) {
			object.setPaperSize(getStringFromJson(jobject, "paperSize"));
		}
	}

	private void readReportCallFromJson(T jobject, ReportCall object, Document document) throws Exception {

		// The called report is linked to the document being read, and its specification, when
		// present, is read with that document.
		object.setDocument(document);
		object.setName(getStringFromJson(jobject, "n"));
		if (containsKey(jobject, "id")) {
			object.setId(getStringFromJson(jobject, "id"));
		}

		if (containsKey(jobject, "docSpec")) {
			T jdocSpec = getJsonObject(jobject, "docSpec");
			object.setSpecification(readDocumentSpecificationFromJson(jdocSpec, document));
		}

		// manage arguments
		U jargs = getJsonArray(jobject, "args");
		readArgumentListFromJson(object.getArguments(), jargs, object, document);
	}

	private void readMultiColumnFromJson(T jobject, MultiColumn object) throws Exception {

		// count is read only when present, otherwise the MultiColumn keeps its default.
		if (containsKey(jobject, "count")) {
			object.setCount(getInt(jobject, "count"));
		}
	}
}
