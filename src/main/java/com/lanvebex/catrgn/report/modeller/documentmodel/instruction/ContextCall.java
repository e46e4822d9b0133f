package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;

import java.io.Serial;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * This class represents a call to a context and its arguments.<br>
 */
public class ContextCall extends Call {

  /**
   * the serial version UID.
   */
  @Serial
  private static final long serialVersionUID = 826426451805151465L;

  /**
   * The context.
   */
  private Context context;

  /**
   * Instantiates a new context call.
   */
  public ContextCall() {
    super("CallContext");
  }

  /**
   * Instantiates a new context call.
   *
   * @param pContext the context
   */
  public ContextCall(final Context pContext) {
    this();
    context = pContext;
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  /**
   * Collect context calls.
   *
   * @return the context call within this element
   */
  @Override
  public List<ContextCall> collectContextCalls() {
    // Returns a fixed-size list, so callers cannot add to it.
    return Arrays.asList(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    ContextCall lContextCall = (ContextCall) pDocumentElement;
    super.copyProperties(pDocumentElement);
    // The context is shared, not copied, so the copy refers to the same Context.
    lContextCall.context = context;
  }

  public Context getContext() {
    return context;
  }

  @Override
  public boolean hasErrors() {
    // A call is also an error when its context is not one of its ancestors.
    return super.hasErrors() || !isContextVisible();
  }

  @Override
  public void infer() {
    if (getDocument().isPresent()) {
      // Finds the first context in the document with the same name; when names are duplicated,
      // later ones are ignored.
      Optional<Context> lContext = getDocument().get().collectContexts().stream().filter(c -> c.getName().equals(getName())).findFirst();
      if (lContext.isPresent()) {
        context = lContext.get();
        for (int i = 0; i < lContext.get().getParameters().size(); i++) {
          // Existing arguments are rebound in order and missing ones are added with an empty
          // expression. Extra arguments beyond the parameter count are kept.
          if (getArguments().size() > i) {
            getArguments().get(i).setParameter(lContext.get().getParameters().get(i));
          } else {
            getArguments().add(new Argument("", this, lContext.get().getParameters().get(i)));
          }
        }
      } else {
        // Context doesn't exist, so we delete arguments if any
        getArguments().clear();
      }
    } else {
      // ContextCall is not in document, so we delete arguments if any
      getArguments().clear();
    }
  }

  public boolean isContextVisible() {
    // With no context set, any parent matches, so the call counts as visible as soon as it has a
    // parent.
    return findParent(o -> context == null || o instanceof Context && context.equals(o)).isPresent();
  }

  /**
   * Sets the context.
   *
   * @param pContext the new context
   */
  public void setContext(final Context pContext) {
    context = pContext;
    // Throws NullPointerException if pContext is null. The name must be set first because infer
    // looks the context up by name.
    setName(pContext.getName());
    infer();
  }

}
