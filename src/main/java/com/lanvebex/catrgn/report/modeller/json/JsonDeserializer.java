/*
 * Rebuilds a document model tree from JSON: each object's RGN_CLASS picks a model class, the new
 * instance accepts this visitor, and its visit overload reads that object's attributes. Two stacks
 * are shared through the recursion: objects holds the JSON object being read, and every attribute
 * lookup uses its top, while visitables holds the instances under construction. Nested values such
 * as children, arguments or a receiver are built by calling deserialize again, which pushes and
 * pops both stacks. The private initialize overloads fill inherited attributes, each handing on to
 * its parent type's overload through an explicit cast.
 */
package com.lanvebex.catrgn.report.modeller.json;

import com.lanvebex.catrgn.pervasive.json.JsonLexer;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonArray;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonNull;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonObject;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonString;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValue;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitable;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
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
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.Expression;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.Call;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.MultiColumn;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.PageFormat;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.SetProperty;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Anchor;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.BodyCell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.BodyRow;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Cell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.HeaderCell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.HeaderRow;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Hyperlink;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.List;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.ListItem;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Paragraph;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Section;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.SectionTitle;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Structure;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Table;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Parameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * JSON deserializer.
 */
@SuppressWarnings("unused")
public class JsonDeserializer implements DocumentModelVisitor {
	/**
	 * JSON objects whose attributes are being read; the top one belongs to the instance whose
	 * visit is running.
	 */
	private Deque<JsonObject> objects = new ArrayDeque<>();
	/**
	 * Model instances under construction, paired with the entries of objects while a visit runs.
	 */
	private Deque<DocumentModelVisitable> visitables = new ArrayDeque<>();

	/**
	 * Deserializes the given JSON data in an object of the document model.
	 * @param data is the JSON data to deserialize in an object of the document model.
	 * @return the object of the document model de-serialized from the given JSON data.
	 */
	public DocumentModelVisitable deserialize(String data) {
		// Null or empty input is rejected before any lexing.
		if ((null == data) || data.isEmpty())
			throw new IllegalArgumentException("Empty or null JSON.");

		JsonValue<?> value = new JsonLexer(data).lex();

		// Only a top-level JSON object is accepted; an array, string or other value falls through
		// to the exception, which quotes the whole input.
		if (value instanceof JsonObject)
			return this.deserialize((JsonObject)value);

		throw new IllegalArgumentException("Failed to deserialize data: '"+data+"'.");
	}

	/**
	 * Deserializes a well formed JSON object in an object of the document model.
	 * @param value is the JSON object to deserialize in an object of the document model.
	 * @return an object of the document model created from the given JSON object.
	 */
	public DocumentModelVisitable deserialize(JsonObject value) {
		// A null object yields null, which is how a JsonNull receiver or variable becomes a null
		// reference in the model.
		if (null == value)
			return null;
			
		// RGN_CLASS names the model class to build; its value must be a JSON string, or the cast
		// below fails.
		if (!value.getValue().containsKey("RGN_CLASS"))
			throw new IllegalArgumentException("This object is not a RGN document model object properly serialized in JSON.");

		String type = ((JsonString)value.getValue().get("RGN_CLASS")).getValue();

		// Names map to classes one to one, except that MethodText builds the method-level Text and
		// Text builds the terminal data Text, two different classes with the same simple name.
		switch (type) {
		case "Anchor" : this.visitables.push(new Anchor()); break;
		case "UnexpectedObject" : this.visitables.push(new UnexpectedObject()); break;
		case "Argument" : this.visitables.push(new Argument()); break;
		case "BodyCell" : this.visitables.push(new BodyCell()); break;
		case "BodyRow" : this.visitables.push(new BodyRow()); break;
		case "Code" : this.visitables.push(new Code()); break;
		case "Context" : this.visitables.push(new Context()); break;
		case "ContextCall" : this.visitables.push(new ContextCall()); break;
		case "DocumentParameter" : this.visitables.push(new DocumentParameter()); break;
		case "Document" : this.visitables.push(new Document()); break;
		case "ExprCode" : this.visitables.push(new ExprCode()); break;
		case "ExprLiteral" : this.visitables.push(new ExprLiteral()); break;
		case "ExprVariable" : this.visitables.push(new ExprVariable()); break;
		case "ExprVoid" : this.visitables.push(new ExprVoid()); break;
		case "HeaderCell" : this.visitables.push(new HeaderCell()); break;
		case "HeaderRow" : this.visitables.push(new HeaderRow()); break;
		case "Hyperlink" : this.visitables.push(new Hyperlink()); break;
		case "Image" : this.visitables.push(new Image()); break;
		case "List" : this.visitables.push(new List()); break;
		case "ListItem" : this.visitables.push(new ListItem()); break;
		case "Loop" : this.visitables.push(new Loop()); break;
		case "MethodText" : this.visitables.push(new Text()); break;
		case "MultiColumn" : this.visitables.push(new MultiColumn()); break;
		case "PageFormat" : this.visitables.push(new PageFormat()); break;
		case "Paragraph" : this.visitables.push(new Paragraph()); break;
		case "Parameter" : this.visitables.push(new Parameter()); break;
		case "ReportCall" : this.visitables.push(new ReportCall()); break;
		case "Section" : this.visitables.push(new Section()); break;
		case "SectionTitle" : this.visitables.push(new SectionTitle()); break;
		case "SetProperty" : this.visitables.push(new SetProperty()); break;
		case "Table" : this.visitables.push(new Table()); break;
		case "Text" : this.visitables.push(new com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text()); break;
		case "Variable" : this.visitables.push(new Variable()); break;
		case "VariableData" : this.visitables.push(new VariableData()); break;

		default : throw new IllegalArgumentException("Failed to instantiate an object of the unexpected '"+type+"' type.");
		}

		// The JSON object is pushed only after the instance exists and is popped right after
		// accept. Nested deserialize calls made during the visit therefore leave both stacks as
		// they found them, and the parent's object is on top again when they return.
		this.objects.push(value);
		this.visitables.peek().accept(this);
		this.objects.pop();
		
		// Pops the same instance that was peeked at above, matching the pop of objects.
		return this.visitables.pop();
	}

