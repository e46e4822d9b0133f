/*
 * Models a whole report document as the root of the element tree: it owns the ordered document
 * parameters and a name-keyed map of variables, and answers type and method lookups through a data
 * model that is set from outside. Adding, deleting or renaming a parameter or variable keeps three
 * things in step: the parameter list, the variable map, and either the arguments of child report
 * calls whose name equals this document's own name, or the code that mentions a renamed variable.
 * The data model and visible templates are transient, so after deserialization they stay null
 * until their setters run, and lookups answer empty or false until then.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.Instruction;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Paragraph;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Section;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Table;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class Document extends AbstractObject {
	private static final long serialVersionUID = 4074857911799768954L;
	/**
	 * Transient, so getDataModel() yields an empty Optional until setDataModel is called again
	 * after deserialization.
	 */
	private transient ReportDataModel dataModel;
	private List<DocumentParameter> documentParameters = new ArrayList<>();

	/**
	 * Counter handed out by getLastDataId; it starts at 1 for a new document.
	 */
	private Integer lastDataId = 1;
	private String name;
	private String otscriptCode;
	private Map<String, String> parameters = new HashMap<>();
	private Boolean readonly = false;
	private Map<String, Variable> variables = new HashMap<>();
	private transient List<DocumentSpecification> visibleTemplates;

	public Document() {
	}

	public Document(String name) {
		this();
		this.name = name;
	}

	@Override
	public void accept(DocumentModelVisitor documentModelVisitor) {
		documentModelVisitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// Instructions other than context calls, lists, paragraphs, sections and tables are
		// accepted at the top level; contexts and loops are accepted only when acceptGrandChildren
		// also approves them.
		return (child instanceof Instruction && !(child instanceof ContextCall)) //
				|| (child instanceof com.lanvebex.catrgn.report.modeller.documentmodel.structure.List) //
				|| ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child)) //
				|| (child instanceof Paragraph) //
				|| (child instanceof Section) //
				|| (child instanceof Table);
	}

	public void add(DocumentParameter dp) {
		// Appends the parameter after the existing ones.
		add(dp, documentParameters.size());
	}

	public void add(DocumentParameter dp, int index) {
		// The list position doubles as the argument position, so the same index is reused below
		// for the report call arguments.
		documentParameters.add(index, dp);
		add((Variable) dp);

		// Each child report call naming this document gets an argument with empty code bound to
		// the new parameter at the same index, e.g. inserting at 0 into parameters [a, b] shifts
		// the call's arguments for a and b to slots 1 and 2.
		propagateParameterChange((Consumer<ReportCall>) reportCall
				-> reportCall.getArguments().add(index, new Argument("", reportCall, dp)));
	}

	public void add(Variable v) {
		// Keyed by name, so a variable with the same name as an existing one replaces it in the
		// map.
		variables.put(v.getName(), v);
	}

	public boolean canUseMethodInType(String methodName, Type type) {
		// False when no data model has been set.
		return getDataModel().map(dm -> dm.getMethod(type, methodName) != null).orElse(false);
	}

	@Override
	public List<VariableDecl> collectParameterDeclarations() {
		return documentParameters.stream()
				.map(dp -> new VariableDecl(dp.getName(), dp.getTypeName()))
				.collect(Collectors.toList());
	}

	public String createNewContextName(String pattern) {
		return createNewName(collectContexts().stream().map(c -> c.getName()).collect(Collectors.toSet()), pattern);
	}

	private String createNewName(Set<String> names, String pattern) {
		// Suffixes start at 2: with names {"ctx", "ctx2"} and pattern "ctx" the loop tries "ctx",
		// then "ctx2", and returns "ctx3"; an unused pattern is returned unchanged.
		int i = 2;
		String name = pattern;

		while (names.contains(name)) {
			name = pattern + i++;
		}

		return name;
	}

	/**
	 * Returns the <code>pattern</code> adding a numeric suffix index to it if this name is already used for an existing variable.
	 * 
	 * @param pattern the pattern to used
	 * @return the new name used for a new variable
	 */
	public String createNewVariableName(String pattern) {
		return createNewName(variables.keySet(), pattern);
	}

	public void delete(DocumentParameter dp) {
		variables.remove(dp.getName());
		
		// The argument index is read with indexOf before the parameter leaves documentParameters
		// in the next statement; reversing these steps would make indexOf return -1, and removing
		// at -1 throws.
		propagateParameterChange((Consumer<ReportCall>) reportCall 
				-> reportCall.getArguments().remove(documentParameters.indexOf(dp)));

		documentParameters.remove(dp);
	}

	public Optional<ReportDataModel> getDataModel() {
		return Optional.ofNullable(dataModel);
	}

	@Override
	public Optional<Document> getDocument() {
		return Optional.of(this);
	}

	public List<DocumentParameter> getDocumentParameters() {
		return documentParameters;
	}

	public List<Type> getDocumentParametersTypes() {
		return documentParameters.stream().map(Variable::getType).collect(Collectors.toList());
	}

	/**
	 * Returns the value before any increment: with lastDataId at 1, getLastDataId(true) returns 1
	 * and leaves 2, while getLastDataId(false) returns 1 and leaves it at 1.
	 */
	public Integer getLastDataId(boolean increment) {
		Integer lastDataId = this.lastDataId;
		
		if (increment) {
			this.lastDataId++;
		}
		
		return lastDataId;
	}

	public String getOTScriptCode() {
		return otscriptCode;
	}

	public Optional<Method> getMethod(Type type, String methodName) {
		return getDataModel().map(dm -> dm.getMethod(type, methodName));
	}

	public Set<Method> getMethods(Type type) {
		// The data model fills this map; with no data model the returned set is empty.
		Map<String, Method> methodsPerType = new HashMap<>();
		getDataModel().ifPresent(dm -> dm.getMethods(type, methodsPerType));
		return methodsPerType.values().stream().sorted((m1, m2) -> m1.getName().compareTo(m2.getName())).collect(Collectors.toSet());
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public String getType() {
		return "Document";
	}

	public Optional<Type> getType(String typeName) {
		// A null type name short-circuits to empty without consulting the data model.
		return typeName == null ? Optional.empty() : getDataModel().map(dm -> dm.getTypeForName(typeName));
	}

	public Variable getVariable(String variableName) {
		return variables.get(variableName);
	}

	public Map<String, Variable> getVariables() {
		return variables;
	}

	public List<DocumentSpecification> getVisibleTemplates() {
		return visibleTemplates;
	}

	@Override
	public void infer() {
		// Parameters get their back-reference to this document before the inherited inference runs
		// over the tree.
		documentParameters.forEach(dp -> dp.setDocument(this));
		super.infer();
	}
	
	public boolean isCalled(Context c) {
		return collectContextCalls().stream().anyMatch(cc -> cc.getName().equals(c.getName()));
	}

	/**
	 * Determine whether or not the name of <code>v</code> is already used by a context or a variable
	 * that is not a document parameter.
	 * 
	 * @return true if the name is declared and <code>v</code> is not a document parameter
	 */
	public boolean isConflicting(Variable v) {
		return isDeclared(v) && ! isDocumentParameter(v);
	}

	public boolean isDeclared(String name) {
		return name != null && (collectContexts().stream().anyMatch(c -> name.equals(c.getName()))
				|| variables.containsKey(name));
	}
	
	public boolean isDeclared(Variable v) {
		return v != null && isDeclared(v.getName());
	}

	/** Returns true if this variable is a document parameter. */
	public boolean isDocumentParameter(String variableName) {
		// Resolves the name through the variable map, then checks that this exact variable object
		// sits in the parameter list; a name held only by a context gives false.
		return isDeclared(variableName) && documentParameters.contains(variables.get(variableName));
	}
	
	public boolean isDocumentParameter(Variable v) {
		return documentParameters.contains(v);
	}

	public Boolean isReadOnly() {
		return readonly;
	}
	
	public boolean isUsed(Variable v) {
		// Compares with isSame against every variable the tree reports as used.
		return collectUsedVariables().stream().anyMatch(usedVariable -> usedVariable.isSame(v));
	}

	@Override
	public boolean isVariableVisible(Variable v) {
		// At document level only the parameters are visible; other entries in the variable map are
		// not.
		return v != null && documentParameters.stream().anyMatch(dp -> dp.isSame(v));
	}
	
	private <T extends DocumentElement> void propagateParameterChange(Consumer<T> consumer) {
		// Only report calls among getChildren() whose name equals this document's name are
		// changed, that is calls of the document to itself; the unchecked cast to T relies on the
		// caller's consumer type.
		getChildren().stream()
				.filter(
						e -> e instanceof ReportCall && ((ReportCall) e).getName().equals(getDocument().get().getName()))
				.map(e -> (T) e)
				.forEach(consumer);
	}
	
	public void purgeUnusedVariables() {
		// Parameters join the kept set so they survive even when no code uses them; retainAll on
		// the values view drops map entries whose variable is not in that set.
		Set<Variable> usedVariables = collectUsedVariables();
		usedVariables.addAll(documentParameters);
		variables.values().retainAll(usedVariables);
	}

	public void renameVariable(Variable v, String name) {
		String oldName = v.getName();
		
		if (name != null && !name.equals(oldName)) { // renaming to the same symbol has no effect
			// The new name is made unique against the map while the old name is still registered:
			// renaming x to y when y is taken gives y2.
			String newName = createNewVariableName(name);
			variables.remove(oldName); // remove the variable first because add() uses the name to register the variable
			v.setName(newName);
			add(v);
			// Passes the rename down the tree so conditions and other code that mention the old
			// name are rewritten.
			updateCodesWithNewVariableName(oldName, newName);
		}
	}

	public void setDataModel(ReportDataModel dataModel) {
		this.dataModel = dataModel;
	}

	public void setLastDataId(Integer i) {
		lastDataId = i;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOTScriptCode(String otscriptCode) {
		this.otscriptCode = otscriptCode;
	}
	
	public void setReadOnly(Boolean readonly) {
		this.readonly = readonly;
	}

	public void setVisibleTemplates(List<DocumentSpecification> visibleTemplates) {
		this.visibleTemplates = visibleTemplates;
	}
}
