/*
 * Turns a report document model into a tree of JSON objects and arrays. The JSON operations it
 * calls, such as newJsonObject, add, addObject, addArray, addObjectInArray and forceAdd, are
 * reached through JsonWriterInterface, so a subclass decides what the object type T and array type
 * U really are. writeDocumentToJson writes the document-level fields and then descends through the
 * element tree. writeChildrenToJson and getCorrectDocElement call each other: the second writes
 * the shared fields, picks a type-specific writer from the element's type string, and then
 * recurses into that element's children. Empty strings, absent optionals and false ignore-if-empty
 * flags are mostly left out of the output.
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

import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so an instance keeps no state between calls, and every write method builds
 * new JSON containers for its result.
 */
public abstract class ModelObjectAbstractJsonWriter<T, U> implements JsonWriterInterface<T, U>{

	/**
	 * Writes the keys in the order name, last data id, optional script code, read-only flag,
	 * document parameters, parameters, variables and finally the recursively built "ch" array of
	 * top-level elements.
	 */
	public T writeDocumentToJson(Document doc) throws Exception {
		T js = newJsonObject();
		{
			add(js, "n", doc.getName());
			add(js, "lastDataId", doc.getLastDataId(false));

			// The script code key is left out entirely when the value is null, instead of being
			// passed to add.
			if (doc.getOTScriptCode() != null) {
				add(js, "otsScriptCode", doc.getOTScriptCode());
			}
			add(js, "readOnly", doc.isReadOnly());
			addArray(js, "docParams", writeDocumentParameterListToJson(doc.getDocumentParameters()));
			addObject(js, "pars", writeParametersToJson(doc.getParameters()));
			addObject(js, "vars", writeVariablesToJson(doc.getVariables()));
			addArray(js, "ch", writeChildrenToJson(doc.getChildren()));
		}
		return js;
	}

	/**
	 * The id is an Optional and is written only when present, while label and tooltip are always
	 * passed to add. This method is also reused to nest a "docSpec" object inside report-call
	 * elements.
	 */
	public T writeDocumentSpecificationToJson(DocumentSpecification docSpec) throws Exception {
		T js = newJsonObject();
		{
			add(js, "n", docSpec.getName());
			if (docSpec.getId().isPresent()) {
				add(js, "id", docSpec.getId().get());
			}
			add(js, "label", docSpec.getLabel());
			add(js, "tooltip", docSpec.getTooltip());
			addArray(js, "docParams", writeDocumentParameterListToJson(docSpec.getDocumentParameters()));

		}
		return js;
	}

	/**
	 * Uses the same short keys as the variable and parameter writers ("n", "tn", "valLabel"), so
	 * readers of the JSON can treat the three shapes alike.
	 */
	public T writeDocumentParameterToJson(DocumentParameter documentParameter) throws Exception {
		T js = newJsonObject();
		{
			add(js, "n", documentParameter.getName());
			add(js, "cardinality", documentParameter.getCardinality());
			add(js, "label", documentParameter.getLabel());
			add(js, "valLabel", documentParameter.getValueLabel());
			add(js, "value", documentParameter.getValue());
			add(js, "tn", documentParameter.getTypeName());
		}
		return js;
	}

	/**
	 * The counter i gives each object its array position in list order, so three parameters land
	 * at indexes 0, 1 and 2. An empty list yields an empty array.
	 */
	public U writeDocumentParameterListToJson(List<DocumentParameter> docParamsList) throws Exception {
		U js = newJsonArray();
		{
			int i = 0;
			for (DocumentParameter docParam : docParamsList) {
				addObjectInArray(js, writeDocumentParameterToJson(docParam), i);
				i++;
			}
		}
		return js;
	}


	/**
	 * Each map key becomes a property name of the result, and the matching variable is written as
	 * a nested object. Property order follows the map's iteration order.
	 */
	private T writeVariablesToJson(Map<String, Variable> variables) throws Exception {
		T js = newJsonObject();
		{
			for (Map.Entry<String, Variable> e : variables.entrySet()) {
				addObject(js, e.getKey(), writeVariableToJson(variables.get(e.getKey())));
			}
		}
		return js;
	}

	/**
	 * Overloads the List-based writeParametersToJson further down. This Map version returns an
	 * object of plain key/value strings, while the List version returns an array of parameter
	 * objects.
	 */
	private T writeParametersToJson(Map<String, String> parMap) throws Exception {
		T js = newJsonObject();
		{
			for (Map.Entry<String, String> e : parMap.entrySet()) {
				add(js, e.getKey(), e.getValue());
			}
		}
		return js;
	}






