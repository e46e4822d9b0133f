/*
 * Models a named scope that declares parameters, each paired with an argument expression, and
 * wraps other elements. The two lists are kept index-aligned: add appends to both, remove drops
 * the same index from both, and copying rebuilds both in step. Parameters are registered with the
 * owning document and count toward declared and used variables and toward visibility. They are
 * left out of the source code compiled for this context's own expressions. Child acceptance defers
 * to the parent, and renaming carries over to context calls that target this context.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Parameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.ArrayList;
import java.util.Set;

/**
 * Context internal representation.
 *
 * 
 *
 */
public class Context extends Structure {
	private static final long serialVersionUID = -5177266835265936521L;

	/**
	 * The argument at index i belongs to the parameter at index i of parameters.
	 */
	private java.util.List<Argument> arguments;

	private String name;

	private java.util.List<Parameter> parameters;

	public Context() {
		super("context");
		this.arguments = new ArrayList<>();
		this.parameters = new ArrayList<>();
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// Context calls are always allowed; anchors, hyperlinks and section titles never are.
		// Anything else is allowed when there is no parent or the parent would accept it directly.
		return child instanceof ContextCall || (!(child instanceof Anchor) && !(child instanceof Hyperlink)
				&& !(child instanceof SectionTitle) && (getParent() == null || getParent().acceptChild(child)));
	}

	/**
	 * Add in parameters list
	 *
	 *
	 * @param parameter
	 * 
	 */
	public void add(Parameter parameter) {
		parameters.add(parameter);
		// Each new parameter gets an argument with an empty expression that refers to this context
		// and to the parameter.
		arguments.add(new Argument("", this, parameter));
		// Registration is skipped while the context is not attached to a document.
		getDocument().ifPresent(doc -> doc.add(parameter));
	}

	@Override
	public java.util.List<Context> collectContexts() {
		final java.util.List<Context> contexts = new ArrayList<>();
		// This context comes first, followed by the contexts gathered by the superclass.
		contexts.add(this);
		contexts.addAll(super.collectContexts());
		return contexts;
	}

	@Override
	public java.util.List<VariableDecl> collectParameterDeclarations() {
		// This context's parameters are appended as name and type-name pairs after the superclass
		// declarations.
		final java.util.List<VariableDecl> ret = super.collectParameterDeclarations();
		for (Parameter currentParameter : parameters) {
			ret.add(new VariableDecl(currentParameter.getName(), currentParameter.getTypeName()));
		}
		return ret;
	}

	@Override
	public Set<Variable> collectUsedVariables() {
		final Set<Variable> usedVariables = super.collectUsedVariables();
		usedVariables.addAll(parameters);
		return usedVariables;
	}

	/**
	 * computes the contexts element depth
	 *
	 * 
	 * 
	 * @return an integer which represent the level of contexts 
	 */
	public int computeDepth() {
		// Counts only an unbroken chain of Context parents. A context under a context that sits in
		// a section gives 1 + 0 = 1; a context under any non-Context parent gives 0.
		return getParent() != null && getParent() instanceof Context ? 1 + ((Context) getParent()).computeDepth() : 0;
	}

	@Override protected void copyProperties(DocumentElement target) {
		Context context = (Context) target;

		super.copyProperties(target);
		// The copy gets fresh lists, so it shares no list with the source.
		context.arguments = new ArrayList<>();
		context.name = this.name;
		context.parameters = new ArrayList<>();
		int index = 0;
		for (Parameter parameter : this.parameters) {
			Parameter parameterCopy = parameter.copy();
			// The argument is owned by the copy and points at the copied parameter; the
			// expression is taken by index, relying on the two lists staying aligned.
			context.arguments.add(new Argument(this.arguments.get(index).getExpression(), context, parameterCopy));
			context.parameters.add(parameterCopy);
			index++;
		}
	}

	public java.util.List<Argument> getArguments() {
		return arguments;
	}

	public String getName() {
		return name;
	}

	public java.util.List<Parameter> getParameters() {
		return parameters;
	}

	@Override
	public SourceCode getSourceCode(final String code, final String returnTypename) {
		// Uses the superclass declarations rather than this class's override, so this context's
		// own parameters are not among them; the code is trimmed first.
		return new SourceCode(code.trim(), super.collectParameterDeclarations(), collectVariableDeclarations(), returnTypename);
	}

	@Override
	public boolean hasErrors() {
		// An argument counts as faulty when its error text is present and non-empty;
		// whitespace-only text counts here, unlike the blank checks in the other elements.
		return super.hasErrors() || arguments.stream().anyMatch(arg -> !arg.getExpressionError().orElse("").isEmpty());
	}

	@Override
	public void infer() {
		// Parameters are pointed at the current document before the superclass inference runs.
		getDocument().ifPresent(doc -> parameters.forEach(p -> p.setDocument(doc)));
		super.infer();
	}

	@Override
	public boolean isVariableVisible(Variable variable) {
		// Only this context's own parameters, matched by isSame, are visible; a null variable
		// never is.
		return variable != null && parameters.stream().anyMatch(p -> p.isSame(variable));
	}

	/**
	 * Remove the parameter passed in input from the parameters list and purges the document's unused variables.
	 *
	 *
	 * @param parameter: the parameter to remove from the parameters list.
	 */
	public void remove(Parameter parameter) {
		// The argument is removed by the parameter's index before the parameter itself, because
		// the index is lost afterwards. A parameter not in the list gives index -1, and remove
		// then throws IndexOutOfBoundsException.
		arguments.remove(parameters.indexOf(parameter));
		parameters.remove(parameter);
		getDocument().ifPresent(doc -> doc.purgeUnusedVariables());
	}

	public void setName(String name) {
		// Every collected context call whose target equals this context is renamed too, so the
		// calls keep matching the context.
		collectContextCalls().forEach(call -> {
			if (equals(call.getContext())) {
				call.setName(name);
			}
		});
		this.name = name;
	}

	@Override
	public void solveVariableConflicts() {
		getDocument().ifPresent(document -> {
			// Renames only when the name is declared in the document and more than one context
			// there carries it. A null or empty name is replaced by a new name built from the base
			// "c".
			if (document.isDeclared(name) && document.collectContexts().stream().filter(current -> current.name.equals(name)).count() > 1) {
				name = document.createNewContextName(name != null && !name.isEmpty() ? name : "c");
			}
		});
		// The superclass resolves its conflicts after the context's own name is settled.
		super.solveVariableConflicts();
	}

}
