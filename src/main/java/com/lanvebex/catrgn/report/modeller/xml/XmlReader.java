/*
 * Builds report Document models from XML using a SAX parser. Both read methods end in
 * read(InputStream), which wires the handler from getSaxHandler and the empty-content entity
 * resolver into a reader from XMLReaderUtil. The handler keeps a stack of model objects:
 * startElement creates an object and pushes it, and endElement pops it and appends it to the new
 * top as its last child. Parameter-like elements only change the object on top of the stack and
 * are never pushed. The dmVersion field is set by each Document element and read by getAttribute,
 * so it decides prefix stripping for everything parsed after that element.
 */
package com.lanvebex.catrgn.report.modeller.xml;

import com.lanvebex.catrgn.pervasive.util.XMLReaderUtil;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObjectFactory;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.IgnorableEmptyElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.UnexpectedObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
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
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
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
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Xml loader based on a SAX parser
 */
public class XmlReader {
	
	
	/**
	 * Removes any of these prefixes anywhere in a value, because replaceAll is not anchored; the
	 * VPLMatt form also drops one following segment, so "VPLMatt/Part/Name" becomes "Name" and
	 * "VPLMtyp/Part.name" becomes "Part.name".
	 */
	private static final String VPLM_PREFIXES = "(?:VPLMtyp/|VPLMrel/|VPLMitf/|VPLMsys/|VPLMatt/[^/]+/)";
	
	//0 when the document has no dmVersion attribute
	private int dmVersion;
	
	
	/**
	 * Load the contents of an XML file and parse it
	 * @param file the file to load
	 * @return the parsed result
	 * @throws SAXException
	 */
	public List<Document> read(File file) throws SAXException, IOException {
		// The stream is closed by try-with-resources once parsing ends, whether it succeeds or
		// throws.
		try(FileInputStream in = new FileInputStream(file)){
			return read(in);
		}
	}
	
	
	/**
	 * parse an XML document from an input stream
	 * @param in the stream to read
	 * @return the parsed result
	 * @throws SAXException
	 */
	public List<Document> read(InputStream in) throws SAXException, IOException {
		// The handler adds each Document to this list as its start tag is read, and the stack list
		// is new for every call, so parses do not share open objects.
		List<Document> documents = new ArrayList<>();
		DefaultHandler handler = getSaxHandler(documents, new ArrayList<>());
		XMLReader reader = XMLReaderUtil.createXMLReader();
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		// Every DTD or external entity is read as an empty stream instead of being fetched.
		reader.setEntityResolver(getEntityResolver());// prevent external entities resolving
		// Parsing is synchronous, so the list is complete on return; if an exception is thrown,
		// the partly filled list is not returned.
		reader.parse(new InputSource(in));
		return documents;
	}
	
	
	
	/**
	 * A StructParameter carries one name/value pair, and this returns the value only when the
	 * pair's name matches; with name="hmerge" value="2", asking for "hmerge" gives "2" and asking
	 * for "vmerge" gives null.
	 */
	private String readStructureParameterAttribute(Attributes attributes, String paramName) {
		final String attr = attributes.getValue("name");
		return attr != null && attr.equals(paramName) ? attributes.getValue("value") : null;
	}
	
	
	
