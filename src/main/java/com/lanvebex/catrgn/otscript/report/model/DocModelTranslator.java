/*
 * Translates a report document model into OTScript source text written to an Appendable. It
 * declares an RGN class whose attributes hold DocGenerator handles and table counters, and emits
 * one method per collected document and per context. It ends with a main block that builds the
 * template properties, opens the generator, calls the top-level document method and closes the
 * generator. translateModel drives the run: collectModels walks report calls and contexts first,
 * then translateElement sends each child to the structure, data or instruction translator, and
 * these emit beginTag/endTag calls on THIS.dg. The output, the indentation, the stack of pending
 * gen-when-empty generators and the identifier caches are mutable state that persists across calls
 * on one instance.
 */
package com.lanvebex.catrgn.otscript.report.model;

import static com.lanvebex.catrgn.pervasive.util.StringUtil.nullOrEmpty;

import com.lanvebex.catrgn.pervasive.otscript.OtsUtil;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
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
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.Expression;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.Instruction;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.MultiColumn;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.PageFormat;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.SetProperty;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Anchor;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Cell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Hyperlink;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Structure;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DocModelTranslator
{
	/**
	 * Bit flags for translateVarStackList: bit 0 adds loop variables and bit 1 adds method
	 * receivers, and they can be combined with a bitwise or.
	 */
	static final int WITH_VARIABLES = 1;
	static final int WITH_RECEIVERS = 1<<1;
	/**
	 * Flags for caseOTEscChar, placed at bits 8 and 9 so they never collide with the character
	 * codes 1..255 they are or-ed with; a pending backslash adds CASE_ESC and a pending double
	 * quote adds CASE_QUOTE.
	 */
	static final int CASE_ESC = 1<<8;
	static final int CASE_QUOTE = 1<<9;
	
	/**
	 * Modes for markObjects: 0 adds nothing to generatedStackObjects, 1 adds the variable/receiver
	 * stack of each Method data, 2 adds loop variable and receiver on each loop iteration.
	 */
	static final int MARK_NO_OBJECTS = 0;
	static final int MARK_GEN_OBJECTS = 1;
	static final int MARK_ALL_OBJECTS = 2;
	
	/**
	 * Names of RGN attributes emitted as THIS.<name>; dg is the current generator, the others
	 * track the table group, the deferred colspec generator and the start and pending end points
	 * of thead and tbody.
	 */
	static final String DG_DEFAULT = "dg";
	static final String DG_COLSPEC = "dgTableColspec";
	static final String DG_TGROUP = "dgTableGroup";
	static final String DG_THEAD = "dgTableHead";
	static final String DG_THEAD_END = "dgTableHeadEnd";
	static final String DG_TBODY = "dgTableBody";
	static final String DG_TBODY_END = "dgTableBodyEnd";
	static final String VAR_RGN = "rgn";
	static final String ATT_EDITABLETEXTS = "editableTexts";
	static final String ATT_PREDEFINEDFIELDS = "predefinedFields";
	static final String VAR_TPMLFIELDS = "props";
	static final String ATT_GENSTACKOBJECTS = "generatedStackObjects";
	static final String ATT_TROWNUM = "tableLineNumber";
	static final String ATT_TCOLNUM = "tableColNumber";
	static final String PROPERTIES_TABLE_METHOD = "_genTemplatePropertiesTable";
	static final Pattern IDENT_PATTERN = Pattern.compile("^[A-Za-z_]\\w*$");
	/**
	 * Structure types that do not neutralize a pending gen-when-empty generator in
	 * notifyGenWhenEmpty.
	 */
	static final Set<String> GEN_WHEN_EMPTY_NEUTRALS = new HashSet<String>(Arrays.asList("titleRow", "columnTitle", "sectionTitle", "context")); 
	/**
	 * Kept in a LinkedHashMap so the ATTRIBUTE declarations in translateModel come out in the
	 * order fillInternals inserts them.
	 */
	static final Map<String, String> INTERNALS = fillInternals(new LinkedHashMap<String, String>());
	static final Map<String, String> STANDARD_TYPES = fillStandardTypes(new HashMap<String, String>());
	
	/**
	 * Resolves report names to Document objects for ReportCall elements during collectModels.
	 */
	final DocModelLibrary modelLibrary;
	final Appendable script;
	/**
	 * Names of the TMP variables that hold pending deferred generators, innermost last;
	 * startGenWhenEmpty pushes, endGenWhenEmpty pops, and the size gives each new name a unique
	 * suffix.
	 */
	final List<String> genWhenEmptyStack = new ArrayList<String>();
	/**
	 * Documents keyed by name in discovery order; the key check in collectModels stops a document
	 * from being visited twice, so report calls that refer back to a document do not recurse
	 * without end.
	 */
	final Map<String, Document> models = new LinkedHashMap<String, Document>(); 
	final Set<Context> contexts = new LinkedHashSet<Context>();
	/**
	 * Caches for getOTIdent and getOTDotIdent so each source name is converted by OtsUtil only
	 * once per instance.
	 */
	final Map<String, String> simpleIdentMap = new HashMap<String, String>();
	final Map<String, String> qualifiedIdentMap = new HashMap<String, String>();
	
	/**
	 * One tab per block opened by beginBlock and not yet closed; newLine prepends it to every
	 * line.
	 */
	String indentation = "";
	/**
	 * Public so callers can override the mode read from the environment before translating.
	 */
	public int markObjects = getDefaultMarkObjectsMode();
	
	public DocModelTranslator(Appendable script, DocModelLibrary modelLibrary)
	{
		this.script = script;
		this.modelLibrary = modelLibrary;
	}


	/**
	 * Reads RGN_MARK_DATAOBJECTS: "2" or "ALL" gives MARK_ALL_OBJECTS, "0" or "NO" gives
	 * MARK_NO_OBJECTS, and an unset variable, "", "1", "GEN" or any other value falls to the
	 * default branch, MARK_GEN_OBJECTS.
	 */
	protected int getDefaultMarkObjectsMode()
	{
		String s = System.getenv("RGN_MARK_DATAOBJECTS");
		if (s == null) s = "";
		switch (s)
		{
		case "GEN":
		case "1":
		case "":
		default: return MARK_GEN_OBJECTS;
		case "2":
		case "ALL": return MARK_ALL_OBJECTS;
		case "0":
		case "NO": return MARK_NO_OBJECTS;
		}
	}
	
	
	/**
	 * Returns defVal only for null; any other text goes through Boolean.parseBoolean, so "yes" or
	 * "" give false.
	 */
	static boolean boolOrDefault(final String txt, final boolean defVal)
	{
		return txt == null ? defVal : Boolean.parseBoolean(txt);
	}
	
	
	/**
	 * Registers the document under its name and then descends into its children; a name already
	 * present ends the recursion at once.
	 */
	public void collectModels(Document doc) throws DocLibraryException
	{
		if (!models.containsKey(doc.getName()))
		{
			models.put(doc.getName(), doc);
			collectModels(doc.getChildren());
		}
	}
	
	
	/**
	 * Depth-first walk: a ReportCall pulls in the named document from the library, a Context is
	 * recorded in encounter order, and every element's children are walked as well, including
	 * those of report calls and contexts.
	 */
	public void collectModels(List<DocumentElement> children) throws DocLibraryException
	{
		for (DocumentElement elt : children)
		{
			if (elt instanceof ReportCall)
			{
				final String modelName = ((ReportCall)elt).getName();
				collectModels(modelLibrary.getDocument(modelName));
			}
			else if (elt instanceof Context)
				contexts.add((Context)elt);
			collectModels(elt.getChildren());
		}
	}
	
	
	/**
	 * Maps each internal RGN attribute to its OTScript type; all generator slots are
	 * Util.DocGenerator and the row and column counters are Integer.
	 */
	static Map<String, String> fillInternals(Map<String, String> internals)
	{
		internals.put(DG_DEFAULT, "Util.DocGenerator");
		internals.put(DG_TGROUP, "Util.DocGenerator");
		internals.put(DG_COLSPEC, "Util.DocGenerator");
		internals.put(DG_THEAD, "Util.DocGenerator");
		internals.put(DG_THEAD_END, "Util.DocGenerator");
		internals.put(DG_TBODY, "Util.DocGenerator");
		internals.put(DG_TBODY_END, "Util.DocGenerator");
		internals.put(ATT_TROWNUM, "Integer");
		internals.put(ATT_TCOLNUM, "Integer");		
		return internals;
	}
	
	
	/**
	 * Maps the standard data model type names to their OTScript type names for otscriptType.
	 */
	static Map<String, String> fillStandardTypes(Map<String, String> stdTypes)
	{
		stdTypes.put(Util.STANDARD_BOOLEAN.getName(), "Boolean");
		stdTypes.put(Util.STANDARD_IMAGE.getName(), "Image");
		stdTypes.put(Util.STANDARD_INTEGER.getName(), "Integer");
		stdTypes.put(Util.STANDARD_REAL.getName(), "Real");
		stdTypes.put(Util.STANDARD_RICHTEXT.getName(), "RichText");
		stdTypes.put(Util.STANDARD_STRING.getName(), "String");
		return stdTypes;
	}
	
	
	/**
	 * Appends the prefix and an opening brace and deepens indentation by one tab; every call needs
	 * a matching closeBlock, which removes that tab again.
	 */
	Appendable beginBlock(String prefix) throws IOException
	{
		script.append(prefix).append('{');
		indentation += "\t";
		return script;
	}
	
	Appendable beginBlock() throws IOException
	{
		return beginBlock("");
	}
	
	/**
	 * Drops one indentation character before writing the brace so the closing brace lines up with
	 * the line that opened the block; with no open block the substring call throws.
	 */
	Appendable closeBlock(String suffix) throws IOException
	{
		indentation = indentation.substring(0, indentation.length() - 1);
		script.append('\n').append(indentation).append('}').append(suffix);
		return script;
	}
	
	Appendable closeBlock() throws IOException
	{
		return closeBlock(";");
	}
	
	Appendable newLine() throws IOException
	{
		script.append('\n').append(indentation);
		return script;
	}
	
	
	/**
	 * Standard type names map through STANDARD_TYPES; any other name loses a leading "OTScript."
	 * prefix, e.g. "OTScript.Foo.Bar" becomes "Foo.Bar", and names without it pass through
	 * unchanged.
	 */
	public String otscriptType(final String name)
	{
		final String result = STANDARD_TYPES.get(name);
		return result != null ? result : (name.startsWith("OTScript.") ? name.substring("OTScript.".length()) : name);
	}
	
	
	/**
	 * Emits METHOD RGN.<doc>(params) : { ... THIS }; with genBody false only the signature and a
	 * THIS result are written, which translateModel uses for the first, body-less pass; the
	 * top-level document wraps its children in an article tag, and a called document emits its
	 * children directly.
	 */
	public void translateMethod(Document doc, boolean genBody, boolean topLevel) throws IOException, DocTranslateException
	{
		newLine().append("METHOD RGN.").append(getOTIdent(doc.getName())).append("(");
		boolean first = true;
		for (DocumentParameter arg : doc.getDocumentParameters())
		{
			if (!first) script.append(", ");
			script.append(getOTIdent(arg.getName())).append(" : ").append(getOTDotIdent(otscriptType(arg.getTypeName())));
			first = false;
		}
		script.append(") : ");
		beginBlock();
		if (genBody)
			if (topLevel)
				genTagWithChildren(doc, "article");
			else
				translateChildren(doc);
		newLine().append("THIS");
		closeBlock();
	}
	
	/**
	 * Builds the context method's parameter list from getVariableStack: every document and context
	 * parameter in scope, then every enclosing loop variable, so translateContextCall can pass the
	 * same values in the same order.
	 */
	public void translateMethod(Context ctx, boolean genBody) throws IOException, DocTranslateException
	{
		newLine().append("METHOD RGN.").append(getOTIdent(methodName(ctx))).append('(');
		final SourceCode vars = getVariableStack(ctx);
		
		int i = 0;
		for (VariableDecl var : vars.parameterVariables)
		{
			if (i > 0) script.append(", ");
    		script.append(var.name).append(" : ").append(getOTDotIdent(otscriptType(var.type)));
    		i++;
		}
		for (VariableDecl var : vars.loopVariables)
		{
			if (i > 0) script.append(", ");
    		script.append(var.name).append(" : ").append(getOTDotIdent(otscriptType(var.type)));
			i++;
		}
		script.append(") : ");
		
		beginBlock();
		// Each loop variable opens a "<var>.{" block before the children are translated, and
		// exactly as many blocks are closed afterwards, keeping the braces balanced.
		if (genBody)
		{
			for (VariableDecl var : vars.loopVariables)
			{
				newLine().append(getOTIdent(var.name));
				beginBlock(".");
			}
			translateChildren(ctx);
			for (int j = vars.loopVariables.size(); j > 0; --j)
				closeBlock();
		}
		newLine().append("THIS");
		closeBlock();
	}
	
	/**
	 * Joins the owning document name and the context name with an underscore, e.g. document
	 * "Report" and context "Summary" give "Report_Summary"; the context must belong to a document,
	 * otherwise the Optional get throws.
	 */
	static String methodName(final Context ctx)
	{
		return ctx.getDocument().get().getName() + '_' + ctx.getName();
	}
	
	
	/**
	 * Emits the whole script. Order matters: the class and its attributes first, then
	 * collectModels fills models and contexts, then every method signature with an empty body,
	 * then every full body, and last the main block that runs the report; IOException from the
	 * Appendable is wrapped in DocTranslateException.
	 */
	public void translateModel(Document doc) throws DocTranslateException, DocLibraryException
	{
		try
		{
    		script.append("CLASS RGN : Entity_;");
    		newLine().append("ATTRIBUTE RGN." + ATT_GENSTACKOBJECTS + " : Entity_;");
    		newLine().append("ATTRIBUTE RGN." + ATT_EDITABLETEXTS + " : Dictionary;");
    		newLine().append("ATTRIBUTE RGN." + ATT_PREDEFINEDFIELDS + " : Dictionary;");
    		for (Map.Entry<String, String> entry : INTERNALS.entrySet()) newLine().append("ATTRIBUTE RGN." + entry.getKey() + " : " + entry.getValue() + ";");
    		collectModels(doc);
    		newLine();
    		for (Context ctx : contexts) translateMethod(ctx, false);
    		newLine();
    		// Body-less declarations of all methods come before any full body, so each method
    		// signature appears in the script before a body that calls it.
    		for (Document d : models.values()) translateMethod(d, false, false);
    		newLine();
    		for (Context ctx : contexts) translateMethod(ctx, true);
    		// Only the document passed in is treated as top level and wrapped in an article tag;
    		// documents reached through report calls are not.
    		for (Document d : models.values()) translateMethod(d, true, d == doc);
    		newLine();
    		// Only direct SetProperty children of the top-level document become template
    		// properties; SetProperty elements elsewhere translate to a bare THIS statement.
    		final List<SetProperty> properties = ListUtil.filterIsa(SetProperty.class, doc.getChildren());
    		
    		newLine();
    		beginBlock();
    		int i = 0;
    		for (DocumentParameter arg : doc.getDocumentParameters())
    		{
    			// Each document parameter is read positionally with getParam, 1-based, and
    			// filtered to its declared type, e.g. the second parameter of type Integer becomes
    			// TMP x := THIS.getParam(2)[EACH ISA Integer];.
    			newLine().append("TMP ").append(getOTIdent(arg.getName())).append(" := THIS.getParam(").append(Integer.toString(++i)).append(")[EACH ISA ").append(getOTDotIdent(otscriptType(arg.getTypeName()))).append("];");
    		}
    		newLine().append("TMP " + VAR_RGN + " := NEW(RGN);");
    		newLine().append(VAR_RGN + '.' + ATT_EDITABLETEXTS + " := THIS.getEditableTexts();");
    		newLine().append(VAR_RGN + '.' + ATT_PREDEFINEDFIELDS + " := THIS.getPredefinedFields();");
    		newLine().append("TMP " + VAR_TPMLFIELDS + " := NEW(Dictionary);");
    		// Copies every predefined field into props first, so the SetProperty entries written
    		// after it can overwrite a field of the same name.
    		newLine().append(VAR_RGN + '.' + ATT_PREDEFINEDFIELDS + ".stringKeys.{ " + VAR_TPMLFIELDS + ".atPut(EACH, " + VAR_RGN + '.' + ATT_PREDEFINEDFIELDS + ".at(EACH)) };");
    		
    		
    		for (SetProperty arg : properties)
    		{
    			newLine().append(VAR_TPMLFIELDS).append(".atPut(\"");
    			final String name = arg.getName();
    			appendOTString(script, name);
    			script.append("\", ");
    			// An editable property looks up the editable text stored under "#" plus its name
    			// and falls back to the expression when no text is stored.
    			if (arg.isEditable())
    			{
    				script.append(VAR_RGN + '.' + ATT_EDITABLETEXTS + ".stringAt(\"#");
    				appendOTString(script, name);
    				script.append("\") DEFAULT ");
    			}
    			final String expr = arg.getExpression();
    			// A missing or empty expression becomes an empty string literal so STR always gets
    			// an argument.
    			script.append("STR(").append(nullOrEmpty(expr) ? "\"\"" : expr).append("));");
    		}
    		newLine().append(VAR_RGN + '.' + DG_DEFAULT + " := NEW(Util.DocGenerator);");
    		newLine().append(VAR_RGN + '.' + DG_DEFAULT + ".open(THIS.outputFilename, THIS.templateFilename, " + VAR_TPMLFIELDS + ");");
    		newLine().append(VAR_RGN + '.').append(getOTIdent(doc.getName()));
    		script.append('(');
    		// j starts at 1 and is set to 0 after the first argument, so a comma is written before
    		// every argument except the first.
    		int j = 1;
    		for (DocumentParameter arg : doc.getDocumentParameters())
    		{
    			if (j == 0) script.append(", ");
    			script.append(getOTIdent(arg.getName()));
    			j = 0;
    		}
    		script.append(");");		
    		newLine().append(VAR_RGN + '.' + DG_DEFAULT + ".close();");
    		// Hands the objects collected in generatedStackObjects back to the caller through
    		// generatedObjects.
    		newLine().append("generatedObjects := " + VAR_RGN + '.' + ATT_GENSTACKOBJECTS + ";");
    		closeBlock();
		}
		catch (IOException ex) { throw new DocTranslateException(ex); }
	}
	
	/**
	 * Opens "<condition> IF TRUE: {" only when the element has a condition; endCondition checks
	 * the same condition, so the two must be called on the same element to keep braces balanced.
	 */
	void beginCondition(DocumentElement elt) throws IOException
	{
		final String c = elt.getCondition();
		if (!StringUtil.nullOrEmpty(c))
		{
			newLine().append(c).append(" IF TRUE: ");
			beginBlock();
		}
	}
	
	void endCondition(DocumentElement elt) throws IOException
	{
		if (!StringUtil.nullOrEmpty(elt.getCondition()))
			closeBlock();
	}
	
	
	/**
	 * True only for structures that implement IgnorableEmptyElement and have the ignore-if-empty
	 * option set.
	 */
	static boolean ignoredWhenEmpty(Structure s)
	{
		return s instanceof IgnorableEmptyElement && ((IgnorableEmptyElement)s).isIgnoredIfEmpty();
	}
	
	/**
	 * For an ignorable structure, opens a block, switches THIS.dg to a new deferred generator and
	 * keeps it in a TMP named after the stack depth, e.g. dgNotEmpty0 for the outermost and
	 * dgNotEmpty1 inside it.
	 */
	void startGenWhenEmpty(Structure s) throws IOException
	{
		if (ignoredWhenEmpty(s))
		{
			String genString = DG_DEFAULT + "NotEmpty" + genWhenEmptyStack.size();
			genWhenEmptyStack.add(genString);
			newLine();
			beginBlock();
			newLine().append(thiz(DG_DEFAULT)).append(" := " + thiz(DG_DEFAULT) + ".newDeferred();");
			newLine().append("TMP ").append(genString).append(" := " + thiz(DG_DEFAULT) + ";");
		}
	}
	
	
	/**
	 * Pops the current frame; if an outer frame remains, emits code that calls neutralizeDeferred
	 * on the outer generator whenever this one is no longer deferred, then closes the deferred
	 * generator with FALSE and restores dg from the result before closing the block.
	 */
	void endGenWhenEmpty(Structure s) throws IOException
	{
		if (ignoredWhenEmpty(s))
		{
			ListUtil.pop(genWhenEmptyStack);
			if (!genWhenEmptyStack.isEmpty())
				newLine().append(thiz(DG_DEFAULT)).append(".isDeferred() IF FALSE: { ").append(ListUtil.peek(genWhenEmptyStack)).append(".neutralizeDeferred() };");
			newLine().append(thiz(DG_DEFAULT)).append(" := " + thiz(DG_DEFAULT) + ".closeDeferred(FALSE);");
			closeBlock();
		}
	}
	

	/**
	 * Emits a neutralizeDeferred call on the innermost pending generator when the structure sits
	 * directly under a Data element and is neither a neutral type nor itself ignorable; ignorable
	 * structures report upward through endGenWhenEmpty instead.
	 */
	void notifyGenWhenEmpty(Structure s) throws IOException
	{
		if (!genWhenEmptyStack.isEmpty() && s.getParent() instanceof Data && !GEN_WHEN_EMPTY_NEUTRALS.contains(s.getType()) && !ignoredWhenEmpty(s))
			newLine().append(ListUtil.peek(genWhenEmptyStack)).append(".neutralizeDeferred();");
	}
	
	/**
	 * Emits one table row; thbody false means a header row in thead, true a body row in tbody. The
	 * index picks the tag and generator slots for this section and the other, so ending the other
	 * section's pending tag and starting this one lets head and body rows alternate.
	 */
	void printTableRow(Structure s, boolean thbody) throws IOException, DocTranslateException
	{
		final int tbIdx = thbody ? 1 : 0;
		final String[] tags = new String[]{ "thead", "tbody" };
		final String tag = tags[tbIdx];
		final String nextTag = tags[1 - tbIdx];
		final String[] dgParts = new String[]{ thiz(DG_THEAD), thiz(DG_TBODY) };
		final String[] dgEndParts = new String[]{ thiz(DG_THEAD_END), thiz(DG_TBODY_END) };
		final String dgPart = dgParts[tbIdx];
		final String dgEndPart = dgEndParts[tbIdx];
		final String nextDgPart = dgParts[1 - tbIdx];
		final String nextDgEndPart = dgEndParts[1 - tbIdx];
		
		startGenWhenEmpty(s);
		newLine();
		beginBlock();
		
		// The column counter restarts for each row and cells increment it; colspec entries go to a
		// fresh deferred generator created from the table group.
		newLine().append(thiz(ATT_TCOLNUM) + " := 0;");
		newLine().append(thiz(DG_COLSPEC) + " := " + thiz(DG_TGROUP) + ".newDeferred();");
		if (thbody)
			newLine().append(thiz(ATT_TROWNUM) + " := " + thiz(ATT_TROWNUM) + " + 1;");
		endTag(nextDgEndPart, nextTag);
		beginTag(dgPart, tag);
		genTagWithChildren(s, "row");
		newLine().append(thiz(DG_TGROUP));
		beginBlock(".");
		// Opens tgroup with a cols attribute built from the column count of this row, then resets
		// dgTableGroup to VOID, which the table's closing code tests with $NO to choose between
		// ending tgroup and closing the deferred generator.
		newLine().append("beginTag(\"").append("tgroup").append("\", \"cols\" $+ STR(" + thiz(ATT_TCOLNUM) + "));");
		newLine().append(thiz(DG_TGROUP) + " := VOID(Util.DocGenerator);");
		newLine().append(thiz(DG_COLSPEC) + ".closeDeferred(TRUE);");
		newLine().append(thiz(DG_DEFAULT) + " := " + thiz(DG_DEFAULT) + ".closeDeferred(TRUE);");
		closeBlock();

		// Records the current generator as this section's pending end and as the other section's
		// start, and clears this section's start and the other section's pending end, so the next
		// row of either kind continues from here.
		newLine().append(dgPart);
		beginBlock(".");
		newLine().append(dgEndPart).append(" := " + thiz(DG_DEFAULT) + ";");
		newLine().append(nextDgPart).append(" := " + thiz(DG_DEFAULT) + ";");
		newLine().append(dgPart).append(" := VOID(Util.DocGenerator);");
		newLine().append(nextDgEndPart).append(" := VOID(Util.DocGenerator);");
		closeBlock();
		
		closeBlock();

		endGenWhenEmpty(s);
	}
	
	
	/**
	 * Prefixes a member name with THIS. so the emitted script addresses an RGN attribute.
	 */
	static String thiz(String member)
	{
		return "THIS." + member;
	}

	
	/**
	 * Walks from the element up to the root. Context arguments and document parameters are added
	 * to parameterVariables in that order, innermost first, and loop variables are collected
	 * innermost first and then reversed so the outermost loop comes first.
	 */
	SourceCode getVariableStack(AbstractObject elt) throws IOException
	{
		final SourceCode result = new SourceCode();
		result.parameterVariables = new ArrayList<VariableDecl>();
		result.loopVariables = new ArrayList<VariableDecl>();
		for (AbstractObject current = elt; current != null; current = current.getParent())
		{
			if (current instanceof Context)
				for (Argument arg : ((Context)current).getArguments())
		    		result.parameterVariables.add(new VariableDecl(arg.getParameter().getName(), arg.getParameter().getTypeName()));
			else if (current instanceof Loop)
			{
				Variable var = ((Loop)current).getVariable();
				result.loopVariables.add(new VariableDecl(var.getName(), var.getTypeName()));
			}
			else if (current instanceof Document)
				for (DocumentParameter arg : ((Document)current).getDocumentParameters())
		    		result.parameterVariables.add(new VariableDecl(arg.getName(), arg.getTypeName()));
		}
		Collections.reverse(result.loopVariables);
		return result;
	}
	
	/**
	 * Searches the element itself and then its ancestors for a Context with the given name and
	 * returns null when none matches.
	 */
	Context findContext(AbstractObject current, String contextName)
	{
    	return current instanceof Context && ((Context)current).getName().equals(contextName) ? (Context)current : (current == null ? null : findContext(current.getParent(), contextName));
	}
	
	/**
	 * Emits a call to the context's generated method. Supplied arguments replace parameters by
	 * position and any parameter beyond them is passed by its own name, e.g. parameters a, b with
	 * arguments x give (x, b, loopVar...); loop variables are always passed by name.
	 */
	void translateContextCall(Context context, String contextName, List<Argument> args) throws IOException, DocTranslateException
	{
		final SourceCode vars = getVariableStack(context);

   		newLine();
		beginBlock();
		newLine().append("THIS.").append(getOTIdent(methodName(context))).append('(');

		int i = 0;
		for (VariableDecl var : vars.parameterVariables)
		{
			if (i > 0) script.append(", ");
			if (i < args.size())
				script.append(args.get(i).getExpression());
			else
				script.append(var.name);
    		i++;
		}
		for (VariableDecl var : vars.loopVariables)
		{
			if (i > 0) script.append(", ");
    		script.append(var.name);
			i++;
		}
		script.append(");");
		closeBlock();
	}
	
	void translateContextCall(Context context) throws IOException, DocTranslateException
	{
		translateContextCall(context, context.getName(), context.getArguments());
	}
	
	void translateContextCall(ContextCall call) throws IOException, DocTranslateException
	{
		translateContextCall(findContext(call, call.getName()), call.getName(), call.getArguments());
	}
	
	/**
	 * Dispatches on the structure's type string and throws for unknown types. notifyGenWhenEmpty
	 * runs before this element's own gen-when-empty frame is pushed, so it affects the enclosing
	 * frame only.
	 */
	void translateStructure(Structure elt) throws IOException, DocTranslateException
	{
		beginCondition(elt);
		final String type = elt.getType();
		notifyGenWhenEmpty(elt);
		switch (type)
		{
		case "title":
			startGenWhenEmpty(elt);
			genTagWithChildren(elt, "section");
			endGenWhenEmpty(elt);
			break;
		case "sectionTitle":
			genTagWithChildren(elt, "title", new StringAttribute("style", elt.getStyle()));
			break;
		case "paragraph":
			genTagWithChildren(elt, "para", new StringAttribute("style", elt.getStyle()));
			break;
		case "itemizedlist":
			startGenWhenEmpty(elt);
			// The list element is cast to the model's List type, not java.util.List; numbered
			// lists map to orderedlist.
			genTagWithChildren(elt, ((com.lanvebex.catrgn.report.modeller.documentmodel.structure.List)elt).isNumbered() ? "orderedlist" : "itemizedlist");
			endGenWhenEmpty(elt);
			break;
		case "listitem":
			genTagWithChildren(elt, "listitem");
			break;
		case "anchor":
			genTagWithChildren(elt, "anchor", new CodeAttribute("id", ((Anchor)elt).getName()));
			break;
		case "link":
			genTagWithChildren(elt, "link", new StringAttribute("linkend", ((Hyperlink)elt).getTarget()));
			break;
		case "code":
			genTagWithChildren(elt, "literallayout", new StringAttribute("Class_", "Monospaced"));
			break;
		case "ulink":
			genTagWithChildren(elt, "ulink", new CodeAttribute("url", ((Hyperlink)elt).getUrl()));
			break;
		case "titleRow": printTableRow(elt, false); break;
		case "line": printTableRow(elt, true); break;
		case "context": translateContextCall((Context)elt); break;
		case "columnTitle":
		case "cell":
			// Each cell or column title increments the row's column count and adds a colspec to
			// the deferred colspec generator; a missing width leaves the attribute out.
			newLine().append(thiz(ATT_TCOLNUM) + " := " + thiz(ATT_TCOLNUM) + " + 1;");
			emptyTag(thiz(DG_COLSPEC), "colspec", new StringAttribute("colwidth", ((Cell)elt).getColumnWidth().orElse(null)));
			genTagWithChildren(elt, "entry", new StringAttribute("style", elt.getStyle()));
			break;
		case "table":
			startGenWhenEmpty(elt);
	    	beginTag(thiz(DG_DEFAULT), "table", new StringAttribute("style", elt.getStyle()));
	    	newLine();
	    	beginBlock();
	    	// Resets the row counter, remembers the current generator as the table group, switches
	    	// dg to a deferred generator, and points the thead and tbody starts at it with no
	    	// pending ends before the rows run.
	    	newLine().append(thiz(ATT_TROWNUM) + " := 0;");
	    	newLine().append(thiz(DG_TGROUP) + " := " + thiz(DG_DEFAULT) + ";");
	    	newLine().append(thiz(DG_DEFAULT) + " := " + thiz(DG_DEFAULT) + ".newDeferred();");
	    	newLine().append(thiz(DG_THEAD) + " := " + thiz(DG_DEFAULT) + ";");
	    	newLine().append(thiz(DG_THEAD_END) + " := VOID(Util.DocGenerator);");
	    	newLine().append(thiz(DG_TBODY) + " := " + thiz(DG_DEFAULT) + ";");
	    	newLine().append(thiz(DG_TBODY_END) + " := VOID(Util.DocGenerator);");
	        translateChildren(elt);
	    	// Closes whichever of thead and tbody is still pending, then either ends tgroup when a
	    	// row has emitted it or closes the deferred generator.
	    	endTag(thiz(DG_THEAD_END), "thead");
	    	endTag(thiz(DG_TBODY_END), "tbody");
	    	newLine().append("$NO(" + thiz(DG_TGROUP) + ") IF TRUE: {" + thiz(DG_DEFAULT) + ".endTag(\"tgroup\")} ELSE: {" + thiz(DG_DEFAULT) + " := " + thiz(DG_DEFAULT) + ".closeDeferred(TRUE)};");
	    	closeBlock();
			endTag(thiz(DG_DEFAULT), "table");
			endGenWhenEmpty(elt);
			break;
		default:
			throw new DocTranslateException(String.format("No mapping for report structure '%s'", type));
		}
		endCondition(elt);
	}
	
	/**
	 * Converts and caches a simple identifier through OtsUtil.simpleId; repeated names return the
	 * cached result.
	 */
	String getOTIdent(final String ident)
	{
		String result = simpleIdentMap.get(ident);
		if (result == null)
			simpleIdentMap.put(ident, result = OtsUtil.simpleId(ident));
		return result;
	}
	
	/**
	 * Same as getOTIdent but for dotted names, converted with OtsUtil.qualifiedId using '.' as
	 * separator.
	 */
	String getOTDotIdent(final String ident)
	{
		String result = qualifiedIdentMap.get(ident);
		if (result == null)
			qualifiedIdentMap.put(ident, result = OtsUtil.qualifiedId(ident, '.'));
		return result;
	}
	
	/**
	 * Writes the parameter list in parentheses only when the method has at least one call
	 * parameter. Code is written raw, variables as identifiers, literals quoted and escaped, and
	 * void values as VOID(type).
	 */
	void translateCallParameters(Method meth) throws IOException
	{
		int i = 0;
		for (Expression expr : meth.getCallParameters())
		{
			if (i == 0)
				script.append('(');
			else
				script.append(", ");
			if (expr instanceof ExprCode)
				script.append(((ExprCode)expr).getExpression());
			else if (expr instanceof ExprVariable)
				script.append(getOTIdent(((ExprVariable)expr).getVariable().getName()));
			else if (expr instanceof ExprLiteral)
			{
				script.append('"');
				appendOTString(script, ((ExprLiteral)expr).getValue());
				script.append('"');
			}
			else if (expr instanceof ExprVoid)
				script.append("VOID(" + getOTDotIdent(otscriptType(((ExprVoid)expr).getType())) + ")");
			++i;
		}
		if (i > 0)
			script.append(")");
	}
	
	/**
	 * Walks up the ancestors and joins loop variable names and/or method receiver names with " $+
	 * ", innermost first, according to flags. hadOne lets a caller continue an existing list, and
	 * the return value tells whether anything has been written.
	 */
	boolean translateVarStackList(AbstractObject elt, int flags, boolean hadOne) throws IOException
	{
		for (AbstractObject current = elt; current != null; current = current.getParent())
		{
			if (current instanceof Data)
			{
				Data data = (Data)current;
				if ((flags & WITH_VARIABLES) != 0 && data instanceof Loop)
				{
					if (hadOne)
						script.append(" $+ ");
					else
						hadOne = true;
					script.append(getOTIdent(((Loop)data).getVariable().getName()));
				}
				if ((flags & WITH_RECEIVERS) != 0 && data instanceof Method)
				{
					if (hadOne)
						script.append(" $+ ");
					else
						hadOne = true;
					script.append(getOTIdent(((Method)data).getReceiver().getName()));
				}
			}
		}
		return hadOne;
	}
	
	/**
	 * Opens one emphasis tag per active style, in the order bold, italic, underline; since every
	 * tag is named emphasis, endStyleable's closing order still matches.
	 */
	void beginStyleable(String context, Style s) throws IOException
	{
		if (s.isBold()) beginTag(context, "emphasis", new StringAttribute("Role", "strong"));
		if (s.isItalic()) beginTag(context, "emphasis", new StringAttribute("Role", "italic"));
		if (s.isUnderlined()) beginTag(context, "emphasis", new StringAttribute("Role", "underline"));
	}
	
	void endStyleable(String context, Style s) throws IOException
	{
		if (s.isBold()) endTag(context, "emphasis");
		if (s.isItalic()) endTag(context, "emphasis");
		if (s.isUnderlined()) endTag(context, "emphasis");
	}
	
	/**
	 * True when the element or any ancestor is a Structure whose type accepts text, which is where
	 * loop separators are written as text.
	 */
	static boolean insideTextStructure(AbstractObject elt)
	{
		return elt != null && ((elt instanceof Structure && Structure.ACCEPT_TEXT_STRUCT_TYPES.contains(((Structure)elt).getType())) || insideTextStructure(elt.getParent()));
	}
	
	void translateData(Data elt) throws IOException, DocTranslateException
	{
		final String cond = elt.getCondition();
		// A loop becomes an iteration block over receiver.method(params), with the condition as a
		// [filter], an optional SORTBY on the sort attribute, and $REV around it for reverse
		// order, e.g. $REV(r.items[cond].SORTBY(name)).{ ... }.
		if (elt instanceof Loop)
		{
			newLine();
			final Loop loop = (Loop)elt;
			final boolean desc = loop.isReverseOrder();
			final String sortAtt = loop.getSortAttributeName().orElse(null);
			
			if (desc) script.append("$REV(");
			final String receiverIdent = getOTIdent(((Loop)elt).getReceiver().getName());
			final String loopVarIdent = getOTIdent(((Loop)elt).getVariable().getName());
			script.append(receiverIdent);
			if (loop.getMethodName().isPresent())
				script.append('.').append(getOTIdent(loop.getMethodName().get()));
			translateCallParameters(loop);
			if (!nullOrEmpty(cond))
				script.append('[').append(cond).append(']');

			if (!nullOrEmpty(sortAtt))
				script.append(".SORTBY(").append(getOTIdent(sortAtt)).append(')');
			if (desc) script.append(")");

			// loopWhenEmpty chooses ".+" instead of "." to open the block; each iteration binds
			// EACH to the loop variable before the children run.
			beginBlock(loop.isLoopWhenEmpty() ? ".+" : ".");
			newLine().append("TMP ").append(loopVarIdent).append(" := EACH;");
			if (markObjects == MARK_ALL_OBJECTS)
				newLine().append(thiz(ATT_GENSTACKOBJECTS) + " += ").append(loopVarIdent).append(" $+ ").append(receiverIdent).append(';');
			final String sep = loop.getSeparator();
			if (!nullOrEmpty(sep) && insideTextStructure(loop))
			{
				// EACHINDEX > 1 writes the separator before every item except the first.
				newLine().append("EACHINDEX > 1 IF TRUE: {" + thiz(DG_DEFAULT) + ".text(\"");
				appendOTString(script, sep);
				script.append("\")};");
			}
			translateChildren(loop);
			closeBlock();
		}
		else
		{
	    	final String sep = elt.getSeparator();
			// For data other than loops the condition wraps the element in an IF block, which is
			// closed at the end.
			if (!nullOrEmpty(cond))
			{
				newLine().append(cond).append(" IF TRUE: ");
				beginBlock();
			}
			if (elt instanceof Method)
			{
				Method meth = (Method)elt;
				
				// In GEN mode each Method adds its in-scope loop variables and receivers to
				// generatedStackObjects, or VOID(Entity_) when none are in scope.
				if (markObjects == MARK_GEN_OBJECTS)
				{
					newLine().append(thiz(ATT_GENSTACKOBJECTS) + " += ");
					if (translateVarStackList(meth, WITH_VARIABLES | WITH_RECEIVERS, false))
						script.append(';');
					else
						script.append("VOID(Entity_);");
				}

				
				// Only an Image with a paper size or an orientation-change setting gets an
				// inlinemediaobject wrapper; unset values drop their attribute.
				final String papSize = meth instanceof Image ? ((Image)meth).getPaperSize() : null;
				final boolean autoChange = meth instanceof Image ? ((Image)meth).isChangeOrientation().orElse(false) : false;
				final boolean extMediaTag = !nullOrEmpty(papSize) || autoChange;
				
				if (meth instanceof Text)
					beginStyleable(thiz(DG_DEFAULT), ((Text)meth).getStyle());
				final String receiver = meth.getReceiver().getName();
				final String methName = meth.getMethodName().orElse("");
				// Without a separator the method result is written in one anyText call; with one,
				// the result is iterated and each item is written with the separator between
				// items.
				if (nullOrEmpty(sep))
				{
					if (extMediaTag) beginTag(thiz(DG_DEFAULT), "inlinemediaobject",
						new StringAttribute("autoChangeMaxPaperSize", nullOrEmpty(papSize) ? null : papSize),
						new StringAttribute("autoChangeOrientation", autoChange ? "1" : null));
					newLine().append(thiz(DG_DEFAULT) + ".anyText(").append(getOTIdent(receiver)).append('.').append(getOTIdent(methName));
					translateCallParameters(meth);
					script.append(");");
					if (extMediaTag) endTag(thiz(DG_DEFAULT), "inlinemediaobject");
				}
				else
				{
					newLine().append(getOTIdent(receiver)).append('.').append(getOTIdent(methName));
					translateCallParameters(meth);
					beginBlock(".");
					newLine().append("EACHINDEX > 1 IF TRUE: {" + thiz(DG_DEFAULT) + ".text(\"");
					appendOTString(script, sep);
					script.append("\")};");
					if (extMediaTag) beginTag(thiz(DG_DEFAULT), "inlinemediaobject",
						new StringAttribute("autoChangeMaxPaperSize", nullOrEmpty(papSize) ? null : papSize),
						new StringAttribute("autoChangeOrientation", autoChange ? "1" : null));
					newLine().append(thiz(DG_DEFAULT) + ".anyText(EACH);");
					if (extMediaTag) endTag(thiz(DG_DEFAULT), "inlinemediaobject");
					closeBlock();
				}
				if (meth instanceof Text)
					endStyleable(thiz(DG_DEFAULT), ((Text)meth).getStyle());
			}
			else if (elt instanceof com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text)
			{
				final com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text text = (com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text)elt;
				beginStyleable(thiz(DG_DEFAULT), text.getStyle());
				boolean editable = text.isEditable(); 
				String varIdent = null;
				// An editable text gets an id made from its data id and the ids of the UniModel
				// objects of the loop variables in scope, joined with "@"; with no loop variables,
				// a VOID(String) is joined instead.
				if (editable)
				{
					final String id = text.getDataId();
					varIdent = getOTIdent("editable" + id);
					newLine().append("TMP ").append(varIdent).append(" := $STRSEP(\"");
					appendOTString(script, id);
					script.append("\" $+ (");
					if (translateVarStackList(text, WITH_VARIABLES, false))
						script.append(")[EACH ISA UniModel.Object].id");
					else
						script.append("VOID(String))");
					script.append(", \"@\");");
					beginTag(thiz(DG_DEFAULT), "userinput", new CodeAttribute("id", varIdent));
				}
				newLine().append(thiz(DG_DEFAULT) + ".text(");
   				// Editable text is taken from editableTexts under that id when present, else the
   				// literal text; either way it sits inside a userinput tag carrying the id.
   				if (editable)
   					script.append("THIS." + ATT_EDITABLETEXTS + ".stringAt(").append(varIdent).append(") DEFAULT ");
   				script.append("\"");
				appendOTString(script, text.getText());
				script.append("\");");
				if (editable) endTag(thiz(DG_DEFAULT), "userinput");
				endStyleable(thiz(DG_DEFAULT), text.getStyle());
			}
			else if (elt instanceof Code)
			{
				final Code code = (Code)elt;
				beginStyleable(thiz(DG_DEFAULT), code.getStyle());
				// Code is emitted raw; with a separator its value is iterated in parentheses and
				// each item is written with the separator before all but the first.
				if (nullOrEmpty(sep))
					newLine().append(thiz(DG_DEFAULT) + ".anyText(").append(code.getCode()).append(");");
				else
				{
					newLine().append('(').append(code.getCode()).append(')');
					beginBlock(".");
					newLine().append("EACHINDEX > 1 IF TRUE: {").append(thiz(DG_DEFAULT) + ".text(\"");
					appendOTString(script, sep);
					script.append("\");");
					script.append("};");
					newLine().append(thiz(DG_DEFAULT) + ".anyText(").append("EACH").append(");");
					closeBlock();
				}
				endStyleable(thiz(DG_DEFAULT), code.getStyle());
			}
			else if (elt instanceof VariableData)
			{
				VariableData gv = (VariableData)elt;
				beginStyleable(thiz(DG_DEFAULT), gv.getStyle());
				newLine().append(thiz(DG_DEFAULT) + ".anyText(");
				// The variable name goes through appendOTString and is written as the anyText
				// argument without surrounding quotes.
				appendOTString(script, gv.getVariable().getName());
				script.append(");");
				endStyleable(thiz(DG_DEFAULT), gv.getStyle());
			}
			if (!nullOrEmpty(cond))
				closeBlock();
		}
	}
	
	
	/**
	 * An optional tag attribute; isNull tells putTagAttributes to skip it, and print writes it as
	 * "name" $+ value.
	 */
	static interface GenAttribute
	{
		boolean isNull();
		void print(Appendable script) throws IOException;
	}
	
	
	/**
	 * Writes the value between quotes as given, without appendOTString escaping; a null value
	 * marks the attribute as absent.
	 */
	static class StringAttribute implements GenAttribute
	{
		final String name;
		final String value;
		
		StringAttribute(final String name, final String value)
		{
			this.name = name;
			this.value = value;
		}
		
		@Override
		public boolean isNull() { return value == null; }
		
		@Override
		public void print(Appendable script) throws IOException
		{
			script.append("\"").append(name).append("\"").append(" $+ \"").append(value).append("\"");
		}
	}
	

	/**
	 * Wraps script code in $FIRST({code} DEFAULT "") so the attribute value is the first result of
	 * the code, or an empty string; null or empty code is skipped.
	 */
	static class CodeAttribute implements GenAttribute
	{
		final String name;
		final String code;
		
		CodeAttribute(final String name, final String code)
		{
			this.name = name;
			this.code = code;
		}
		
		@Override
		public boolean isNull() { return code == null || code.isEmpty(); }
		
		@Override
		public void print(Appendable script) throws IOException
		{
			script.append("\"").append(name).append("\"").append(" $+ $FIRST({").append(code).append("} DEFAULT \"\")");
		}
	}
	
	
	/**
	 * The first attribute that is present is preceded by ", " and later ones are joined with " $+
	 * ", so all attributes form one concatenated argument, e.g. , "style" $+ "x" $+ "Role" $+
	 * "strong".
	 */
	void putTagAttributes(GenAttribute... atts) throws IOException
	{
		boolean first = true;
		for (int i = 0; i < atts.length; ++i)
		{
			final GenAttribute att = atts[i];
			if (att != null && !att.isNull())
			{
				if (first) { script.append(", "); first = false; }
				else script.append(" $+ ");
				att.print(script);
			}
		}
	}
	
	void beginTag(final String context, final String name, GenAttribute... atts) throws IOException
	{
		newLine().append(context).append(".beginTag(\"").append(name).append("\"");
		putTagAttributes(atts);
		script.append(");");
	}
	
	/**
	 * Writes a begin and an end tag chained on the same line, for tags without content such as
	 * colspec.
	 */
	void emptyTag(final String context, final String name, GenAttribute... atts) throws IOException
	{
		newLine().append(context).append(".beginTag(\"").append(name).append("\"");
		putTagAttributes(atts);
		script.append(").endTag(\"").append(name).append("\");");
	}
	
	void endTag(final String context, final String name) throws IOException
	{
		newLine().append(context).append(".endTag(\"").append(name).append("\");");
	}
	
	/**
	 * Classifies a character given the pending escape starter. With no pending starter, a quote or
	 * backslash returns the bare flag, meaning it starts a sequence; otherwise the code is
	 * returned, or-ed with CASE_QUOTE or CASE_ESC when a starter is pending. Characters 0 and
	 * above 0xff give -1, which appendOTString handles in its default branch.
	 */
	static int caseOTEscChar(char previous, char current)
	{
		switch (previous)
		{
		case '"':
			if (current > 0 && current <= 0xff) return CASE_QUOTE | (int)current;
			break;
		case '\\':
			if (current > 0 && current <= 0xff) return CASE_ESC | (int)current;
			break;
		case '\0':
			switch (current)
			{
			case '"':
				return CASE_QUOTE;
			case '\\':
				return CASE_ESC;
			default:
				if (current > 0 && current <= 0xff) return (int)current;
			}
			break;
		default:
			if (current > 0 && current <= 0xff) return (int)current;
			break;
		}
		return -1;
	}
	
	
	/**
	 * Writes out a pending starter that did not form a known sequence: a quote becomes a doubled
	 * quote, a backslash is written as is, and nothing pending writes nothing.
	 */
	static void appendInvalidOTEsc(Appendable script, char previous) throws IOException
	{
		switch (previous)
		{
		case '\0': break;
		case '"': script.append("\"\""); break;
		default: script.append(previous); break;
		}
	}
	
	
	/**
	 * Counts consecutive hex digits from offset, at most maxLen and never past the end of the
	 * text, e.g. "12g4" at offset 0 with maxLen 4 gives 2.
	 */
	static int scanHexCode(CharSequence txt, int offset, int maxLen)
	{
		int end = offset;
		for (int iMax = Math.min(txt.length(), offset + maxLen); end < iMax; ++end)
		{
			char current = txt.charAt(end);
			if ((current < '0' || current > '9') && (current < 'a' || current > 'f') && (current < 'A' || current > 'F'))
				break;
		}
		return end - offset;
	}
	
	// Appends the text as OTScript string content, converting escape sequences and control characters.
	static void appendOTString(Appendable script, CharSequence txt) throws IOException
	{
		// previous holds a pending quote or backslash (0 when none). Example: a, backslash, t, b
		// is written as a"tb, while say "hi" comes out with both quotes doubled, the last one
		// flushed after the loop.
		final int len = txt.length();
		char previous = 0;
		for(int i = 0; i < len; ++i)
		{
			char current = txt.charAt(i);
			switch (caseOTEscChar(previous, current))
			{
			// A starter followed by a raw control character flushes the starter, then falls
			// through to write that character's escape.
			case '\t' | CASE_ESC:
			case '\t' | CASE_QUOTE:
				appendInvalidOTEsc(script, previous);
			case '\t':
			case 't' | CASE_ESC:
			case 't' | CASE_QUOTE:
				script.append("\"t");
				break;
			case '\n' | CASE_ESC:
			case '\n' | CASE_QUOTE:
				appendInvalidOTEsc(script, previous);
			case '\n':
			case 'n' | CASE_ESC:
			case 'n' | CASE_QUOTE:
				script.append("\"n");
				break;
			case '\r' | CASE_ESC:
			case '\r' | CASE_QUOTE:
				appendInvalidOTEsc(script, previous);
			case '\r':
			case 'r' | CASE_ESC:
			case 'l' | CASE_QUOTE:
				script.append("\"l");
				break;
			// A quote or backslash with nothing pending is held for the next character instead of
			// being written.
			case CASE_ESC:
			case CASE_QUOTE:
				previous = current;
				continue;
			// Backslash-quote writes a backslash and a doubled quote; a double backslash writes a
			// single backslash.
			case '"' | CASE_ESC: script.append("\\\"\""); break;
			case '\\' | CASE_ESC: script.append('\\'); break;
			case 'u' | CASE_ESC:
			case 'u' | CASE_QUOTE:
			{
				// A u after a starter and followed by four hex digits becomes "u plus those
				// digits, and i skips them; otherwise the starter is flushed and a plain u is
				// written.
				if (scanHexCode(txt, i + 1, 4) == 4)
				{
					script.append("\"u").append(txt, i + 1, i + 5);
					i += 4;
				}
				else
				{
					appendInvalidOTEsc(script, previous);
					script.append("u");
				}
				break;
			}
			// Two quotes in a row are kept as one doubled quote.
			case '"' | CASE_QUOTE:
				script.append("\"\"");
				break;
			// Any other character, including those caseOTEscChar rejects, flushes the pending
			// starter and is written unchanged.
			default:
				appendInvalidOTEsc(script, previous);
				script.append(current);
				break;
			}
			previous = 0;
		}
		// Flushes a starter left at the end of the text, e.g. a trailing quote becomes a doubled
		// quote.
		appendInvalidOTEsc(script, previous);
	}
	
	void translateChildren(AbstractObject elt) throws IOException, DocTranslateException
	{
		for (AbstractObject obj : elt.getChildren())
			translateElement(obj);
	}
	
	/**
	 * Dispatches by model class: structures and data have their own translators, instructions are
	 * wrapped in their condition here, and anything else throws DocTranslateException.
	 */
	void translateElement(AbstractObject elt) throws IOException, DocTranslateException
	{
		if (elt instanceof Structure)
			translateStructure((Structure)elt);
		else if (elt instanceof Data)
			translateData((Data)elt);
		else if (elt instanceof Instruction)
		{
			beginCondition((DocumentElement)elt);
			if (elt instanceof PageFormat)
			{
				PageFormat pg = (PageFormat)elt;
				// An orientation of "portrait" maps to "port" and any other value to "land"; unset
				// orientation or paper size leaves the attribute out.
				genTagWithChildren(elt, "beginpage",
					new StringAttribute("orient", pg.getOrientation().map(s -> s.equals("portrait") ? "port" : "land").orElse(null)),
					new StringAttribute("paperSize", pg.getPaperSize().orElse(null)));
			}
			else if (elt instanceof ReportCall)
			{
				ReportCall call = (ReportCall)elt;
				newLine();
				beginBlock();
				newLine().append("THIS.").append(getOTIdent(call.getName())).append('(');
				boolean first = true;
				for (Argument arg : call.getArguments())
				{
					if (!first) script.append(", ");
					// A null argument expression writes nothing between its commas.
					script.append(arg.getExpression() == null ? "" : arg.getExpression());
					first = false;
				}
				script.append(");");
				closeBlock();
			}
			else if (elt instanceof MultiColumn)
				genTagWithChildren(elt, "multicolumn", new StringAttribute("count", Integer.toString(((MultiColumn)elt).getCount())));
			else if (elt instanceof SetProperty)
				newLine().append("THIS;");
			else if (elt instanceof ContextCall)
				translateContextCall((ContextCall)elt);
			else
				throw new DocTranslateException(String.format("Unexpected report model instruction '%s'", elt.getClass().getSimpleName()));
			endCondition((DocumentElement)elt);
		}
		else if (elt instanceof UnexpectedObject)
			throw new DocTranslateException(String.format("Unexpected report model feature '%s'", ((UnexpectedObject)elt).getName()));
		else
			throw new DocTranslateException(String.format("Unexpected report model feature '%s'", elt.getClass().getSimpleName()));
	}

	
	/**
	 * Wraps the element's translated children in a begin/end pair of the named tag on THIS.dg.
	 */
	void genTagWithChildren(AbstractObject elt, String name, GenAttribute... atts) throws IOException, DocTranslateException
	{
		beginTag(thiz(DG_DEFAULT), name, atts);
		translateChildren(elt);
		endTag(thiz(DG_DEFAULT), name);
	}
}