	/**
	 * Every element object receives condition, conditionError, comments and "ty" before its
	 * type-specific keys, and "ch" always comes last. An element whose type matches no case still
	 * gets the shared keys and its children.
	 */
	private T getCorrectDocElement(DocumentElement e) throws Exception {
		DocumentElement documentElement = e;
		String type = documentElement.getType();

		T js = newJsonObject();
		{
			writeIfNotDefault(js, "condition", documentElement.getCondition());

			// The condition error is an Optional, and writeIfNotDefault also drops its value when
			// it is an empty string.
			if (documentElement.getConditionError().isPresent())
				writeIfNotDefault(js, "conditionError", documentElement.getConditionError().get());
			writeIfNotDefault(js, "comments", documentElement.getComments());

			add(js, "ty", type);
			// Each case casts the element to the class belonging to its type string. A type string
			// that does not match the element's real class throws ClassCastException, and a null
			// type makes the string switch throw NullPointerException.
			switch (type) {

				case "title":
					writeSectionToJson(js, (Section)documentElement);
					break;
				// These four types carry nothing beyond a style string, which is skipped when null
				// or empty.
				case "sectionTitle":
				case "titleRow":
				case "paragraph":
				case "listitem":
					writeIfNotDefault(js, "style", ((Structure)documentElement).getStyle());
					break;
				case "itemizedlist":
					// The fully qualified name is needed because java.util.List is imported under
					// the same simple name.
					writeItemizedListToJson(js, (com.lanvebex.catrgn.report.modeller.documentmodel.structure.List)documentElement);
					break;
				case "ulink":
					writeHyperLinkToJson(js, (Hyperlink)documentElement);
					break;
				case "anchor":
					writeAnchorToJson(js, (Anchor)documentElement);
					break;
				case "context":
					writeContextToJson(js, (Context)documentElement);
					break;
				case "table":
					writeTableToJson(js, (Table)documentElement);
					break;
				case "line":	
					writeBodyRowToJson(js, (BodyRow)documentElement);
					break;
				case "cell":
				// Column titles are written exactly like cells.
				case "columnTitle":
					writeCellToJson(js, (Cell)documentElement);
					break;
					// To work with Method
				case "DataMethodCallLoop":
					writeLoopToJson(js, (Loop)documentElement);
					break;
				case "DataMethodCallText":
					writeTextToJson(js, (Text)documentElement);
					break;
				case "DataMethodCallImage":
					writeImageToJson(js, (Image)documentElement);
					break;
					// To work with Data (Terminal)
				case "DataTerminalText":
					writeTerminalTextToJson(js, (com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text)documentElement);
					break;
				case "DataTerminalCode":
					writeCodeToJson(js, (Code)documentElement);
					break;
				case "DataTerminalVariable":
					writeVariableDatatoJson(js, (VariableData)documentElement);
					break;
					// Instructions
				case "CallContext":
					writeContextCallToJson(js, (ContextCall)documentElement);
					break;
				case "SetProperty":
					writeSetPropertyToJson(js, (SetProperty)documentElement);
					break;
				case "PageFormat":
					writePageFormatToJson(js, (PageFormat)documentElement);
					break;
				case "CallReportModel":
					writeReportCallToJson(js, (ReportCall)documentElement);
					break;
				case "MultiColumn":
					writeMultiColumnToJson(js, (MultiColumn)documentElement);	
					break;
				default:
					break;
			}
			// Recursing here makes the nesting depth of the JSON equal to the depth of the element
			// tree. Leaf elements get an empty "ch" array.
			addArray(js, "ch", writeChildrenToJson(documentElement.getChildren()) );
		}
		return js;
	}

	private U writeChildrenToJson(java.util.List<DocumentElement> children) throws Exception {
		U js = newJsonArray();
		{
			int i = 0;
			for (DocumentElement child : children) {
				addObjectInArray(js, getCorrectDocElement(child), i);
				i++;
			}
		}
		return js;
	}

	/**
	 * The name and type name go through forceAdd rather than add. Cardinality is written only for
	 * a DocumentParameter. Label, value and value label are written for either a DocumentParameter
	 * or a Parameter, so a plain Variable gets just the two names.
	 */
	private T writeVariableToJson(Variable variable) throws Exception {
		T js = newJsonObject();
		{
			forceAdd(js, "n", variable.getName());
			forceAdd(js, "tn", variable.getTypeName());

			if (variable instanceof DocumentParameter) {
				add(js, "cardinality", ((DocumentParameter)variable).getCardinality());
			}		
			if (variable instanceof DocumentParameter || variable instanceof Parameter) {
				forceAdd(js, "label", ((Parameter)variable).getLabel());
				forceAdd(js, "value", ((Parameter) variable).getValue());
				forceAdd(js, "valLabel", ((Parameter) variable).getValueLabel());
			}
		}
		return js;
	}