	@SuppressWarnings("unchecked")
	private <T extends JsonValue<?>> T getAttribute(String name) {
		// Reads from the top JSON object only, so it works only while a visit is running.
		JsonValue<?> result = this.objects.peek().getValue().get(name);
		
		// JsonNull becomes null. Because the cast is unchecked, a JSON value of the wrong type
		// shows up as a ClassCastException where the caller uses the result.
		return (result instanceof JsonNull) ? null : (T)result;
	}

	private <T> T getAttributeValue(String name) {
		JsonValue<?> value = this.getAttribute(name);
		
		// Unwraps to the Java value and keeps null for JsonNull; the type argument only tells the
		// compiler what to expect and is not checked here.
		return (null == value) ? null : (T)value.getValue();
	}

	private void initialize(AbstractObject object) {
		// children must be present as a JSON array. Each entry is deserialized and inserted at the
		// current size, that is appended, so child order matches the array.
		for (JsonValue<?> i : ((JsonArray)this.getAttribute("children")).getValue())
			object.addChild(object.getChildren().size(), (DocumentElement)this.deserialize((JsonObject)i));
	}

	private void initialize(Call object) {
		// arguments must be a JSON list of Argument objects; they are appended in array order.
		for (JsonValue<?> i : this.<java.util.List<JsonValue<?>>>getAttributeValue("arguments"))
			object.getArguments().add((Argument)this.deserialize((JsonObject)i));

		object.setName(this.<String>getAttributeValue("name"));
		// The cast selects the DocumentElement overload; passing object uncast would pick this
		// same overload again and recurse without end.
		this.initialize((DocumentElement)object);
	}

	private void initialize(Cell object) {
		// hmerge and vmerge are read as plain strings.
		object.setHmerge(this.<String>getAttributeValue("hmerge"));
		object.setVmerge(this.<String>getAttributeValue("vmerge"));
		// The cast picks the Structure overload, which adds style and then the DocumentElement
		// attributes.
		this.initialize((Structure)object);
	}

	private void initialize(Data object) {
		object.setDataId(this.<String>getAttributeValue("dataId"));
		// The cast hands on to DocumentElement; the uncast call would recurse into this overload.
		this.initialize((DocumentElement)object);
	}

	private void initialize(DocumentElement object) {
		// comments, condition and type are set before the children, and a JsonNull gives null.
		object.setComments(this.<String>getAttributeValue("comments"));
		object.setCondition(this.<String>getAttributeValue("condition"));
		object.setType(this.<String>getAttributeValue("type"));
		// Final step of every chain that reaches DocumentElement, so children are read after the
		// element's own attributes.
		this.initialize((AbstractObject)object);
	}

