package com.lanvebex.catrgn.report.modeller.documentmodel;

import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Image;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Code;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Hyperlink;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Structure;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Base of every document node: owns its ordered children and a back link to its parent, which must
 * stay consistent.
 */
public abstract class AbstractObject implements DocumentModelVisitable, Serializable {

    private static final long serialVersionUID = -7299309970808982788L;

    /**
     * For example "table" gives "tag_table".
     */
    public static String getI18NId(String elementName) {
        return "tag_" + elementName;
    }

    @Override
    public abstract void accept(DocumentModelVisitor visitor);

    /**
     * Decides which elements may be inserted directly under this one.
     */
    public abstract boolean acceptChild(DocumentElement o);

    private List<DocumentElement> children = new ArrayList<>();

    private AbstractObject parent;

    public boolean acceptGrandChildren(AbstractObject o) {
        // Context calls are accepted under any element; every other grandchild must be an accepted
        // child of this one.
        return o.getChildren().stream().allMatch(grandChild -> grandChild instanceof ContextCall || acceptChild(grandChild));
    }

    /**
     * Sets the parent link; the child is not removed from a previous parent, so callers must do it
     * first.
     */
    public void addChild(int position, DocumentElement child) {
        children.add(position, child);
        child.setParent(this);
    }

    public List<Context> collectContexts() {
        // Collected from the whole subtree and sorted by name, not by document order.
        return children.stream()
            .map(AbstractObject::collectContexts)
            .flatMap(List::stream)
            .sorted((first, second) -> first.getName().compareTo(second.getName()))
            .collect(Collectors.toList());
    }

    public List<ContextCall> collectContextCalls() {
        return children.stream()
            .map(AbstractObject::collectContextCalls)
            .flatMap(List::stream)
            .sorted((first, second) -> first.getName().compareTo(second.getName()))
            .collect(Collectors.toList());
    }

    public List<VariableDecl> collectParameterDeclarations() {
        // Walks up to the root; an element without parent yields an empty immutable list.
        return Optional.ofNullable(getParent())
            .map(AbstractObject::collectParameterDeclarations)
            .orElse(Collections.emptyList());
    }

    public Set<Variable> collectUsedVariables() {
        // Set semantics drop duplicates, relying on Variable equality.
        return children.stream().map(AbstractObject::collectUsedVariables).flatMap(Set::stream).collect(Collectors.toSet());
    }

    public List<VariableDecl> collectVariableDeclarations() {
        if (parent == null) {
            // Returns a new mutable list at the root, so overrides can add their declarations on
            // the way down.
            return new ArrayList<>();
        } else {
            return parent.collectVariableDeclarations();
        }
    }

    /**
     * Finds the first element, starting with this one and going up the parents, matching the predicate
     *
     * @return the first element matching, or empty if not found
     */
    public Optional<AbstractObject> findParent(Predicate<AbstractObject> predicate) {
        if (predicate.test(this)) {
            return Optional.of(this);
        } else if (parent == null) {
            return Optional.empty();
        } else {
            return parent.findParent(predicate);
        }
    }

    public Optional<? extends AbstractObject> findVariableDeclarator(Variable variable) {
        if (variable instanceof DocumentParameter) {
            // Document parameters are always declared by the document itself.
            return getDocument();
        } else {
            // Depth-first search in child order; the first child subtree that finds a declarator
            // wins.
            return getChildren().stream()
                .map(child -> child.findVariableDeclarator(variable))
                .filter(Optional::isPresent)
                .findFirst()
                .orElse(Optional.empty());
        }
    }

    /**
     * Returns the children of this element, or an empty list if this element does not have children.
     *
     * @return the list of children
     */
    public List<DocumentElement> getChildren() {
        // Returns the live list; changes made through it bypass parent updates.
        return children;
    }

    public abstract Optional<Document> getDocument();