	/**
	 * get the SAX handler that will parse the XML document
	 * @param documentList the list of documents to update whenever a new document is met during parsing
	 * @param stack the stack of objects currently being parsed
	 * @return the SAX handler
	 */
	protected DefaultHandler getSaxHandler(List<Document> documentList, List<AbstractObject> stack){
		// The handler shares documentList and stack with the caller; currentDocument is set by
		// each Document start tag and is used by parameters and variables, so a Document element
		// must come before them.
		return new DefaultHandler() {
			private Document currentDocument;
			
			// It is null outside an Otscript element, which is how characters knows whether to
			// keep text.
			private StringBuilder otscriptCode = null;/** used to store the Otscript content */
			
			

			// The raw value attribute and an optional error are stored; param may be null when no
			// declared parameter matches.
			private Argument parseArgument(Attributes attributes, DocumentElement parent, Parameter param) {
				final Argument arg = new Argument(attributes.getValue("value"), parent, param);
				arg.setExpressionError(attributes.getValue("error"));
				return arg;
			}

			
			// dataId and separator are set only when present, so the Data object's own defaults
			// stay in place otherwise.
			private void parseData(Attributes attributes, Data data) {
				final String dataDd = attributes.getValue("dataId");
				final String separator = attributes.getValue("separator");
				parseDocumentElement(attributes, data);
				if(dataDd != null) {
					data.setDataId(dataDd);
				}
				if(separator != null) {
					data.setSeparator(separator);
				}
			}
			
			
			// Missing attributes become empty strings, never null, and all three values lose their
			// prefixes when dmVersion is 0.
			private void parseDocumentElement(Attributes attributes, DocumentElement element) {
				final String comments = getAttribute(attributes, "comments", true).orElse("");
				final String condition = getAttribute(attributes, "condition", true).orElse("");
				final String conditionError = getAttribute(attributes, "conditionError", true).orElse("");
				
				element.setComments(comments);
				element.setCondition(condition);
				element.setConditionError(conditionError);
			}

			
			// The receiver goes through parseVariable, so a receiver name seen for the first time
			// is declared in the current document with receiverType.
			private void parseMethod(Attributes attributes, Method method) {
				final String methodName = attributes.getValue("method");
				final String receiverVariable = attributes.getValue("receiver");
				final String receiverType = attributes.getValue("receiverType");
				
				parseData(attributes, method);
				method.setMethodName(methodName);
				method.setReceiver(parseVariable(receiverVariable, receiverType));
			}
			
			
			// A missing flag gives false; parseBoolean ignores case, so "TRUE" gives true and any
			// other text gives false.
			private void parseStyle(Attributes attributes, Style style) {
				String bold = attributes.getValue("bold");
				String italic = attributes.getValue("italic");
				String underline = attributes.getValue("underlined");
				style.setBold(bold == null ? false : Boolean.parseBoolean(bold));
				style.setItalic(italic == null ? false : Boolean.parseBoolean(italic));
				style.setUnderlined(underline == null ? false : Boolean.parseBoolean(underline));
			}
			
			/**
			 * parse a variable, declaring it in the current document when it is not declared yet.
			 * @param name the variable's name
			 * @return the document's variable with this name
			 */
			private Variable parseVariable(String name) {
				return parseVariable(name, null);
			}
			// A variable is declared only on its first occurrence, so that occurrence fixes its
			// type: a receiver "x" of type "Part" followed by a loop variable "x" of type "Other"
			// keeps "Part".
			private Variable parseVariable(String name, String type) {
				if(name != null && !currentDocument.isDeclared(name)) {
					currentDocument.add(new Variable(currentDocument, name, type));
				}
				return currentDocument.getVariable(name);
			}
			

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// Only Parameter, CallParameter, DocParameter, StructParameter, DocumentList and
				// Otscript are not pushed, and endElement returns early for exactly these names; a
				// new element name has to be kept in step with that list or the stack will be
				// unbalanced.
				switch(localName) {
				case "DocumentList" :
					break;
				case "Document" : {
					final Document document = new Document(attributes.getValue("name1"));
					//documents without lastDataId get 1
					final String lastDataId = attributes.getValue("lastDataId");
					final String dmVersion = attributes.getValue("dmVersion");
					// A document with no lastDataId attribute gets 1.
					document.setLastDataId(Integer.valueOf(lastDataId == null ? "1" : lastDataId));
					// The Document sits at the bottom of its stack; when it is popped the stack is
					// empty, so it is not attached to any parent.
					stack.add(document);
					documentList.add(document);
					currentDocument = document;
					
					// This is reset for each Document, so a list holding documents with and
					// without dmVersion strips prefixes for each one separately.
					XmlReader.this.dmVersion = Integer.valueOf(dmVersion == null ? "0" : dmVersion);
				}
				break;
				case "Parameter" : {
					// The top of the stack is cast to Context, so a Parameter under any other
					// element throws ClassCastException; the parameter is recorded both on the
					// context and in the document.
					final Parameter parameter = new Parameter(currentDocument, attributes.getValue("name"), attributes.getValue("class"),
							attributes.getValue("message1"));
					((Context)stack.get(stack.size()-1)).getParameters().add(parameter);
					currentDocument.add(parameter);
				}
				break;
				case "CallParameter" : {
					// How a call parameter is read depends on the type of the object on top of the
					// stack.
					final AbstractObject currentAbstractObject = stack.get(stack.size()-1);
					if(currentAbstractObject instanceof Method) {
						final Method method = (Method) currentAbstractObject;
						final Optional<String> code = getAttribute(attributes, "code", true);
						final Optional<String> codeError = getAttribute(attributes, "codeError", true);
						final Optional<String> variable = getAttribute(attributes, "name", false);
						final Optional<String> voidType = getAttribute(attributes, "type", true);
						final Optional<String> literal = getAttribute(attributes, "value", false);
						
						
						// The checks run in order code, type, name, value; an element with both
						// name and value becomes an ExprVariable, and one with none of them adds
						// nothing. The name is looked up without being declared.
						if(code.isPresent()) {
							ExprCode expr = new ExprCode(code.get());
							method.getCallParameters().add(expr);
							if(codeError.isPresent()) {
								expr.setExpressionError(codeError.get());
							}
						}
						else if(voidType.isPresent()) {
							method.getCallParameters().add(new ExprVoid(voidType.get()));
						}
						else if(variable.isPresent()) {
							method.getCallParameters().add(new ExprVariable(currentDocument.getVariable(variable.get())));
						}
						else if(literal.isPresent()) {
							method.getCallParameters().add(new ExprLiteral(literal.get()));
						}
					}
					else if(currentAbstractObject instanceof Context) {
						final Context context = (Context) currentAbstractObject;
						// Arguments pair with parameters by position: the nth argument gets the
						// nth parameter, so with 2 parameters and 2 arguments already added, the
						// third gets null. Parameter elements therefore have to come before
						// CallParameter elements.
						final Parameter param = (context.getParameters().size() > context.getArguments().size()) ? context.getParameters().get(context.getArguments().size()) : null;
						context.getArguments().add(parseArgument(attributes, context, param));
					}
					else if(currentAbstractObject instanceof ContextCall) {
						final ContextCall contextCall = (ContextCall) currentAbstractObject;
						contextCall.getArguments().add(parseArgument(attributes, contextCall, null));
					}
					else if(currentAbstractObject instanceof ReportCall) {
						final ReportCall contextCall = (ReportCall) currentAbstractObject;
						contextCall.getArguments().add(parseArgument(attributes, contextCall, null));
					}
				}
				break;
				case "CallReportModel" : {
					ReportCall call = new ReportCall(currentDocument);
					parseDocumentElement(attributes, call);
					String reportCallId = attributes.getValue("id");
					// The id is changed only when the attribute is present.
					if(reportCallId!=null)
						call.setId(reportCallId);
					call.setName(attributes.getValue("name"));
					stack.add(call);
				}
				break;
				case "CallContext" : {
					ContextCall call = new ContextCall();
					parseDocumentElement(attributes, call);
					call.setName(attributes.getValue("name"));
					stack.add(call);
				}
				break;
				case "DataMethodCallImage" : {
					Image img = new Image();
					parseMethod(attributes, img);
					stack.add(img);
				}
				break;
				case "DataMethodCallLoop" : {
					Loop loop = new Loop();
					final String loopWhenEmpty = attributes.getValue("loopIfNull");
					final String reverseOrder = attributes.getValue("reverseOrder");
					final String sortAttributeName = attributes.getValue("sortAttribute");
					final String variable = attributes.getValue("variable");
					final String varType = attributes.getValue("variableType");
					
					parseMethod(attributes, loop);
					
					// Each loop option is changed only when its attribute is present, so a missing
					// attribute leaves the Loop default.
					if(loopWhenEmpty != null) {
						loop.setLoopWhenEmpty(Boolean.parseBoolean(loopWhenEmpty));
					}
					if(reverseOrder != null) {
						loop.setReverseOrder(Boolean.parseBoolean(reverseOrder));
					}
					if(sortAttributeName != null) {
						loop.setSortAttributeName(sortAttributeName);
					}
					if(variable != null) {
						// The loop variable is declared with its type the first time its name is
						// seen.
						loop.setVariable(parseVariable(variable, varType));
					}
					stack.add(loop);
				}
				break;
				case "DataMethodCallText" : {
					Text text = new Text();
					parseMethod(attributes, text);
					parseStyle(attributes, text.getStyle());
					stack.add(text);
				}
				break;
				case "DataTerminalCode" : {
					Code code = new Code();
					parseData(attributes, code);
					code.setCode(attributes.getValue("code"));
					code.setCodeError(attributes.getValue("codeError"));
					parseStyle(attributes, code.getStyle());
					stack.add(code);
				}
				break;
				case "DataTerminalText" : {
					// The full name is needed because the imported Text is the method.terminal
					// class.
					com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text txt = new com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text();
					parseData(attributes, txt);
					// Boolean.valueOf(null) is false, so a missing editable attribute gives false.
					txt.setEditable(Boolean.valueOf(attributes.getValue("editable")));
					txt.setText(attributes.getValue("text1"));
					parseStyle(attributes, txt.getStyle());
					stack.add(txt);
				}
				break;
				case "DataTerminalVariable" : {
					VariableData variableLiteral = new VariableData();
					final String variable = attributes.getValue("name");
					final String variableType = attributes.getValue("type");
					parseData(attributes, variableLiteral);
					if(variable != null) {
						// The variable is declared with no type here; the type attribute is then
						// used only if the variable still has none. A variable first seen here
						// with type "String" gets "String", while an earlier loop variable typed
						// "Part" keeps "Part".
						variableLiteral.setVariable(parseVariable(variable));
					}
					if(variableType != null && variableLiteral.getVariable() != null && variableLiteral.getVariable().getTypeName() == null) {
						variableLiteral.getVariable().setTypeName(variableType);
					}
					parseStyle(attributes, variableLiteral.getStyle());
					stack.add(variableLiteral);
				}
				break;
				case "DocParameter" : {
					DocumentParameter documentParameter = new DocumentParameter(currentDocument, attributes.getValue("name"), attributes.getValue("class"),
							attributes.getValue("message1"));
					final String cardinality = attributes.getValue("cardinality");
					final String val = attributes.getValue("value");
					final String valueLabel = attributes.getValue("label");
					if(cardinality != null) {
						// A non-numeric cardinality makes parseInt throw NumberFormatException.
						documentParameter.setCardinality(Integer.parseInt(cardinality));
					}
					if(val != null) {
						documentParameter.setValue(val);
					}
					if(valueLabel != null) {
						documentParameter.setValueLabel(valueLabel);
					}
					currentDocument.add(documentParameter);
				}
				break;
				case "MultiColumn" : {
					MultiColumn multiColumn = new MultiColumn();
					parseDocumentElement(attributes, multiColumn);
					// count is required: if it is missing, parseInt(null) throws
					// NumberFormatException.
					multiColumn.setCount(Integer.parseInt(attributes.getValue("count")));
					stack.add(multiColumn);
				}
				break;
				case "PageFormat" : {
					PageFormat pageFormat = new PageFormat();
					parseDocumentElement(attributes, pageFormat);
					pageFormat.setOrientation(attributes.getValue("orientation"));
					pageFormat.setPaperSize(attributes.getValue("paperSize"));
					stack.add(pageFormat);
				}
				break;
				case "SetProperty" :{
					SetProperty setProperty = new SetProperty();
					parseDocumentElement(attributes, setProperty);
					setProperty.setEditable(Boolean.valueOf(attributes.getValue("editable")));
					// The expression has its prefixes stripped and is empty when code is missing.
					setProperty.setExpression(getAttribute(attributes, "code", true).orElse(""));
					setProperty.setName(attributes.getValue("name"));
					stack.add(setProperty);
				}
				break;
				case "StructParameter" : {
					// The branches are tried in order, and only the first match applies. Cell also
					// covers HeaderCell, which additionally reads numberOfColumns. Image objects
					// go through parseMethod, so an Image is a Method; because its branch comes
					// first, the Method branch never handles an Image.
					final AbstractObject currentAbstractObject = stack.get(stack.size()-1); 
					if(currentAbstractObject instanceof Anchor) {
						final String value = readStructureParameterAttribute(attributes, "name");
						if(value != null) {
							((Anchor) currentAbstractObject).setName(value);
						}
					}else if(currentAbstractObject instanceof Cell) {
						final String hmerge = readStructureParameterAttribute(attributes, "hmerge");
						final String vmerge = readStructureParameterAttribute(attributes, "vmerge");
						if(hmerge != null) {
							((Cell) currentAbstractObject).setHmerge(hmerge);
						}
						if(vmerge != null) {
							((Cell) currentAbstractObject).setVmerge(vmerge);
						}
						if(currentAbstractObject instanceof HeaderCell) {
							final String colWidth = readStructureParameterAttribute(attributes, "numberOfColumns");
							if(colWidth != null) {
								((HeaderCell) currentAbstractObject).setColumnWidth(colWidth);
							}
						}
					}
					else if(currentAbstractObject instanceof Context) {
						final String contextName = readStructureParameterAttribute(attributes, "name");
						if(contextName != null) {
							((Context) currentAbstractObject).setName(contextName);
						}
					}
					else if(currentAbstractObject instanceof Document){
						// On a Document, every name/value pair is stored unfiltered in its
						// parameter map.
						final String name = attributes.getValue("name");
						final String value = attributes.getValue("value");
						((Document)currentAbstractObject).getParameters().put(name, value);
					}
					else if(currentAbstractObject instanceof Hyperlink) {
						final String target = readStructureParameterAttribute(attributes, "target");
						final String url = readStructureParameterAttribute(attributes, "url");
						// Only one name is matched per element, so at most one of target and url
						// is non-null.
						if(target != null) {
							((Hyperlink)currentAbstractObject).setTarget(target);
						}
						else if(url != null) {
							((Hyperlink)currentAbstractObject).setUrl(url);
						}
					}
					else if(currentAbstractObject instanceof com.lanvebex.catrgn.report.modeller.documentmodel.structure.List) {
						final String numbered = readStructureParameterAttribute(attributes, "numbered");
						if(numbered != null) {
							((com.lanvebex.catrgn.report.modeller.documentmodel.structure.List) currentAbstractObject).setNumbered(Boolean.parseBoolean(numbered));
						}
					}
					else if(currentAbstractObject instanceof Image) {
						final String changeOrientation = readStructureParameterAttribute(attributes, "changeOrientation");
						final String paperSize = readStructureParameterAttribute(attributes, "paperSize");
						if(changeOrientation != null) {
							((Image) currentAbstractObject).setChangeOrientation(Boolean.parseBoolean(changeOrientation));
						}
						if(paperSize != null) {
							((Image) currentAbstractObject).setPaperSize(paperSize);
						}
					}
					else if(currentAbstractObject instanceof Method) {
						final String loopSeparator = readStructureParameterAttribute(attributes, "loopSeparator");
						if(loopSeparator != null) {
							((Method) currentAbstractObject).setSeparator(loopSeparator);
						}
					}
					
					// Runs for every owner type above, not as an alternative to them. A
					// printIfEmpty of "true" gives ignoreIfEmpty false; any other value gives
					// true; a parameter of another name leaves it as it is.
					if(currentAbstractObject instanceof IgnorableEmptyElement) {
						final String printIfEmpty = readStructureParameterAttribute(attributes, "printIfEmpty");
						if(printIfEmpty != null)
							((IgnorableEmptyElement) currentAbstractObject).setIgnoreIfEmpty(Boolean.parseBoolean(printIfEmpty) ? false : true);
					}
				}
				break;
				case "Structure" : {
					// The type attribute, with prefixes stripped, picks the concrete class from
					// the factory, and the result is cast to Structure.
					final Structure structure = (Structure) AbstractObjectFactory.FACTORY.make(getAttribute(attributes, "type", true).orElse(""));
					final String style = attributes.getValue("style");
					if(style != null) {
						structure.setStyle(style);
					}
					parseDocumentElement(attributes, structure);
					stack.add(structure);
				}
				break;
				case "Otscript" : {
					// A fresh buffer starts every Otscript; characters fills it until the end tag.
					otscriptCode = new StringBuilder();
				}
				break;
				default :
					// Unknown elements are still pushed, as UnexpectedObject, so the pop in
					// endElement stays balanced and their children attach to them.
					Logger.getLogger(getClass().getName()).log(Level.WARNING, "unexpected XML element: " + localName);
					stack.add(new UnexpectedObject(localName));
				break;
				}
			}



			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				switch(localName) {
				case "Parameter" :
				case "CallParameter" :
				case "DocParameter" :
				case "StructParameter" :
				case "DocumentList" :
					return;
				case "Otscript" : {
					// An empty script keeps the code the document already has; text made only of
					// whitespace still counts and replaces it.
					if(otscriptCode.length() > 0) {
						this.currentDocument.setOTScriptCode(otscriptCode.toString());
					}
					otscriptCode = null;
				}
				return;
				}

				// The popped object is appended after its parent's existing children, which keeps
				// document order.
				AbstractObject abstractObject = stack.remove(stack.size()-1);
				if(stack.size() > 0) {
					AbstractObject parent = stack.get(stack.size()-1);
					parent.addChild(parent.getChildren().size(), (DocumentElement) abstractObject);
				}

			}



			@Override
			public void characters(char[] ch, int start, int length) {
				// Text outside Otscript elements is ignored.
				if(otscriptCode != null) {
					otscriptCode.append(ch, start, length);
				}
			}
		};
	}
	
	/**
	 * dmVersion is read at call time, so stripping follows the most recently started Document;
	 * when prefixes is false the raw value is returned.
	 */
	private Optional<String> getAttribute(Attributes attributes, String attributeName, boolean prefixes){
		Optional<String> attribute = Optional.ofNullable(attributes.getValue(attributeName));
		if(prefixes && dmVersion == 0) {//documents without dmVersion: strip the VPLM prefixes
			// Only a present value is rewritten, and an absent one stays empty.
			attribute = attribute.map(attr -> Optional.of(attr.replaceAll(VPLM_PREFIXES, ""))).orElse(attribute);
		}
		return attribute;
	}
	
	
	/**
	 * get the entity resolver
	 * @return a resolver that replaces every external entity with empty content
	 */
	protected EntityResolver getEntityResolver(){
		return new EntityResolver() {
			
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				// A new empty stream is returned for each entity, whatever its public or system
				// id.
				return new InputSource(new ByteArrayInputStream(new byte[0]));
			}
		};
	}

}