	private void initialize(Method object) {
		// callParameters are nested Expression objects, appended in array order.
		for (JsonValue<?> i : this.<java.util.List<JsonValue<?>>>getAttributeValue("callParameters"))
			object.getCallParameters().add((Expression)this.deserialize((JsonObject)i));

		object.setMethodName(this.<String>getAttributeValue("methodName"));
		// A JsonNull receiver passes null to deserialize, which returns null, so the receiver is
		// set to null.
		object.setReceiver((Variable)this.deserialize((JsonObject)this.getAttribute("receiver")));
		this.initialize((Data)object);
	}

	private void initialize(Image object) {
		object.setChangeOrientation(this.<Boolean>getAttributeValue("changeOrientation"));
		object.setPaperSize(this.<String>getAttributeValue("paperSize"));
		// For an Image the chain runs Image, Method, Data, DocumentElement, then AbstractObject.
		this.initialize((Method)object);
	}

	private void initialize(Structure object) {
		// style is stored as a string name.
		object.setStyle(this.<String>getAttributeValue("style"));

		// Only elements implementing IgnorableEmptyElement read ignoreIfEmpty; a null value means
		// false.
		if (object instanceof IgnorableEmptyElement) {
			Boolean value = this.<Boolean>getAttributeValue("ignoreIfEmpty");

			((IgnorableEmptyElement)object).setIgnoreIfEmpty((null == value) ? false : value);
		}

		this.initialize((DocumentElement)object);
	}

	private void initialize(Style object) {
		Boolean bold = this.<Boolean>getAttributeValue("bold");
		Boolean italic = this.<Boolean>getAttributeValue("italic");
		Boolean underlined = this.<Boolean>getAttributeValue("underlined");

		// Null flags are stored as false, so a style without these keys is neither bold, italic
		// nor underlined.
		object.setBold((null == bold) ? false : bold);
		object.setItalic((null == italic) ? false : italic);
		object.setUnderlined((null == underlined) ? false : underlined);
	}

	/**
	 * Reads only name and typeName and never descends into children.
	 */
	private void initialize(Variable object) {
		object.setName(this.<String>getAttributeValue("name"));
		object.setTypeName(this.<String>getAttributeValue("typeName"));
	}

	@Override
	public void visit(Anchor object) {
		object.setName(this.<String>getAttributeValue("name"));
		// Overload resolution on the static type picks the most specific initialize, so which
		// inherited attributes are read depends on the class's supertypes.
		this.initialize(object);
	}

	@Override
	public void visit(Argument object) {
		// An Argument reads only its expression string.
		object.setExpression(this.<String>getAttributeValue("expression"));
	}

	@Override
	public void visit(BodyCell object) {
		this.initialize(object);
	}

	@Override
	public void visit(BodyRow object) {
		this.initialize(object);
	}

	@Override
	public void visit(Code object) {
		object.setCode(this.<String>getAttributeValue("code"));
		// The style flags come from the same JSON object as the code, not from a nested object.
		this.initialize(object.getStyle());
		this.initialize(object);
	}

	@Override
	public void visit(Context object) {
		object.setName(this.<String>getAttributeValue("name"));

		// parameters and arguments are nested objects, each deserialized and appended in order
		// before the inherited attributes.
		for (JsonValue<?> i : this.<java.util.List<JsonValue<?>>>getAttributeValue("parameters"))
			object.getParameters().add((Parameter)this.deserialize((JsonObject)i));

		for (JsonValue<?> i : this.<java.util.List<JsonValue<?>>>getAttributeValue("arguments"))
			object.getArguments().add((Argument)this.deserialize((JsonObject)i));

		this.initialize(object);
	}

	@Override
	public void visit(ContextCall object) {
		this.initialize(object);
	}