	/**
	 * The four instanceof checks are separate ifs, not else-ifs, so every matching branch adds its
	 * keys to the same object. An expression of none of these classes yields an empty object.
	 */
	private T writeExpressionToJson(Expression exp) throws Exception {
		T js = newJsonObject();
		{
			if (exp instanceof ExprCode) {
				ExprCode exprCode = (ExprCode)exp;
				add(js, "expr", exprCode.getExpression());

				if (exprCode.getExpressionError().isPresent())
					add(js, "exprError", exprCode.getExpressionError().get());
			}
			if (exp instanceof ExprLiteral) {
				add(js, "value", ((ExprLiteral)exp).getValue());
			} 

			if (exp instanceof ExprVariable) {
				ExprVariable exprVariable = (ExprVariable)exp;
				addObject(js, "var", writeVariableToJson(exprVariable.getVariable()));

			}
			if (exp instanceof ExprVoid) {
				ExprVoid exprEmpty = (ExprVoid)exp;
				add(js, "ty", exprEmpty.getType());
			}
		}
		return js;
	}

	/**
	 * Writes into the caller's object instead of returning one. The "callParameters" key is left
	 * out when the list is empty, but the receiver is always written as a nested variable object.
	 */
	private void writeMethodToJson(T js, Method method) throws Exception {
		java.util.List<Expression> params = method.getCallParameters();
		if (!params.isEmpty()) {
			U arrJs = newJsonArray();
			addArray(js, "callParameters", arrJs);
			{
				int i = 0;
				for (Expression e : params) {
					addObjectInArray(arrJs, writeExpressionToJson(e), i);
					i++;
				}
			}
		}
		if (method.getMethodName().isPresent())
			add(js, "methodName", method.getMethodName().get());
		if (method.getDataId() != null)
			add(js, "did", method.getDataId());
		if (method.getSeparator() != null)
			add(js, "sep", method.getSeparator());
		addObject(js, "receiver", writeVariableToJson(method.getReceiver()));
	}

	/**
	 * Writes the same keys as writeDocumentParameterToJson except cardinality. It serves the List
	 * overload below and the "param" entry of each argument.
	 */
	private T writeParameterToJson(Parameter par) throws Exception {
		T js = newJsonObject();
		{
			add(js, "n", par.getName());
			add(js, "label", par.getLabel());
			add(js, "value", par.getValue());
			add(js, "valLabel", par.getValueLabel());
			add(js, "tn", par.getTypeName());
		}
		return js;

	}

	/**
	 * Overloads the Map-based writeParametersToJson. It returns an array in list order and is used
	 * for context parameters.
	 */
	private U writeParametersToJson(java.util.List<Parameter> pars) throws Exception {
		U js = newJsonArray();
		{
			int i = 0;
			for (Parameter par : pars) {
				addObjectInArray(js, writeParameterToJson(par), i);
				i++;
			}
		}
		return js;
	}














	/**
	 * The returning variant, used to nest a context under a context-call element. A null context
	 * gives an empty object instead of an exception.
	 */
	private T writeContextToJson(Context context) throws Exception {
		T js =newJsonObject();
		{
			if (context != null) {
				add(js, "n", context.getName());
				writeIfNotDefault(js, "style", context.getStyle());
				addArray(js, "pars", writeParametersToJson(context.getParameters()));
				addArray(js, "args", writeArgumentsToJson(context.getArguments()));
			}
		}
		return js;
	}
	
	/**
	 * The in-place variant, used when the element itself is a context. It writes the same four
	 * keys into the element's own object.
	 */
	private void writeContextToJson(T js, Context documentElement) throws Exception{
		Context ctx = documentElement;
		if (ctx != null) {
			add(js, "n", ctx.getName());
			writeIfNotDefault(js, "style", ctx.getStyle());
			addArray(js, "pars", writeParametersToJson(ctx.getParameters()));
			addArray(js, "args", writeArgumentsToJson(ctx.getArguments()));
		}
	}

	private void writeAnchorToJson(T js, Anchor anchor) throws Exception{
		add(js, "n", anchor.getName());
		writeIfNotDefault(js, "style", anchor.getStyle());
		// Only the presence of a name error is recorded, under a fixed string value, not the
		// error's own content.
		if (anchor.getNameError().isPresent())
			add(js, "nameError", "nameError");
	}

