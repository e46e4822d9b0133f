/*
 * Syntax node for a named ask, with a list of options, an availables expression, an end expression
 * and its source span. Compiling it wraps the node in a one-element list and passes that list to
 * the compiler.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

import java.util.Collections;
import java.util.List;

public class OTAskExpression extends OTExpression {
	public String name;
	public List<OTOption> options;
	public OTExpression end;
    public OTExpression availables;
	
	public OTAskExpression(String name,OTExpression availables,OTExpression end,List<OTOption> options,int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		this.availables = availables;
		this.end = end;
		this.options = options;
	}

	@Override
	public String toString() {
		return "OTAskExpression [name=" + name + ", options=" + options + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		// This compiler overload takes a list, so the single node goes in an immutable singleton
		// list; keptUp is not forwarded.
		return compiler.compile(Collections.singletonList(this));
	}
}
