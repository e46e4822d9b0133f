package com.lanvebex.catrgn.report.modeller.json;

import com.lanvebex.catrgn.pervasive.json.JsonPrinter;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValue;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValueFactory;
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
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Serializes a Document Model into JSON.
 */
public class JsonSerializer extends JsonPrinter implements DocumentModelVisitor {
	/**
	 * If a class is specified for a Document Model object in a JSON object, the
	 * key of the entry storing this class is this value.
	 */
	public static final String RGN_DOCUMENT_MODEL_CLASS_KEY = "RGN_CLASS";

	/**
	 * One map per JSON object under construction. The top of the stack is always the object of the
	 * innermost visitable being visited. Every nested visitable pushes its own map and pops it
	 * before its parent continues.
	 */
	private Deque<Map<String, JsonValue<?>>> maps = new ArrayDeque<>();

	/**
	 * The default is compact output with no pretty printing.
	 */
	public JsonSerializer() {
		this(false);
	}

	/**
	 * Creates a serializer.
	 *
	 * @param prettyPrint indicates whether the serialized JSON stream should be
	 *                    pretty printed or not.
	 */
	public JsonSerializer(boolean prettyPrint) {
		super(prettyPrint);
	}

	/** Serializes a Document Model into JSON. */
	public String serialize(DocumentModelVisitable visitable) {
		return print(serializeJson(visitable));
	}

	/** Serializes a Document Model into JSON. */
	private JsonValue<?> serializeJson(DocumentModelVisitable visitable) {
		// The push, accept and pop must stay balanced. The visitor methods write only into the map
		// on top, so the visited object's entries end up in this fresh map and not in the caller's
		// map. If accept throws, the pushed map is left on the stack.
		maps.push(new HashMap<>());
		visitable.accept(this);
		// The popped map is turned into a JSON object. The entries come from a HashMap, so their
		// order follows the map, not the order of the serialize calls.
		return JsonValueFactory.FACTORY.make(maps.pop());
	}