	/**
	 * Target, url and target error are always passed to add. The url error is written only when
	 * its Optional is present, and the style only when it is non-empty.
	 */
	private void writeHyperLinkToJson(T js, Hyperlink hyperLink) throws Exception{
		add(js, "target", hyperLink.getTarget());
		add(js, "url", hyperLink.getUrl());
		add(js, "targetError", hyperLink.getTargetError());
		writeIfNotDefault(js, "style", hyperLink.getStyle());

		if (hyperLink.getUrlError().isPresent())
			add(js, "urlError", hyperLink.getUrlError().get());
	}

	private void writeItemizedListToJson(T js, com.lanvebex.catrgn.report.modeller.documentmodel.structure.List list) throws Exception{
		// The flag is written only when true, so a missing "ignoreIfEmpty" key means false. The
		// section, table and body-row writers follow the same rule.
		if(true==list.isIgnoredIfEmpty())
			add(js, "ignoreIfEmpty", list.isIgnoredIfEmpty());
		add(js, "numbered", list.isNumbered());
		writeIfNotDefault(js, "style", list.getStyle());
	}

	private void writeSectionToJson(T js, Section section) throws Exception{
		writeIfNotDefault(js, "style", section.getStyle());
		if(true==section.isIgnoredIfEmpty())
			add(js, "ignoreIfEmpty", section.isIgnoredIfEmpty());
	}

	private void writeTableToJson(T js, Table table) throws Exception{
		if(true==table.isIgnoredIfEmpty())
			add(js, "ignoreIfEmpty", table.isIgnoredIfEmpty());
		writeIfNotDefault(js, "style", table.getStyle());
	}

	/**
	 * Column width is optional. The merge values are strings dropped when null or empty, and their
	 * errors use the short keys "hMError" and "vMError".
	 */
	private void writeCellToJson(T js, Cell cell) throws Exception{
		if(cell.getColumnWidth().isPresent())
			add(js, "columnWidth", cell.getColumnWidth().get());
		writeIfNotDefault(js, "hmerge", cell.getHmerge());

		if (cell.getHmergeError().isPresent())
			add(js, "hMError", cell.getHmergeError().get());
		writeIfNotDefault(js, "vmerge", cell.getVmerge());

		if (cell.getVmergeError().isPresent())
			add(js, "vMError", cell.getVmergeError().get());
		writeIfNotDefault(js, "style", cell.getStyle());
	}

	private void writeBodyRowToJson(T js, BodyRow bodyRow) throws Exception{
		writeIfNotDefault(js, "style", bodyRow.getStyle());
		if(true==bodyRow.isIgnoredIfEmpty())
			add(js, "ignoreIfEmpty", bodyRow.isIgnoredIfEmpty());
	}

	/**
	 * The loop's own variable is nested under "var", and writeMethodToJson then adds the method
	 * fields to the same object. The "loopIfNull" key holds isLoopWhenEmpty.
	 */
	private void writeLoopToJson(T js, Loop loop) throws Exception{
		add(js, "loopIfNull", loop.isLoopWhenEmpty());
		add(js, "reverseOrder", loop.isReverseOrder());
		if (loop.getSortAttributeName().isPresent())
			add(js, "sortAttrName", loop.getSortAttributeName().get());
		addObject(js, "var", writeVariableToJson(loop.getVariable()));
		writeMethodToJson(js, loop);
	}

	/**
	 * Unlike structural elements, text writes its style as the numeric bit mask from
	 * writeStyleToJson instead of a string.
	 */
	private void writeTextToJson(T js, Text text) throws Exception{
		writeStyleToJson(js, text.getStyle());
		writeMethodToJson(js, text);
	}

	/**
	 * Orientation change is an Optional Boolean written only when present. Paper size is a string
	 * skipped when null or empty.
	 */
	private void writeImageToJson(T js, Image image) throws Exception{
		if (image.isChangeOrientation().isPresent())
			add(js, "changeOrientation", image.isChangeOrientation().get());
		writeIfNotDefault(js, "paperSize", image.getPaperSize());
		writeMethodToJson(js, image);
	}

	/**
	 * Editable flag and text are always passed to add, while separator and data id are written
	 * only when non-null, matching the method writer.
	 */
	private void writeTerminalTextToJson(T js, com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text textTerminal) throws Exception{
		add(js, "edit", textTerminal.isEditable());
		add(js, "text", textTerminal.getText());
		if (textTerminal.getSeparator() != null)
			add(js, "sep", textTerminal.getSeparator());
		if (textTerminal.getDataId() != null)
			add(js, "did", textTerminal.getDataId());
		writeStyleToJson(js, textTerminal.getStyle());
	}


