package com.lanvebex.catrgn.report.modeller.documentmodel.data.method;

import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Image;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprVoid;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.Expression;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Representation of a method execution in an OTScript document.
 *
 */
public abstract class Method extends Data {

    /**
     * Tells if the given class corresponds to a method type of element represented
     * in the document model.
     * 
     * @param clazz class
     * @return true if the given class corresponds to an element that is a method in
     *         a document model, else false.
     */
    public static boolean isMethodType(Class<? extends AbstractObject> clazz) {
        // Only these exact classes count; subclasses of them do not match.
        return Image.class.equals(clazz) || Loop.class.equals(clazz)
                || Method.class.equals(clazz) || Text.class.equals(clazz);
    }

    /**
     * Types accepted for {@code <Data>} elements.
     */
    public static final List<String> TYPES = Arrays.asList("DataMethodCallLoop", "DataMethodCallText",
            "DataMethodCallImage");

    private static final long serialVersionUID = 6270464944562296100L;

    /**
     * Parameters to send to the called method
     */
    private List<Expression> callParameters;

    /**
     * The called method (fetched according to methodName)
     */
    private transient com.lanvebex.catrgn.report.datamodel.Method method;

    /**
     * Name of the called method
     */
    private String methodName;

    /**
     * Variable corresponding to the called method receiver
     */
    private Variable receiver;

    /**
     * The method result type.
     */
    private transient Type type;

    /**
     * Creates a new {@code Method}
     * 
     */
    public Method() {
        // callParameters must be created in every constructor because other methods use it without
        // a null check.
        super();
        initialize();
    }

    /**
     * Creates a new {@code Method} with the given name
     * 
     * @param name method name
     */
    public Method(String name) {
        super(name);
        initialize();
    }

    @Override
    public Set<Variable> collectUsedVariables() {
        Set<Variable> result = super.collectUsedVariables();
        if (receiver != null) {
            result.add(receiver);
        }
        callParameters.stream().forEach(parameter -> result.addAll(parameter.collectUsedVariables()));
        return result;
    }

    @Override
    protected void copyProperties(DocumentElement element) {
        Method method = (Method) element;
        super.copyProperties(element);
        // The list is new but the Expression objects are shared between original and copy.
        method.callParameters = new ArrayList<Expression>(callParameters);
        method.methodName = methodName;
        // The resolved method and type are not copied; the copy resolves them lazily from
        // methodName.
        method.receiver = receiver == null ? null : receiver.copy();
    }

    protected void fetch() {
        // Lookup happens only when there is no cached method, so a change of receiver needs
        // setMethodName to clear the cache.
        if (method == null) {
            getDocument()
                    .ifPresent(containingDoc -> {
                        if (receiver != null && methodName != null) {
                            Variable docVar = containingDoc.getVariable(receiver.getName());
                            // Replaces a local receiver with the document's variable of the same
                            // name so every reference points to the same instance.
                            if (docVar != null && !receiver.equals(docVar)) {
                                // Set referenced (the one in .doc) variable as parent
                                // variable rather than this local one.
                                receiver = docVar;
                            }
                            Type type = receiver.getType();
                            if (type != null) {
                                method = containingDoc.getMethod(type, methodName).orElse(null);
                            }
                        }
                    });
        }
    }

    /**
     * @return the callParameters
     */
    public List<Expression> getCallParameters() {
        return callParameters;
    }

    /**
     * @return the method
     */
    public Optional<com.lanvebex.catrgn.report.datamodel.Method> getMethod() {
        if (method == null) {
            fetch();
        }
        return Optional.ofNullable(method);
    }

    /**
     * @return the methodName
     */
    public Optional<String> getMethodName() {
        return Optional.ofNullable(methodName);
    }

    /**
     * @return the receiver
     */
    public Variable getReceiver() {
        return receiver;
    }

