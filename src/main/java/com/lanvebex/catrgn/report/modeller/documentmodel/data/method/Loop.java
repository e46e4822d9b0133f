package com.lanvebex.catrgn.report.modeller.documentmodel.data.method;

import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.SectionTitle;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Representation of a loop in an OTScript document.
 *
 */
public class Loop extends Method {

    /**
     * Creates a new empty loop.
     */
    public Loop() {
        // The element name equals XmlConstants.TAG_DATA_METHOD_CALL_LOOP.
        super("DataMethodCallLoop");
    }

    private static final long serialVersionUID = -7791775140959368791L;

    /**
     * Does the loop should be executed if the collection to run on is null or empty
     */
    private boolean loopWhenEmpty;

    /**
     * True if the collection should be run in reverse order.
     */
    private boolean reverseOrder;

    /**
     * Name of the attribute used to sort the collection (null is no sort is
     * specified).
     */
    private String sortAttributeName;

    /**
     * Attribute used to sort the collection (null is no sort is specified).
     */
    private com.lanvebex.catrgn.report.datamodel.Method sortAttribute;

    /**
     * The loop variable.
     */
    private Variable variable;

    @Override
    protected void fetch() {
        super.fetch();
        // The sort attribute is resolved on the loop variable's type, not on the receiver, and
        // only once the loop belongs to a document.
        getDocument()
                .ifPresent(containingDoc -> {
                    if (getVariable() != null && sortAttributeName != null) {
                        Type type = getVariable().getType();
                        if (type != null) {
                            // An unknown attribute name leaves sortAttribute null, which hasErrors
                            // then reports.
                            sortAttribute = containingDoc.getMethod(type, sortAttributeName).orElse(null);
                        }
                    }
                });
    }

