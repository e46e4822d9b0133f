/*
 * Syntax tree node for a named call with argument expressions and an optional receiver, plus its
 * span. The receiver is set separately after construction, and compile forwards the node and
 * applyToSet to ExpressionCompiler.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

import java.util.Collections;
import java.util.List;

public class OTMethodCallExpression extends OTExpression{
	
	public String name;
	public List<OTExpression> parameters;
	public OTExpression receiver;

	public OTMethodCallExpression(String name, List<OTExpression> parameters,
			int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		// A null argument list becomes Collections.emptyList(), so later code can loop over
		// parameters without a null check; that list is immutable, and adding to it throws
		// UnsupportedOperationException.
		if (parameters == null){
			this.parameters = Collections.emptyList();
		} else {
			this.parameters = parameters;
		}
	}
	
	/**
	 * The receiver is not a constructor argument; it stays null until this setter runs.
	 */
	public void setReceiver(OTExpression receiver) {
		this.receiver = receiver;
	}

	@Override
	public String toString() {
		return "OTMethodCallExpression [name=" + name + ", leftpos=" + leftpos
				+ ", rightpos=" + rightpos + "]";
	}
	
	@Override
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
		return unitCompiler.compile(this,applyToSet);
	}
}