    /**
     * Joins intro and message with a newline, e.g. "A" and "B" give "A\nB"; a blank message keeps
     * the intro, and both missing gives empty.
     */
    protected Optional<String> getError(Optional<String> intro, String message) {
        String ret = intro.orElse(null);

        if (message != null && !message.trim().isEmpty()) {
            ret = (ret == null) ? "" : ret + "\n";
            ret += message;
        }
        return Optional.ofNullable(ret);
    }

    public AbstractObject getParent() {
        return parent;
    }

    public abstract String getType();

    public boolean hasErrors() {
        return false;
    }

    public boolean hasTerminalChild() {
        return children.stream().anyMatch(DocumentElement::isTerminal);
    }

    public void infer() {
        children.forEach(DocumentElement::infer);
    }

    /**
     * Prepares an instance to be inserted into a document.
     */
    public void initializeNewInstance() {
        // do nothing
    }

    /**
     * Tells if this element has this potential parent in its ascendance.
     */
    public boolean isDescendantOf(AbstractObject potentialParent) {
        if (parent == potentialParent) {
            return true;
        }

        // An element is never its own descendant; the check ends at the root.
        return this != potentialParent && parent != null && parent.isDescendantOf(potentialParent);
    }

    /**
     * True if this is a textual element
     */
    public boolean isTerminal() {
        // Two distinct classes named Text and Image exist, hence the fully qualified names.
        return (this instanceof Code) || (this instanceof com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Image) || (this instanceof Hyperlink)
                || (this instanceof Text)
                || (this instanceof com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text);
    }

    public boolean isVariableVisible(Variable variable) {
        // The root sees nothing; overrides declare variables at their level.
        return parent != null && parent.isVariableVisible(variable);
    }

    protected void merge(Variable variable) {
        children.stream().forEach(child -> child.merge(variable));
    }

    public void removeChild(DocumentElement d) {
        // Removes by equality and leaves the child's parent link unchanged.
        children.remove(d);
    }

    public void removeChild(int position) {
        // Removal by index; the int overload is chosen over the element overload.
        children.remove(position);
    }

    /**
     * Searches the closest element, starting with this one and going up the parents, that is a Structure of the
     * requested type
     *
     * @param type, can be null
     * @return the structure, or null if none.
     */
    public Structure searchStructure(String type) {
        // A null type matches the nearest structure of any kind.
        if (this instanceof Structure) {
            Structure s = (Structure) this;
            if (type == null || type.equals(s.getType())) {
                return s;
            }
        }

        if (parent == null) {
            return null;
        } else {
            return parent.searchStructure(type);
        }
    }

    public void setParent(AbstractObject parent) {
        this.parent = parent;
    }

    /**
     * Resolves a conflict between the given variable and the variables of the document: merges it with a visible
     * identical variable, renames it when it conflicts with another one, or declares it in the document.
     */
    protected void solveVariableConflict(Variable variable) {
        getDocument().ifPresent(document -> {
            // Identical visible variable: reuse the existing one instead of declaring a duplicate.
            if (isVariableVisible(variable) && variable.isSame(document.getVariable(variable.getName()))) {
                // Visible identical variable: merge the variable
                merge(document.getVariable(variable.getName()));
            } else if (document.isConflicting(variable) && !getParent().isVariableVisible(variable)) {
                // Conflict case: rename the variable and create a new one
                String newName = document.createNewVariableName(variable.getName());
                // Codes are rewritten before the rename, while the old name is still available.
                updateCodesWithNewVariableName(variable.getName(), newName);
                variable.setName(newName);
                document.add(variable);
            } else if (!document.isDeclared(variable)) {
                // no conflict but not yet declared: add it to the document
                document.add(variable);
            }
            // Runs in every branch, so the variable always points at the owning document.
            variable.setDocument(document);
        });
    }

    public void solveVariableConflicts() {
        children.forEach(AbstractObject::solveVariableConflicts);
    }

    /**
     * Propagates a variable renaming to the children; elements holding code override this.
     */
    public void updateCodesWithNewVariableName(String oldName, String newName) {
        getChildren().forEach(child -> child.updateCodesWithNewVariableName(oldName, newName));
    }
}
