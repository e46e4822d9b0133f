/*
 * Syntax tree node for a name that may be either a variable or a call, with argument expressions,
 * its own applyToSet field and a source span. In compile, the node and the applyToSet argument go
 * to ExpressionCompiler.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

import java.util.Collections;
import java.util.List;

public class OTVarOrCallExpression extends OTExpression{
	
	public String name;
	public List<OTExpression> parameters;
	/**
	 * Fixed at construction and separate from the compile argument of the same name.
	 */
	public boolean applyToSet;

	public OTVarOrCallExpression(String name, List<OTExpression> parameters,
			boolean applyToSet, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		this.applyToSet = applyToSet;
		// A null list becomes an immutable empty list, so parameters is never null after
		// construction.
		if (parameters == null){
			this.parameters = Collections.emptyList();
		} else {
			this.parameters = parameters;
		}
	}

	@Override
	public String toString() {
		return "OTFunctionCallExpression [name=" + name + ", applyToSet="
				+ applyToSet + ", leftpos="+ leftpos + ", rightpos=" + rightpos + "]";
	}
	
	@Override
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
		return unitCompiler.compile(this,applyToSet);
	}
	
}