	private void writeCodeToJson(T js, Code code) throws Exception{
		add(js, "code", code.getCode());
		if (code.getCodeError().isPresent())
			add(js, "codeError", code.getCodeError().get());
		if (code.getSeparator() != null)
			add(js, "sep", code.getSeparator());
		writeStyleToJson(js, code.getStyle());
		if (code.getDataId() != null)
			add(js, "did", code.getDataId());
	}

	private void writeVariableDatatoJson(T js, VariableData vData) throws Exception{
		writeStyleToJson(js, vData.getStyle());
		if (vData.getDataId() != null)
			add(js, "did", vData.getDataId());
		if (vData.getSeparator()!= null)
			add(js, "sep", vData.getSeparator());
		addObject(js, "var", writeVariableToJson(vData.getVariable()));
	}


	/**
	 * The context is nested as its own object via the returning writeContextToJson, and the call's
	 * arguments are written next to it.
	 */
	private void writeContextCallToJson(T js, ContextCall callContext) throws Exception{
		add(js, "n", callContext.getName());
		addObject(js, "ctx", writeContextToJson(callContext.getContext()));
		addArray(js, "args", writeArgumentsToJson(callContext.getArguments()));	
	}	

	private void writeSetPropertyToJson(T js, SetProperty setProperty) throws Exception{
		add(js, "n", setProperty.getName());	
		add(js, "edit", setProperty.isEditable());
		add(js,"expr", setProperty.getExpression());
		if (setProperty.getExpressionError().isPresent())	
			add(js,"exprError", setProperty.getExpressionError().get());
	}

	private void writePageFormatToJson(T js, PageFormat pageFormat) throws Exception{
		if (pageFormat.getOrientation().isPresent())
			add(js, "orientation", pageFormat.getOrientation().get());
		if (pageFormat.getPaperSize().isPresent())
			add(js, "paperSize", pageFormat.getPaperSize().get());
	}

	/**
	 * Nesting the specification reuses the public writeDocumentSpecificationToJson, so its
	 * document parameters appear inside this element too.
	 */
	private void writeReportCallToJson(T js, ReportCall rc) throws Exception{
		add(js, "n", rc.getName());
		addArray(js, "args", writeArgumentsToJson(rc.getArguments()));
		if (rc.getId().isPresent()) {
			add(js, "id", rc.getId().get());

		}
		if (rc.getSpecification() != null) {
			addObject(js, "docSpec", writeDocumentSpecificationToJson(rc.getSpecification()));
		}
	}

	private void writeMultiColumnToJson(T js, MultiColumn multiColum) throws Exception{
		add(js, "count", multiColum.getCount());
	}



	/**
	 * Encodes the three flags as one integer: underlined adds 1, italic adds 2 and bold adds 4.
	 * Bold plus underlined gives 4 + 1 = 5. Nothing is written when no flag is set, so a missing
	 * key means 0. A null style throws NullPointerException.
	 */
	private void writeStyleToJson(T js, Style style) throws Exception{
		if (style.isBold() || style.isItalic() || style.isUnderlined() ) {
			int val = 0;

			if (style.isUnderlined()) {
				val += 1;
			}
			if (style.isItalic()) {
				val += 2;
			}
			if (style.isBold()) {
				val += 4;
			}
			add(js, "style", val);
		}
	}

	/**
	 * The empty-string literal equals only an empty value, ignoring case, so whitespace-only
	 * strings are still written. Null and empty values are both skipped.
	 */
	private void writeIfNotDefault(T js, String property, String val) throws Exception {
		if (val != null && !"".equalsIgnoreCase(val)) {
			add(js, property, val);
		}
	}

	/**
	 * Each argument becomes an object holding its expression string, an error only when present,
	 * and its parameter only when non-null. The objects are placed at indexes 0, 1, 2 in list
	 * order.
	 */
	private U writeArgumentsToJson(java.util.List<Argument> args) throws Exception{
		U js = newJsonArray();
		{
			int i = 0;
			for (Argument arg : args) {
				T jsArg = newJsonObject();
				{
					add(jsArg,"expr", arg.getExpression());

					if (arg.getExpressionError().isPresent())		
						add(jsArg,"exprError", arg.getExpressionError().get());

					if (arg.getParameter() != null) {
						addObject(jsArg, "param", writeParameterToJson(arg.getParameter()));
					}
				}
				addObjectInArray(js, jsArg, i);
				i++;
			}
		}
		return js;
	}

}