	@Override
	public void visit(Document object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void visit(DocumentParameter object) {
		this.initialize(object);
	}

	@Override
	public void visit(ExprCode object) {
		object.setExpression(this.<String>getAttributeValue("expression"));
		object.setExpressionError(this.<String>getAttributeValue("expressionError"));
	}

	@Override
	public void visit(ExprLiteral object) {
		object.setValue(this.<String>getAttributeValue("value"));
	}

	@Override
	public void visit(ExprVariable object) {
		// The variable attribute holds a nested Variable object; JsonNull gives a null variable.
		object.setVariable((Variable)this.deserialize((JsonObject)this.getAttribute("variable")));
	}

	@Override
	public void visit(ExprVoid object) {
		// ExprVoid reads only its type.
		object.setType(this.<String>getAttributeValue("type"));
	}

	@Override
	public void visit(HeaderCell object) {
		// columnWidth is kept as a string and is not parsed as a number.
		object.setColumnWidth(this.<String>getAttributeValue("columnWidth"));
		this.initialize(object);
	}

	@Override
	public void visit(HeaderRow object) {
		this.initialize(object);
	}

	@Override
	public void visit(Hyperlink object) {
		object.setUrl(this.<String>getAttributeValue("url"));
		this.initialize(object);
	}

	@Override
	public void visit(Image object) {
		this.initialize(object);
	}

	@Override
	public void visit(List object) {
		Boolean value = this.<Boolean>getAttributeValue("numbered");
		
		// A null numbered flag means an unnumbered list.
		object.setNumbered((null == value) ? false : value);
		this.initialize(object);
	}

	@Override
	public void visit(ListItem object) {
		this.initialize(object);
	}

	@Override
	public void visit(Loop object) {
		Boolean loopWhenEmpty = this.<Boolean>getAttributeValue("loopWhenEmpty");
		Boolean reverseOrder = this.<Boolean>getAttributeValue("reverseOrder");

		// Null loop flags default to false.
		object.setLoopWhenEmpty((null == loopWhenEmpty) ? false : loopWhenEmpty);
		object.setReverseOrder((null == reverseOrder) ? false : reverseOrder);
		// The JSON key is sortAttribute, while the model setter is named for the attribute name.
		object.setSortAttributeName(this.<String>getAttributeValue("sortAttribute"));
		// The loop variable is a nested Variable object, and a JsonNull gives null.
		object.setVariable((Variable)this.deserialize((JsonObject)this.getAttribute("variable")));
		this.initialize(object);
	}

	@Override
	public void visit(MultiColumn object) {
		// count is read as a Double; intValue truncates, so 3.0 gives 3 and 2.9 gives 2, and a
		// null count gives 0.
		Double count = this.<Double>getAttributeValue("count");

		object.setCount((null == count) ? 0 : count.intValue());
		this.initialize(object);
	}

	@Override
	public void visit(PageFormat object) {
		// orientation and paperSize are stored as strings.
		object.setOrientation(this.<String>getAttributeValue("orientation"));
		object.setPaperSize(this.<String>getAttributeValue("paperSize"));
		this.initialize(object);
	}

	@Override
	public void visit(ReportCall object) {
		this.initialize(object);
	}

	@Override
	public void visit(SetProperty object) {
		// The property name and the expression are both read as strings before the inherited
		// attributes.
		object.setExpression(this.<String>getAttributeValue("expression"));
		object.setName(this.<String>getAttributeValue("name"));
		this.initialize(object);
	}

	@Override
	public void visit(Paragraph object) {
		this.initialize(object);
	}

	@Override
	public void visit(Section object) {
		this.initialize(object);
	}

	@Override
	public void visit(SectionTitle object) {
		this.initialize(object);
	}

	@Override
	public void visit(Table object) {
		this.initialize(object);
	}

	@Override
	public void visit(Text object) {
		// Method-level Text, tagged MethodText in JSON, adds only its style flags before its
		// inherited attributes.
		this.initialize(object.getStyle());
		this.initialize(object);
	}

	@Override
	public void visit(com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text object) {
		Boolean value = this.<Boolean>getAttributeValue("editable");

		// A null editable flag is stored as false.
		object.setEditable((null == value) ? false : value);
		object.setText(this.<String>getAttributeValue("text"));
		// Style flags are read from this same object, then the inherited attributes.
		this.initialize(object.getStyle());
		this.initialize(object);
	}

	@Override
	public void visit(UnexpectedObject object) {
		this.initialize(object);
	}

	@Override
	public void visit(Variable object) {
		this.initialize(object);
	}

	@Override
	public void visit(VariableData object) {
		// A fresh Variable is created here, and its name and typeName come from this
		// VariableData's own JSON object, not from a nested one.
		object.setVariable(new Variable());
		this.initialize(object.getVariable());
	}
}