    @Override
    public void accept(DocumentModelVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean acceptChild(DocumentElement element) {
        // Section titles are refused inside loops; any other child is accepted only if the
        // enclosing parent would accept it too, so loops inherit their container's rules.
        return !(element instanceof SectionTitle)
                && (getParent() == null || getParent().acceptChild(element));
    }

    @Override
    public Set<Variable> collectUsedVariables() {
        Set<Variable> result = super.collectUsedVariables();
        if (variable != null) {
            result.add(variable);
        }
        return result;
    }

    @Override
    public List<VariableDecl> collectVariableDeclarations() {
        List<VariableDecl> list = super.collectVariableDeclarations();
        // Precondition: variable must be set, otherwise this throws NullPointerException.
        list.add(new VariableDecl(variable.getName(), variable.getTypeName()));
        return list;
    }

    /**
     * Computes the number of loops that enclose this loop.
     * 
     * @return number of parent loops
     */
    public int computeDepth() {
        // Counts only an unbroken chain of direct Loop parents; a non-loop parent stops the count,
        // so a loop inside a paragraph inside a loop has depth 0.
        return getParent() == null || !(getParent() instanceof Loop) ? 0 : 1 + ((Loop) getParent()).computeDepth();
    }

    @Override
    protected void copyProperties(DocumentElement element) {
        Loop loop = (Loop) element;
        super.copyProperties(element);
        loop.setLoopWhenEmpty(loopWhenEmpty);
        loop.setReverseOrder(reverseOrder);
        loop.setSortAttribute(sortAttribute);
        loop.setSortAttributeName(sortAttributeName);
        // The variable is copied rather than shared so edits to the copy's variable do not affect
        // this loop.
        loop.variable = variable == null ? null : variable.copy();
    }

    @Override
    public Optional<? extends AbstractObject> findVariableDeclarator(Variable variable) {
        if (variable.isSame(this.variable)) {
            return Optional.of(this);
        }
        return super.findVariableDeclarator(variable);
    }

    @Override
    public Optional<Type> getReturnType() {
        // loop returns the collection retrieved by the loop method, or the loop
        // receiver if the loop has no method.
        return Optional.ofNullable(super.getReturnType()
                .orElse(getMethodName().isPresent() ? null : getReceiver().getType()));
    }

    /**
     * Gets the attribute to use to sort the collection
     * 
     * @return null or the sort attribute.
     */
    public Optional<com.lanvebex.catrgn.report.datamodel.Method> getSortAttribute() {
        if (sortAttribute == null) {
            // Resolution is attempted again on every call while the attribute stays unresolved.
            fetch();
        }
        return Optional.ofNullable(sortAttribute);
    }

    /**
     * Gets the name of the attribute used to sort the loop collection.
     * 
     * @return null or the sort attribute name.
     */
    public Optional<String> getSortAttributeName() {
        return Optional.ofNullable(sortAttributeName);
    }

    /**
     * @return the loop variable.
     */
    public Variable getVariable() {
        return variable;
    }

    /**
     * A loop does not require a method: without one it runs on its receiver.
     */
    @Override
    public boolean isMethodRequired() {
        return false;
    }

    @Override
    public boolean hasErrors() {
        // A sort name that cannot be resolved to an attribute counts as an error; no sort name at
        // all does not.
        return super.hasErrors()
                || (!getSortAttribute()
                        .isPresent()
                        && getSortAttributeName().isPresent());
    }

    @Override
    public void infer() {
        // fetch runs first so getReturnType can resolve the method before the variable type is
        // inferred from it.
        fetch();

        if (variable != null) {
            // The loop variable takes the name of the collection type returned by the method, or
            // the receiver's type when there is no method.
            getReturnType().ifPresent(type -> variable.setTypeName(type
                    .getName()));
            getDocument().ifPresent(containingDoc -> {
                variable.setDocument(containingDoc);
                if (!containingDoc.isDeclared(variable)) {
                    containingDoc.add(variable);
                }
            });
        }

        super.infer();
    }

    /**
     * @return true if the collection should run even if the collection is null or
     *         empty.
     */
    public boolean isLoopWhenEmpty() {
        return loopWhenEmpty;
    }

    /**
     * @return true if collection should be run in reverse order.
     */
    public boolean isReverseOrder() {
        return reverseOrder;
    }

    @Override
    public boolean isVariableVisible(Variable var) {
        // Return true if variable is the loop variable.
        if (variable != null && variable.isSame(var)) {
            return true;
        }
        // Else perform standard visibility rules
        return super.isVariableVisible(var);
    }

    @Override
    protected void merge(Variable var) {
        // Precondition: variable must be non-null, unlike the null-checked uses elsewhere.
        if (variable.isSame(var)) {
            variable = var;
        }
        super.merge(var);
    }

    /**
     * Sets the run when empty state.
     * 
     * @param loopWhenEmpty the loopWhenEmpty argument to set.
     */
    public void setLoopWhenEmpty(boolean loopWhenEmpty) {
        this.loopWhenEmpty = loopWhenEmpty;
    }

    @Override
    public void setMethod(com.lanvebex.catrgn.report.datamodel.Method method) {
        super.setMethod(method);
        // Parameters are reset to defaults for the new method before the variable type is
        // re-inferred.
        super.updateParameters();
        infer();
    }

    /**
     * Sets the reverse order state.
     * 
     * @param reverseOrder the reverseOrder argument to set.
     */
    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    /**
     * Sets the attribute to use to sort the collection.
     * 
     * @param sortAttribute sort attribute to set (null if no sort).
     */
    public void setSortAttribute(com.lanvebex.catrgn.report.datamodel.Method sortAttribute) {
        this.sortAttribute = sortAttribute;
        // Keeps the name consistent with the attribute; passing null clears both.
        sortAttributeName = sortAttribute == null ? null : sortAttribute.getName();
    }

    /**
     * @param sortAttributeName name of the method to use to sort the collection
     *                          (not null if sorted).
     * @see #setSortAttribute(com.lanvebex.catrgn.report.datamodel.Method)
     *      to set the sort method (fetched during the fetch).
     */
    public void setSortAttributeName(String sortAttributeName) {
        this.sortAttributeName = sortAttributeName;
    }

    /**
     * Sets the loop variable
     * 
     * @param variable the loop variable to set
     */
    public void setVariable(Variable variable) {
        // The variable is registered in the document before it is stored, and only if not already
        // declared, which avoids duplicate declarations.
        getDocument().ifPresent(containingDoc -> {
            if (!containingDoc.isDeclared(variable)) {
                containingDoc.add(variable);
            }
        });
        this.variable = variable;
    }

    @Override
    public void solveVariableConflicts() {

        getDocument()
                .ifPresent(document -> {
                    // On a name clash, code is rewritten to the new name and references are merged
                    // before the rename; after the rename the variable is added under the fresh
                    // name.
                    if (document.isDeclared(variable)) {
                        String newName = document.createNewVariableName(variable.getName());
                        updateCodesWithNewVariableName(variable.getName(), newName);
                        merge(variable);
                        variable.setName(newName);
                        document.add(variable);
                    } else {
                        document.add(variable);
                    }
                    variable.setDocument(document);
                });
        super.solveVariableConflicts();
    }
}