    /**
     * @return the method result type.
     */
    public Optional<Type> getReturnType() {
        if (type == null) {
            // The result is cached; setMethod and setMethodName reset it to null.
            type = getMethod().map(m -> m.getType()).orElse(null);
        }
        return Optional.ofNullable(type);
    }

    @Override
    public boolean hasErrors() {
        return super.hasErrors()
                || !isReceiverVisible()
                || (isInitialized()
                        && !isMethodDeclared())
                || callParameters.stream().anyMatch(p -> !p.getExpressionError().orElse("").isEmpty());
    }

    @Override
    public void infer() {
        fetch();
        super.infer();
    }

    /**
     * Initialize the method parameters.
     */
    public void initialize() {
        this.callParameters = new ArrayList<Expression>();
    }

    /**
     * Tells if the method is initialized, i.e. if required data are still not
     * missing, in order to perform checks.
     * 
     * @return false if the method is not initialized and should not be checked.
     */
    public boolean isInitialized() {
        // Throws NullPointerException if the receiver is null and a method name and document are
        // present.
        return getMethodName().isPresent()
                && getDocument().isPresent()
                && getReceiver().getType() != null
                && getReceiver().getType().isLoaded();
    }

    /**
     * Tells if the current method can be used on the receiver type in the document.
     * 
     * @return true if the called method can be executed in document context, false
     *         if not.
     */
    public boolean isMethodDeclared() {

        // Uses Optional.get safely because isInitialized already confirmed the method name and
        // document are present.
        return isMethodRequired()
                ? isInitialized()
                        && getDocument().get().canUseMethodInType(getMethodName().get(), getReceiver().getType())
                : true;
    }

    /**
     * Tells if a method is required or not in this implementation. Loops do not
     * require any method. See {@link Method#isMethodDeclared()}.
     * 
     * @return true if a method is required, else false.
     */
    public boolean isMethodRequired() {
        return true;
    }

    /**
     * @return true if receiver is in the visibility scope of the method.
     */
    public boolean isReceiverVisible() {
        // A method with no parent never sees its receiver, so a detached element always reports an
        // error.
        return getParent() != null && getParent().isVariableVisible(receiver);
    }

    @Override
    public boolean isVariableVisible(Variable var) {
        if (receiver != null && receiver.isSame(var)) {
            return true;
        }
        return super.isVariableVisible(var);
    }

    @Override
    protected void merge(Variable var) {
        if (receiver.isSame(var)) {
            receiver = var;
        }
        super.merge(var);
    }

    /**
     * @param method the method to set
     */
    public void setMethod(com.lanvebex.catrgn.report.datamodel.Method method) {
        // Precondition: method must be non-null, since its name is read immediately.
        this.method = method;
        methodName = method.getName();
        type = null; // Lazy search of the method at calling time
    }

    /**
     * @param methodName the methodName to set
     */
    public void setMethodName(String methodName) {
        this.method = null; // Lazy search of the method at calling time.
        this.methodName = methodName;
        type = null; // Lazy search of the method at calling time
    }

    /**
     * Resets the method call parameters to default types of the selected method.
     */
    public void updateParameters() {
        this.getCallParameters()
                .clear();
        // Precondition: a method must be set. A non-zero cardinality gets an empty typed
        // placeholder; cardinality 0 gets empty code.
        for (MethodParameter p : method.getParameters()) {
            this.getCallParameters()
                    .add(p.getCardinality() != 0
                            ? new ExprVoid(p.getType()
                                    .getName())
                            : new ExprCode(""));
        }
    }

    /**
     * @param receiver the receiver to set
     */
    public void setReceiver(Variable receiver) {
        this.receiver = receiver;
    }

    /**
     * @param type the method result type.
     */
    public void setReturnType(Type type) {
        this.type = type;
    }

    @Override
    public void solveVariableConflicts() {
        solveVariableConflict(receiver);
        super.solveVariableConflicts();
    }
}
