/*
 * Serializes a list of report document models to an indented UTF-8 XML stream through a SAX
 * TransformerHandler, under a DocumentList root with one Document element per model. write sets up
 * the handler and walks each document, and output sends each tree node to a structure, data or
 * instruction writer, which recurse into the node's children. All writers share one
 * AttributesImpl: a node's attributes are gathered into it and then emitted by startElement.
 * Nested writers clear and refill that set, so every attribute of a node must be added before its
 * startElement. A stack of element names pairs each startElement with the endElement that closes
 * it.
 */
package com.lanvebex.catrgn.report.modeller.xml;

import com.lanvebex.catrgn.pervasive.util.SAXTransformerUtil;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.report.modeller.documentmodel.IgnorableEmptyElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Style;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Method;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Image;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Code;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.VariableData;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprVoid;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.Expression;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.Call;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.Instruction;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.MultiColumn;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.PageFormat;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.SetProperty;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Anchor;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Cell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.HeaderCell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Hyperlink;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Structure;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Parameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class
	XmlWriter
{
	/**
	 * Shared by all instances and built once in the static block; write uses it to create a fresh
	 * handler on each call.
	 */
	protected static final SAXTransformerFactory
		TRANSFORMER_FACTORY;
	
	/**
	 * Written as the dmVersion attribute of every Document element.
	 */
	private static String
		CURRENT_DM_VERSION;
	
	/**
	 * Scratch attribute set reused for every element. output, outputDocument, outputParameter and
	 * the call-parameter writers clear it before they fill it.
	 */
	private AttributesImpl
		atts;	
	
	/**
	 * Names of elements that have been started but not yet ended, innermost last, so endElement
	 * needs no name argument.
	 */
	private List<String>
		elementStack;
	
	/**
	 * Receives every SAX event; write replaces it on each call.
	 */
	private TransformerHandler
		handler;
	
	
	protected void
		endElement() throws
			SAXException
	{
		// Pops the innermost open name. With no open element, remove(-1) throws
		// IndexOutOfBoundsException, so each call must pair with an earlier startElement.
		String	
			element = elementStack.remove(elementStack.size() - 1);
		
		// The namespace URI is null and the name serves as both the local and the qualified name,
		// as in startElement.
		handler.endElement(null, element, element);
	}
	
	/**
	 * Exposes the shared set so subclasses can add attributes before calling startElement.
	 */
	protected AttributesImpl
		getAtts() 
	{
		return atts;
	}
	
	protected TransformerHandler
		getHandler()
	{
		return handler;
	}
	
	protected void
		outputCallParameters(List<Expression> parameters) throws
			SAXException
	{
		// Writes one empty CallParameter element per expression, in list order, with attributes
		// that depend on the expression kind.
		for (Expression
					parameter : parameters)
		{
			// Drops the enclosing element's or the previous parameter's attributes, so each
			// CallParameter carries only its own.
			atts.clear();
			
			// An ExprCode with a null expression, an ExprVoid with a null type, or any other
			// expression kind gives a CallParameter with no attributes.
			if (parameter instanceof ExprCode
						&&
					((ExprCode) parameter).getExpression() != null)
			{
				atts.addAttribute(
					null,
					null,
					"code",
					"CDATA",
					((ExprCode) parameter).getExpression());
				((ExprCode) parameter).
					getExpressionError().
						ifPresent(
							(error)->atts.addAttribute(
								null,
								null,
								"codeError",
								"CDATA",
								error));
			}
			else if (parameter instanceof ExprVoid
						&&
					((ExprVoid) parameter).getType() != null)
			{
				atts.addAttribute(
					null,
					null,
					"type",
					"CDATA",
					((ExprVoid) parameter).getType());
			}
			startElement(
				"CallParameter",
				atts);
			
			endElement();
		}
	}
	
	protected void
		outputContext(Context element) throws
			SAXException
	{
		// Each parameter becomes an empty Parameter element with the attributes outputParameter
		// gathered; one CallParameter element per argument follows.
		for (Parameter
					parameter : element.getParameters()) 
		{
			// Clears and fills atts, which the following startElement then emits.
			outputParameter(parameter);
			startElement(
				"Parameter",
				atts);
		
			endElement();
		}
		for (Argument
					argument : element.getArguments()) 
		{
			outputInstructionCallArgument(argument);
		}
	}
	
	/**
	 * Adds a Code node's attributes without clearing atts, so the comment and condition attributes
	 * added by output stay; outputData then emits them all.
	 */
	protected void
		outputCode(Code element)
	{
		if (element.getCode() != null)
		{
			atts.addAttribute(
				null,
				null,
				"code",
				"CDATA",
				element.getCode());
		}
		element.
			getCodeError().
				ifPresent(
					(error)->atts.addAttribute(
						null,
						null,
						"codeError",
						"CDATA",
						error));
		atts.addAttribute(
			null,
			null,
			"text1",
			"CDATA",
			"");
		if (element.getSeparator() != null)
		{
			atts.addAttribute(
				null,
				null,
				"separator",
				"CDATA",
				element.getSeparator());
		}
		
		// Style flags go into the same attribute set.
		outputStyle(element.getStyle());
	}
	
	protected void
		outputData(Data element) throws
			SAXException
	{
		// Each data kind first adds its own attributes. An unknown kind throws before any element
		// is started for it.
		if (element instanceof Code)
		{
			outputCode((Code) element);
		}
		else if (element instanceof Method)
		{
			outputMethod((Method) element);
		}
		else if (element instanceof Text)
		{
			outputText((Text) element);
		}
		else if (element instanceof VariableData)
		{
			outputVariableData((VariableData) element);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
		
		// dataId is added after the kind-specific attributes and is skipped when null.
		if (element.getDataId() != null)
		{
			atts.addAttribute(
				null,
				null,
				"dataId",
				"CDATA",
				element.getDataId());
		}
		
		// The tag name is the element's own type, so each data kind picks its element name. The
		// attributes gathered above are emitted here, before nested writers clear atts.
		startElement(
			element.getType(),
			atts);
		
		// Nested inside this element, call parameters come first, then StructParameter elements,
		// then the child nodes.
		if (element instanceof Method)
		{
			outputCallParameters(((Method) element).getCallParameters());
		}
		
		outputParameters(element);
		
		for (DocumentElement
					child : element.getChildren())
		{
			output(child);
		}	
		endElement();
	}
	
	protected void
		outputDocument(Document element) throws
			SAXException
	{
		// Starts from an empty set, since a previous document's attributes may still be in atts.
		atts.clear();
		
		if (element.getName() != null)
		{
			atts.addAttribute(
				null,
				null,
				"name1",
				"CDATA",
				element.getName());
		}
		atts.addAttribute(
			null,
			null,
			"dmVersion",
			"CDATA",
			CURRENT_DM_VERSION);
		// The value from getLastDataId(false) is written as decimal text.
		atts.addAttribute(
			null,
			null,
			"lastDataId",
			"CDATA",
			String.valueOf(element.getLastDataId(false)));

		// A null or empty script writes no Otscript element.
		String otscriptCode = element.getOTScriptCode();
		
		startElement(
			"Document",
			atts);
		
		if (otscriptCode != null
					&&
				!otscriptCode.isEmpty())
		{
			// The Document start has already used atts, so it is cleared and Otscript gets no
			// attributes.
			atts.clear();
			startElement(
				"Otscript",
				atts);
			// Wraps the script in a CDATA section, so the serializer writes its markup characters
			// without escaping them.
			handler.startCDATA();
			handler.characters(
				otscriptCode.toCharArray(),
				0, 
				otscriptCode.length());
			handler.endCDATA();
			endElement();
		}
		
		// Document parameters come before the StructParameter elements taken from the map, and
		// before all child nodes.
		for (DocumentParameter
					parameter : element.getDocumentParameters())
		{
			outputDocumentParameter(parameter);
		}
		
		outputParameters(element);
		
		for (AbstractObject
					child : element.getChildren())
		{
			// Each child is cast to DocumentElement; a child of any other AbstractObject kind
			// throws ClassCastException.
			output((DocumentElement) child);
		}
		endElement();
	}
	
	protected void
		output(DocumentElement element) throws
			SAXException
	{
		// Clears the previous node's attributes. The writers called below add to this set without
		// clearing it, so comments and conditions end up on this node's own element.
		atts.clear();
		
		if (element.getComments() != null
					&& 
				!element.getComments().isEmpty())
		{
			atts.addAttribute(
				null,
				null,
				"comments",
				"CDATA",
				element.getComments());
		}
		
		// Null and empty conditions are both omitted.
		if (element.getCondition() != null
					&&
				!element.getCondition().isEmpty())
		{
			atts.addAttribute(
				null,
				null,
				"condition",
				"CDATA",
				element.getCondition());
		}
	
		// An empty error string is dropped, just like an absent one.
		element.
			getConditionError().
				ifPresent(
					(error)->
					{
						if (!error.isEmpty())
						{
							atts.addAttribute(
								null,
								null,
								"conditionError",
								"CDATA",
								error);
						}
					});

		// The first matching kind wins, so a Structure is never written as Data; any other kind
		// throws UnsupportedOperationException.
		if (element instanceof Structure)
		{
			outputStructure((Structure) element);
		}
		else if (element instanceof Data)
		{
			outputData((Data) element);
		}
		else if (element instanceof Instruction)
		{
			outputInstruction((Instruction) element);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}
	
	protected void
		outputDocumentParameter(
			DocumentParameter
				element) throws
					SAXException
	{
		int
			cardinality = element.getCardinality();
		
		outputParameter(element);
		// outputParameter has cleared and refilled atts, and cardinality is appended afterwards. A
		// value of 0 or less is omitted, and 3 is written as "3".
		if (cardinality > 0)
		{
			atts.addAttribute(
				null,
				null,
				"cardinality",
				"CDATA",
				String.valueOf(cardinality));
		}
		startElement(
			"DocParameter",
			atts);
		
		endElement();
	}
	
	protected void
		outputInstruction(Instruction element) throws
			SAXException
	{	
		// Each instruction kind adds its attributes before the element starts. An unknown kind
		// throws before anything is written for it.
		if (element instanceof Call)
		{
			atts.addAttribute(
				null,
				null,
				"name",
				"CDATA",
				((Call) element).getName());
			
			// A ReportCall also gets name from the Call branch above. id is added only when a
			// specification exists and has an id.
			if (element instanceof ReportCall)
			{
				DocumentSpecification
					specification = ((ReportCall) element).getSpecification();
				
				if (specification != null)
				{
					specification.
						getId().
							ifPresent(
								(id)->atts.addAttribute(
									null,
									null,
									"id",
									"CDATA",
									id));
				}
			}
		}
		else if (element instanceof MultiColumn)
		{
			atts.addAttribute(
				null,
				null,
				"count",
				"CDATA",
				Integer.toString(((MultiColumn) element).getCount()));
		}
		else if (element instanceof PageFormat)
		{
			((PageFormat) element).
				getOrientation().
					ifPresent(
						(orientation)->atts.addAttribute(
							null,
							null,
							"orientation",
							"CDATA",
							orientation));
					
			((PageFormat) element).
				getPaperSize().
					ifPresent(
						(paperSize)->atts.addAttribute(
							null,
							null,
							"paperSize",
							"CDATA",
							paperSize));
		}
		else if (element instanceof SetProperty)
		{
			// name, code and editable are always added for SetProperty, with editable written as
			// "true" or "false".
			atts.addAttribute(
				null,
				null,
				"name",
				"CDATA",
				((SetProperty) element).getName());
			
			atts.addAttribute(
				null,
				null,
				"code",
				"CDATA",
				((SetProperty) element).getExpression());
			
			atts.addAttribute(
				null,
				null,
				"editable",
				"CDATA",
				String.valueOf(((SetProperty) element).isEditable()));
		}
		else 
		{
			throw new UnsupportedOperationException();
		}
			
		// The tag name comes from the instruction's type. A Call's arguments become CallParameter
		// children, followed by StructParameter elements.
		startElement(
			element.getType(),
			atts);
		
		if (element instanceof Call)
		{
			for (Argument
						parameter : ((Call) element).getArguments())
			{
				outputInstructionCallArgument(parameter);
			}
		}
		
		outputParameters(element);
		
		endElement();
	}
	
	protected void
		outputInstructionCallArgument(Argument element) throws
			SAXException
	{
		// Writes the expression as value and any error as error, while outputCallParameters uses
		// code and codeError.
		atts.clear();
		
		if (element.getExpression() != null) 
		{
			atts.addAttribute(
				null,
				null,
				"value",
				"CDATA",
				element.getExpression());
		}
		element.
			getExpressionError().
				ifPresent(
					(error)->atts.addAttribute(
						null,
						null,
						"error",
						"CDATA",
						error));
		startElement(
			"CallParameter",
			atts);
		
		endElement();
	}
	
	/**
	 * Adds loop attributes without clearing atts; outputMethod calls it before outputData starts
	 * the element.
	 */
	protected void
		outputLoop(Loop element)
	{
		// variableType is written only together with variable, when the loop has a named variable.
		if (element.getVariable() != null
					&&
				element.getVariable().getName() != null)
		{
			atts.addAttribute(
				null,
				null,
				"variable",
				"CDATA",
				element.getVariable().getName());
			atts.addAttribute(
				null,
				null,
				"variableType",
				"CDATA",
				element.getVariable().getTypeName());
		}
		// Both boolean flags are written only when true, so an absent loopIfNull or reverseOrder
		// means false.
		if (element.isLoopWhenEmpty())
		{
			atts.addAttribute(
				null,
				null,
				"loopIfNull",
				"CDATA",
				Boolean.toString(element.isLoopWhenEmpty()));
		}
		// sortAttribute is written only when a sort attribute name is present.
		element.
			getSortAttributeName().
				ifPresent(
					(sortAttribute)->atts.addAttribute(
						null,
						null,
						"sortAttribute",
						"CDATA",
						sortAttribute));
		if (element.isReverseOrder())
		{
			atts.addAttribute(
				null,
				null,
				"reverseOrder",
				"CDATA",
				Boolean.toString(element.isReverseOrder()));
		}
	}
	
	protected void
		outputMethod(Method element) throws
			SAXException
	{
		// Loop attributes come first, then the method name and receiver that any Method may carry.
		if (element instanceof Loop)
		{
			outputLoop((Loop) element);
		}
		
		
		element.
			getMethodName().
				ifPresent(
					(methodName)->atts.addAttribute(
						null,
						null,
						"method",
						"CDATA",
						methodName));
		
		// The receiver's name and type are each written only when non-null.
		if (element.getReceiver() != null)
		{
			if (element.getReceiver().getName() != null)
			{
				atts.addAttribute(
					null,
					null,
					"receiver",
					"CDATA",
					element.getReceiver().getName());
			}
			if (element.getReceiver().getTypeName() != null)
			{
				atts.addAttribute(
					null,
					null,
					"receiverType",
					"CDATA",
					element.getReceiver().getTypeName());
			}
		}
		
		// Only this method.terminal Text subtype gets separator and style here; the data.terminal
		// Text is handled by outputText.
		if (element instanceof com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text)
		{
			if (((com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text) element).getSeparator() != null)
			{
				atts.addAttribute(
					null,
					null,
					"separator",
					"CDATA",
					((com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text) element).getSeparator());
			}
			
			outputStyle(((com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text) element).getStyle());
		}
	}
	
	/**
	 * Writes one empty StructParameter element with name and value attributes. A null value writes
	 * nothing, so a HeaderCell with no column width passes null and gets no numberOfColumns
	 * element.
	 */
	private void
		outputParameter(
			String name,
			String value) throws
				SAXException
	{
		if (value != null)
		{
			// Clearing is needed because this runs after the owning element has started, when atts
			// still holds that element's attributes.
			atts.clear();
			atts.addAttribute(
				null,
				null,
				"name",
				"CDATA",
				name);
			atts.addAttribute(
				null,
				null,
				"value",
				"CDATA",
				value);
			startElement("StructParameter", atts);
			endElement();
		}
	}
	
	/**
	 * Clears atts and fills it from the parameter without starting an element; callers add any
	 * extra attributes and then start Parameter or DocParameter.
	 */
	private void
		outputParameter(Parameter element) throws
			SAXException
	{		
		atts.clear();
		
		if (element.getName() != null)
		{
			atts.addAttribute(
				null,
				null,
				"name",
				"CDATA",
				element.getName());
		}
		if (element.getTypeName() != null)
		{
			atts.addAttribute(
				null,
				null,
				"class",
				"CDATA",
				element.getTypeName());
		}
		// The label is written as message1 and the value label as label. Each attribute is omitted
		// when its value is null.
		if (element.getLabel() != null)
		{
			atts.addAttribute(
				null,
				null,
				"message1",
				"CDATA",
				element.getLabel());
		}
		if (element.getValue() != null)
		{
			atts.addAttribute(
				null,
				null,
				"value",
				"CDATA",
				element.getValue());
		}
		if (element.getValueLabel() != null)
		{
			atts.addAttribute(
				null,
				null,
				"label",
				"CDATA",
				element.getValueLabel());
		}
	}
	
	/**
	 * Writes StructParameter children for the element's kind. Only the first matching kind in the
	 * chain applies, and the printIfEmpty check afterwards applies to any kind.
	 */
	protected void
		outputParameters(AbstractObject
			element) throws
				SAXException
	{
		if (element instanceof Anchor)
		{
			if (((Anchor) element).getName() != null)
			{
				outputParameter("name", ((Anchor) element).getName());
			}
		}
		else if (element instanceof Cell)
		{
			if (((Cell) element).getHmerge() != null)
			{
				outputParameter("hmerge", ((Cell) element).getHmerge());
			}
			if (((Cell) element).getVmerge() != null)
			{
				outputParameter("vmerge", ((Cell) element).getVmerge());
			}
			if (element instanceof HeaderCell)
			{
				outputParameter(
					"numberOfColumns",
					((HeaderCell) element).getColumnWidth().orElse(null));
			}
		}
		else if (element instanceof Context)
		{
			if (((Context) element).getName() != null)
			{
				outputParameter("name", ((Context) element).getName());
			}
		}
		else if (element instanceof Document)
		{	
			for (Map.Entry<String, String>
						parameter : ((Document) element).getParameters().entrySet())
			{
				outputParameter(parameter.getKey(), parameter.getValue());
			}
		}
		else if (element instanceof Hyperlink)
		{
			if (((Hyperlink) element).getUrl() != null)
			{
				outputParameter("url", ((Hyperlink) element).getUrl());
			}
		}
		else if (element instanceof Image)
		{
			// Written as "true" or "false" only when the optional holds a value.
			if (((Image) element).isChangeOrientation().isPresent())
			{
				outputParameter(
					"changeOrientation",
					((Image) element).isChangeOrientation().get().toString());
			}
			if (((Image) element).getPaperSize() != null)
			{
				outputParameter("paperSize", ((Image) element).getPaperSize());
			}
		}
		else if (element instanceof com.lanvebex.catrgn.report.modeller.documentmodel.structure.List)
		{
			// numbered is always written for lists, as "true" or "false".
			outputParameter(
				"numbered",
				String.valueOf(((com.lanvebex.catrgn.report.modeller.documentmodel.structure.List) element).isNumbered()));
		}
		else if (element instanceof Loop)
		{
			if (((Loop) element).getSeparator() != null)
			{
				outputParameter(
					"loopSeparator",
					((Loop) element).getSeparator());
			}
		}
		
		// printIfEmpty is the negation of isIgnoredIfEmpty, so an element that is ignored when
		// empty gets printIfEmpty "false".
		if (element instanceof IgnorableEmptyElement)
		{
			outputParameter(
				"printIfEmpty",
				String.valueOf( ! ((IgnorableEmptyElement) element).isIgnoredIfEmpty()));
		}
	}
	
	protected void
		outputStructure(Structure element) throws
			SAXException
	{
		// The structure's type becomes an attribute, while the element name is always Structure.
		atts.addAttribute(
			null,
			null,
			"type",
			"CDATA",
			element.getType());
		if (element.getStyle() != null)
		{
			atts.addAttribute(
				null,
				null,
				"style",
				"CDATA",
				element.getStyle());
		}
		
		startElement(
			"Structure",
			atts);
		
		outputParameters(element);
		
		// Children come before a Context's Parameter and CallParameter elements, all inside the
		// Structure element.
		for (AbstractObject
					child : element.getChildren())
		{
			output((DocumentElement) child);
		}
		if (element instanceof Context)
		{
			outputContext((Context) element);
		}
		endElement();
	}
	
	/**
	 * Adds only the flags that are true, each as "true", so a plain style adds nothing. The style
	 * must not be null because it is read directly.
	 */
	protected void
		outputStyle(Style style)
	{
		if (style.isBold())
		{
			atts.addAttribute(
				null,
				null,
				"bold",
				"CDATA",
				String.valueOf(style.isBold()));
		}
		
		if (style.isItalic())
		{
			atts.addAttribute(
				null,
				null,
				"italic",
				"CDATA",
				String.valueOf(style.isItalic()));
		}
		
		if (style.isUnderlined())
		{
			atts.addAttribute(
				null,
				null,
				"underlined",
				"CDATA",
				String.valueOf(style.isUnderlined()));
		}
	}
	
	protected void
		outputText(Text element)
	{
		if (element.getText() != null)
		{
			atts.addAttribute(
				null,
				null,
				"text1",
				"CDATA",
				element.getText());
		}
		// editable is always written, even when the text is null.
		atts.addAttribute(
			null,
			null,
			"editable",
			"CDATA",
			String.valueOf(element.isEditable()));
		
		outputStyle(element.getStyle());
	}
	
	protected void
		outputVariableData(VariableData element)
	{
		// The variable is read without a null check, so a VariableData must have one.
		atts.addAttribute(null, null, "name", "CDATA", element.getVariable().getName());
		atts.addAttribute(null, null, "type", "CDATA", element.getVariable().getTypeName());
		
		outputStyle(element.getStyle());
	}
	
	/**
	 * write replaces the handler on each call, so a handler set here serves only output methods
	 * that are called directly.
	 */
	protected void
		setHandler(TransformerHandler handler)
	{
		this.handler = handler;
	}
	
	protected void
		startElement(
			String element,
			AttributesImpl atts) throws
				SAXException
	{
		// The name is pushed before the event so endElement can later close it. atts is handed to
		// the handler at this point, and callers may clear it afterwards.
		elementStack.add(element);
		handler.startElement(null, element, element, atts);
	}
	
	public void
		write(List<Document> documents,
			File file) throws
				SAXException,
				TransformerConfigurationException,
				IOException
	{
		// The stream is closed when writing ends, whether writing succeeds or throws.
		try (FileOutputStream
					fos = new FileOutputStream(file))
		{
			write(documents, fos);
		}
	}
	
	public void
		write(List<Document> documents,
			OutputStream outputStream) throws
				SAXException,
				TransformerConfigurationException
	{
		// A new handler on each call, bound to the caller's stream, which this method does not
		// close.
		handler = TRANSFORMER_FACTORY.newTransformerHandler();

		Transformer transformer = handler.getTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		handler.setResult(new StreamResult(outputStream));
		handler.startDocument();

		// The DocumentList root wraps all documents; an empty list gives an empty root.
		atts.clear();
		startElement("DocumentList", atts);
		
		for (Document
					document : documents)
		{
			outputDocument(document);
		}
		endElement();
		handler.endDocument();
	}
	
	
	{
		// Each writer has its own attribute set and element stack, so calls on one instance must
		// not overlap.
		atts = new AttributesImpl();
		elementStack = new ArrayList<>();
	}
	static
	{
		// The factory from SAXTransformerUtil is cast so that write can call newTransformerHandler
		// on it.
		TRANSFORMER_FACTORY = (SAXTransformerFactory) SAXTransformerUtil.newFactory();;
		CURRENT_DM_VERSION = "1";
	}
}