	/**
	 * Adds the name of the Expression class as a string in the current Map. This
	 * Map is the one where the JSON data for the Expression are accumulated.
	 *
	 * @param expression the expression
	 */
	private void serialize(Expression expression) {
		serialize(expression.getClass());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Abstract Object are accumulated.
	 * <ul>
	 * <li>The name of the class of the Abstract Object, or the String "MethodText"
	 * if the AbstractObject is a Text Method instance
	 * <li>A list of JSON objects for all children of the Abstract Object if it has
	 * a non-null list of children.
	 * </ul>
	 *
	 * @param object the AbstractObject
	 */
	private void serialize(AbstractObject object) {
		// This Text is the method Text. The terminal data Text, which the visit method near the
		// end names in full, has the same simple name. Writing "MethodText" keeps the two apart in
		// RGN_CLASS, which getSimpleName() would set to "Text" for both.
		if (object instanceof Text) {
			serialize(RGN_DOCUMENT_MODEL_CLASS_KEY, "MethodText");
		} else {
			serialize(object.getClass());
		}
		// Children go through serialize(Object), so a list of visitables becomes an array of
		// nested objects.
		serialize("children", object.getChildren());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Call are accumulated.
	 * <ul>
	 * <li>A list of JSON objects for all arguments of the Call if a non-null list
	 * of arguments is specified
	 * <li>The name of the call if a non-null name is specified
	 * </ul>
	 * ... and recursively the values which a DocumentElement can add.
	 *
	 * @param call the Call
	 * @see #serialize(DocumentElement)
	 */
	private void serialize(Call call) {
		// Base entries go first here, then "name" and "arguments". Unlike Data and Method, which
		// write their own keys before the base ones, the order only matters when keys collide,
		// because the later put wins.
		serialize((DocumentElement) call);
		serialize("name", call.getName());
		serialize("arguments", call.getArguments());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Cell are accumulated.
	 * <ul>
	 * <li>The hmerge value if the cell has a non-null hmerge value specified
	 * <li>The vmerge value if the cell has a non-null vmerge value specified
	 * </ul>
	 * ... and recursively the values which a Structure can add.
	 *
	 * @param cell the Cell
	 * @see #serialize(Structure)
	 */
	private void serialize(Cell cell) {
		serialize((Structure) cell);
		serialize("hmerge", cell.getHmerge());
		serialize("vmerge", cell.getVmerge());
	}

	/**
	 * Adds the name of the class as a string in the current Map. This Map is the
	 * one where the JSON data for the element are accumulated.
	 *
	 * @param c the class
	 */
	private void serialize(Class<?> c) {
		// Only the simple name is written, so two classes with the same simple name in different
		// packages get the same RGN_CLASS value unless a caller writes a distinct one.
		serialize(RGN_DOCUMENT_MODEL_CLASS_KEY, c.getSimpleName());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Data are accumulated.
	 * <ul>
	 * <li>The data ID
	 * </ul>
	 * ... and recursively the values which a DocumentElement can add.
	 *
	 * @param data the Data
	 * @see #serialize(DocumentElement)
	 */
	private void serialize(Data data) {
		serialize("dataId", data.getDataId());
		serialize((DocumentElement) data);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the DocumentElement are accumulated.
	 * <ul>
	 * <li>A list of Strings containing the comments provided in the document model
	 * element
	 * <li>The condition, if a non-null condition is specified in the document model
	 * element
	 * <li>The data type as a string
	 * </ul>
	 * ... and recursively the values which an Abstract Object can add.
	 *
	 * @param element the DocumentElement
	 * @see #serialize(AbstractObject)
	 */
	private void serialize(DocumentElement element) {
		serialize("comments", element.getComments());
		serialize("condition", element.getCondition());
		serialize("type", element.getType());
		serialize((AbstractObject) element);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Method are accumulated.
	 * <ul>
	 * <li>A list of JSON objects for all call parameters of the Method if a non-null list
	 * of call parameters is specified
	 * <li>The name of the method
	 * <li>The receiver
	 * </ul>
	 * ... and recursively the values which a Data can add.
	 *
	 * @param method the Method
	 * @see #serialize(Data)
	 */
	private void serialize(Method method) {
		serialize("callParameters", method.getCallParameters());
		// An absent method name becomes null and goes to the factory as such.
		serialize("methodName", method.getMethodName().orElse(null));
		serialize("receiver", method.getReceiver());
		// RGN_CLASS and the children are written last, through Data, DocumentElement and
		// AbstractObject.
		serialize((Data) method);
	}

	/**
	 * Serializes the input object to JSON. If the object is a visitable, it is
	 * serialized as a JSON object. If the object is a collection, its elements are
	 * serialized into a JSON array.
	 */
	private JsonValue<?> serialize(Object o) {
		// A visitable value becomes a nested JSON object built through its own accept call. This
		// recursion is what serializes children, arguments, expressions and variables.
		if (o instanceof DocumentModelVisitable) {
			return serializeJson((DocumentModelVisitable) o);
		}
		// Each element is serialized by the same rules, so a collection of visitables becomes an
		// array of objects, and a nested collection becomes a nested array.
		if (o instanceof Collection) {
			return JsonValueFactory.FACTORY
					.make(((Collection<?>) o).stream().map(item -> serialize(item)).collect(Collectors.toList()));
		}
		// Everything else, including null and values taken from empty Optionals with orElse(null),
		// goes to the factory unchanged.
		return JsonValueFactory.FACTORY.make(o);
	}

	/**
	 * Adds the value of a key in the current Map. This Map is the one where the
	 * JSON data for the element are accumulated.
	 *
	 * @param key   the key.
	 * @param value the value as an object.
	 */
	private void serialize(String key, Object value) {
		// The deque must not be empty here. Calling a visit method directly, outside
		// serializeJson, makes peek() return null and throws a NullPointerException. Put replaces
		// an existing key, so when two steps write the same key for one object, the later write
		// wins.
		maps.peek().put(key, serialize(value));
	}

	/**
	 * Adds an Entry where the key is "style" and the value is the style encoded
	 * into JSON. If the structure is an Ignorable Empty Element, the following
	 * values are also set in the current JSON data
	 * <ul>
	 * <li>"ignoreIfEmpty": indicates whether the element should be ignored if it is
	 * empty
	 * </ul>
	 * ... and recursively the values which a Document Element can add.
	 *
	 * @param structure the Structure
	 * @see #serialize(DocumentElement)
	 */
	private void serialize(Structure structure) {
		// The style is stored under its own "style" key through serialize(Object). Code and the
		// Text visits instead call serialize(Style), which writes the flags flat into the object
		// itself.
		serialize("style", structure.getStyle());
		// "ignoreIfEmpty" is written only for structures that implement IgnorableEmptyElement. For
		// all others the key is absent from the JSON rather than false.
		if (structure instanceof IgnorableEmptyElement) {
			serialize("ignoreIfEmpty", ((IgnorableEmptyElement) structure).isIgnoredIfEmpty());
		}
		serialize((DocumentElement) structure);
	}

	/** Adds the bold, italic and underlined flags of the style in the current Map. */
	private void serialize(Style style) {
		serialize("bold", style.isBold());
		serialize("italic", style.isItalic());
		serialize("underlined", style.isUnderlined());
	}

	/**
	 * Adds the following values in the current Map.
	 * <ul>
	 * <li>The name of the class
	 * <li>The Name
	 * <li>The type name
	 * </ul>
	 * This Map is the one where the JSON data for the Variable are accumulated.
	 *
	 * @param variable the Variable
	 */
	public void serialize(Variable variable) {
		serialize(variable.getClass());
		serialize("name", variable.getName());
		serialize("typeName", variable.getTypeName());
	}

	/**
	 * Adds the following values in the current Map.
	 * <ul>
	 * <li>The name of the class of the Variable Data
	 * <li>The Name of the underlying variable
	 * <li>The type name of the underlying variable
	 * </ul>
	 * In this Map which is accumulating JSON data for a Variable Data.
	 *
	 * @param data the Variable Data
	 */
	public void serialize(VariableData data) {
		serialize(data.getClass());
		Variable variable = data.getVariable();
		serialize("name", variable.getName());
		serialize("typeName", variable.getTypeName());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Anchor are accumulated.
	 * <ul>
	 * <li>The name
	 * </ul>
	 * ... and recursively the values which a Structure can add.
	 *
	 * @param anchor the Anchor
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(Anchor anchor) {
		// Overload resolution happens at compile time on the declared type, so this call goes to
		// the most specific private serialize overload for Anchor. Changing the type hierarchy
		// silently changes which base entries get written. The same holds for every visit method
		// below.
		serialize(anchor);
		serialize("name", anchor.getName());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Argument are accumulated.
	 * <ul>
	 * <li>The expression
	 * </ul>
	 *
	 * @param argument the Argument
	 */
	@Override
	public void visit(Argument argument) {
		// This uses the literal Argument class instead of getClass(), so any subclass still
		// serializes with RGN_CLASS "Argument".
		serialize(Argument.class);
		serialize("expression", argument.getExpression());
	}

	/**
	 * @see #serialize(Cell)
	 */
	@Override
	public void visit(BodyCell cell) {
		serialize(cell);
	}

	@Override
	public void visit(BodyRow row) {
		serialize(row);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Code are accumulated.
	 * <ul>
	 * <li>The code encoded into JSON.
	 * <li>The style encoded into JSON
	 * </ul>
	 * ... and recursively the values which a Data can add.
	 *
	 * @param code the Code
	 * @see #serialize(Data)
	 */
	@Override
	public void visit(Code code) {
		serialize(code);
		serialize("code", code.getCode());
		// The style flags go into the Code object itself, next to "code".
		serialize(code.getStyle());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Context are accumulated.
	 * <ul>
	 * <li>The name
	 * <li>A list of JSON objects for all parameters of the Context
	 * <li>A list of JSON objects for all arguments of the Context
	 * </ul>
	 * ... and recursively the values which a Call can add.
	 *
	 * @param context the Context
	 * @see #serialize(Call)
	 */
	@Override
	public void visit(Context context) {
		// This writes "name" and "arguments" as well. The lines below then write both keys again
		// from the Context, and those later values are the ones kept.
		serialize(context);
		serialize("name", context.getName());
		serialize("parameters", context.getParameters());
		serialize("arguments", context.getArguments());
	}

	/**
	 * @see #serialize(Call)
	 */
	@Override
	public void visit(ContextCall call) {
		serialize(call);
	}

	@Override
	public void visit(Document document) {
		// A Document is refused outright, so serialization must start from an element inside it.
		// The exception leaves the map pushed by serializeJson on the stack.
		throw new UnsupportedOperationException("A Document should not be serialized in JSON.");
	}

	/**
	 * Adds the following values in the current Map for a Document Parameter
	 * <ul>
	 * <li>The name of the class
	 * <li>The Name
	 * <li>The type name
	 * </ul>
	 * This Map is the one where the JSON data for the Document Parameter are
	 * accumulated.
	 *
	 * @param parameter the Document Parameter
	 */
	@Override
	public void visit(DocumentParameter parameter) {
		serialize(parameter);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Expression Code are accumulated.
	 * <ul>
	 * <li>The expression
	 * <li>The expression error if any is specified
	 * </ul>
	 * ... and recursively the values which an Expression can add.
	 *
	 * @param code the Expression Code
	 * @see #serialize(Expression)
	 */
	@Override
	public void visit(ExprCode code) {
		serialize(code);
		serialize("expression", code.getExpression());
		// "expressionError" appears only when an error is present. There is no null placeholder,
		// unlike the orElse(null) keys elsewhere.
		code.getExpressionError().ifPresent(s -> serialize("expressionError", s));
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Expression Literal are accumulated.
	 * <ul>
	 * <li>The Literal encoded into JSON.
	 * </ul>
	 * ... and recursively the values which an Expression can add.
	 *
	 * @param literal the Expression Literal
	 * @see #serialize(Expression)
	 */
	@Override
	public void visit(ExprLiteral literal) {
		serialize(literal);
		serialize("value", literal.getValue());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Expression Variable are accumulated.
	 * <ul>
	 * <li>The variable
	 * </ul>
	 * ... and recursively the values which an Expression can add.
	 *
	 * @param variable the Expression Variable
	 * @see #serialize(Expression)
	 */
	@Override
	public void visit(ExprVariable variable) {
		serialize(variable);
		serialize("variable", variable.getVariable());
	}

	/**
	 *
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Expression Void are accumulated.
	 * <ul>
	 * <li>The type
	 * </ul>
	 * ... and recursively the values which an Expression can add.
	 *
	 * @param ev the Expression Void
	 * @see #serialize(Expression)
	 */
	@Override
	public void visit(ExprVoid ev) {
		serialize(ev);
		// "type" is written after serialize(Expression), which writes only RGN_CLASS, so this is
		// the only "type" entry for the Expression Void.
		serialize("type", ev.getType());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Header Cell are accumulated.
	 * <ul>
	 * <li>The column width, if a non-null value is specified
	 * </ul>
	 * ... and recursively the values which a Cell can add.
	 *
	 * @param cell the Header Cell
	 * @see #serialize(Cell)
	 */
	@Override
	public void visit(HeaderCell cell) {
		serialize(cell);
		// A missing column width is written as a null entry, not left out.
		serialize("columnWidth", cell.getColumnWidth().orElse(null));
	}

	@Override
	public void visit(HeaderRow row) {
		serialize(row);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Hyperlink are accumulated.
	 * <ul>
	 * <li>The URL
	 * </ul>
	 * ... and recursively the values which a Structure can add.
	 *
	 * @param hyperlink the Hyperlink
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(Hyperlink hyperlink) {
		serialize(hyperlink);
		serialize("url", hyperlink.getUrl());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Image are accumulated.
	 * <ul>
	 * <li>Whether the orientation should be changed or not
	 * <li>The paper size
	 * </ul>
	 * ... and recursively the values which a Method can add.
	 *
	 * @param image the Image
	 * @see #serialize(Method)
	 */
	@Override
	public void visit(Image image) {
		serialize(image);
		// A missing orientation flag is written as false, so the JSON cannot tell "unset" from
		// "false". Page Format, by contrast, keeps a missing orientation as null.
		serialize("changeOrientation", image.isChangeOrientation().orElse(false));
		serialize("paperSize", image.getPaperSize());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the List are accumulated.
	 * <ul>
	 * <li>Whether the list is a numbered list
	 * </ul>
	 * ... and recursively the values which a Structure can add.
	 *
	 * @param list the List
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(List list) {
		serialize(list);
		serialize("numbered", list.isNumbered());
	}

	/**
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(ListItem item) {
		serialize(item);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Loop are accumulated.
	 * <ul>
	 * <li>Whether the loop should be performed when empty
	 * <li>Whether the iteration should be done in reverse order
	 * <li>The sort attribute name, if provided
	 * <li>The loop variable
	 * </ul>
	 * ... and recursively the values which a Method can add.
	 *
	 * @param loop the Loop
	 * @see #serialize(Method)
	 */
	@Override
	public void visit(Loop loop) {
		serialize(loop);
		serialize("loopWhenEmpty", loop.isLoopWhenEmpty());
		serialize("reverseOrder", loop.isReverseOrder());
		// Without a sort attribute, the key is written with a null value.
		serialize("sortAttribute", loop.getSortAttributeName().orElse(null));
		// The loop variable is visitable, so it becomes a nested object with its own RGN_CLASS,
		// name and typeName.
		serialize("variable", loop.getVariable());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the MultiColumn are accumulated.
	 * <ul>
	 * <li>The number of columns
	 * </ul>
	 * ... and recursively the values which a DocumentElement can add.
	 *
	 * @param column the MultiColumn
	 * @see #serialize(DocumentElement)
	 */
	@Override
	public void visit(MultiColumn column) {
		serialize(column);
		serialize("count", column.getCount());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Page Format are accumulated.
	 * <ul>
	 * <li>The page orientation
	 * <li>The page size
	 * </ul>
	 * ... and recursively the values which a DocumentElement can add.
	 *
	 * @param format the Page Format
	 * @see #serialize(DocumentElement)
	 */
	@Override
	public void visit(PageFormat format) {
		serialize(format);
		// Both Optionals fall back to null, so "orientation" and "paperSize" are always present,
		// possibly as null.
		serialize("orientation", format.getOrientation().orElse(null));
		serialize("paperSize", format.getPaperSize().orElse(null));
	}

	/**
	 * @see #serialize(Call)
	 */
	@Override
	public void visit(ReportCall call) {
		serialize(call);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Set Property are accumulated.
	 * <ul>
	 * <li>The expression
	 * <li>The name
	 * </ul>
	 *
	 * @param property the Set Property
	 */
	@Override
	public void visit(SetProperty property) {
		serialize(property);
		serialize("expression", property.getExpression());
		serialize("name", property.getName());
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Text Method are accumulated.
	 * <ul>
	 * <li>The style encoded to JSON
	 * </ul>
	 * ... and recursively the values which a Method can add.
	 *
	 * @param text the Text Method
	 * @see #serialize(Method)
	 */
	@Override
	public void visit(Text text) {
		serialize(text);
		// The style flags are merged into the same object as the Method entries. None of those
		// entries uses the keys "bold", "italic" or "underlined".
		serialize(text.getStyle());
	}

	/**
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(Paragraph paragraph) {
		serialize(paragraph);
	}

	/**
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(Section section) {
		serialize(section);
	}

	/**
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(SectionTitle title) {
		serialize(title);
	}

	/**
	 * @see #serialize(Structure)
	 */
	@Override
	public void visit(Table table) {
		serialize(table);
	}

	/**
	 * Adds the following values in the current Map. This Map is the one where the
	 * JSON data for the Text Data are accumulated.
	 * <ul>
	 * <li>The style encoded to JSON
	 * <li>Whether the data is editable or not
	 * <li>The text
	 * </ul>
	 * ... and recursively the values which a Data can add.
	 *
	 * @param text the Text Data
	 * @see #serialize(Data)
	 */
	@Override
	public void visit(com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text text) {
		serialize(text);
		// The style flags are merged flat, then "editable" and "text" are added. The base Data
		// entries were written first by the line above.
		serialize(text.getStyle());
		serialize("editable", text.isEditable());
		serialize("text", text.getText());
	}

	/**
	 * Adds the values which an Abstract Object can add in the current Map. This
	 * Map is the one where the JSON data for the Unexpected Object are
	 * accumulated.
	 *
	 * @param object the Unexpected Object
	 * @see #serialize(AbstractObject)
	 */
	@Override
	public void visit(UnexpectedObject object) {
		serialize(object);
	}

	/**
	 * @see #serialize(Variable)
	 */
	@Override
	public void visit(Variable variable) {
		serialize(variable);
	}

	/**
	 * @see #serialize(VariableData)
	 */
	@Override
	public void visit(VariableData data) {
		serialize(data);
	}
}
