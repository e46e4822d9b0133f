/*
 * Defines the literal nodes of the script syntax tree: an abstract base plus nested subclasses for
 * true, false, integer, real, two string forms, void, package and class literals. Each subclass
 * stores only its raw text or name parts next to the source span kept by OTExpression. In compile,
 * each concrete literal hands itself to ExpressionCompiler.compile, and because the static type of
 * this is the subclass, Java picks the compiler overload for that exact literal kind. None of the
 * literal compile methods pass applyToSet on, so the flag has no effect on literals.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

/**
 * Common parent that lets any literal be held where an OTExpression is expected; it adds no state
 * beyond the span.
 */
public abstract class OTLiteral extends OTExpression{
	
	public OTLiteral(int leftpos, int rightpos) {
		super(leftpos, rightpos);
	}	
	
	/**
	 * Carries no value field: the class itself is the whole meaning of the literal.
	 */
	public static class OTTrueLiteral extends OTLiteral{

		public OTTrueLiteral(int leftpos, int rightpos) {
			super(leftpos, rightpos);
		}

		@Override
		public String toString() {
			return "OTTrueLiteral [rightpos=" + rightpos + ", leftpos="+ leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			// The argument's static type is OTTrueLiteral, so this call resolves to the compiler
			// overload for that type; applyToSet is dropped.
			return unitCompiler.compile(this);
		}
	}
	
	public static class OTFalseLiteral extends OTLiteral{

		public OTFalseLiteral(int leftpos, int rightpos) {
			super(leftpos, rightpos);
		}

		@Override
		public String toString() {
			return "OTFalseLiteral [rightpos=" + rightpos + ", leftpos="+ leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}
	}
	
	public static class OTIntegerLiteral extends OTLiteral{
		
		/**
		 * The number is kept as the source text; nothing here parses it or checks its range, so an
		 * out-of-range or malformed value is not rejected when the node is built.
		 */
		public String value;

		public OTIntegerLiteral(String value, int leftpos, int rightpos) {
			super(leftpos, rightpos);
			this.value = value;
		}

		@Override
		public String toString() {
			return "OTIntegerLiteral [value=" + value + ",rightpos=" + rightpos + ", leftpos=" + leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}
	}
	
	public static class OTRealLiteral extends OTLiteral{
		
		/**
		 * Kept as source text, like the integer literal; no conversion or precision check happens
		 * in this class.
		 */
		public String value;

		public OTRealLiteral(String value, int leftpos, int rightpos) {
			super(leftpos, rightpos);
			this.value = value;
		}

		@Override
		public String toString() {
			return "OTIntegerLiteral [value=" + value + ",rightpos=" + rightpos + ", leftpos=" + leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}
	}
	
	/**
	 * Shared type for the string forms, used as the declared type of fields such as
	 * OTMethod.category so either concrete form fits; it defines no compile of its own.
	 */
	public static abstract class OTStringLiteral extends OTLiteral{
		
		public OTStringLiteral(int leftpos, int rightpos) {
			super(leftpos, rightpos);
		}
	}
	
	public static class OTStringIndexedLiteral extends OTStringLiteral{
		
		/**
		 * The array reference is stored as passed, not copied, so later changes to the caller's
		 * array show through this field.
		 */
		public String values[];

		public OTStringIndexedLiteral(String values[], int leftpos, int rightpos) {
			super(leftpos, rightpos);
			this.values = values;
		}

		@Override
		public String toString() {
			return "OTStringIndexedLiteral [values=" + values + ",rightpos=" + rightpos + ", leftpos=" + leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}
	}
	
	public static class OTStringI18NLiteral extends OTStringLiteral{
		
		/**
		 * Holds the key string as given; no text is looked up or resolved in this class.
		 */
		public String key;

		public OTStringI18NLiteral(String key, int leftpos, int rightpos) {
			super(leftpos, rightpos);
			this.key = key;
		}

		@Override
		public String toString() {
			return "OTStringI18NLiteral [key=" + key + ",rightpos=" + rightpos + ", leftpos="+ leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}
	}
	
	public static class OTVoidLiteral extends OTLiteral{
		
		/**
		 * Name parts of the type, stored as the given array reference.
		 */
		public String[] type;

		public OTVoidLiteral(String[] type, int leftpos, int rightpos) {
			super(leftpos, rightpos);
			this.type = type;
		}

		@Override
		public String toString() {
			return "OTVoidLiteral [type=" + type + ", rightpos=" + rightpos	+ ", leftpos=" + leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}	
	}
	
	public static class OTPackageLiteral extends OTLiteral{
		
		/**
		 * Name parts of the package, stored as the given array reference.
		 */
		public String[] name;

		public OTPackageLiteral(String[] name, int leftpos, int rightpos) {
			super(leftpos, rightpos);
			this.name = name;
		}
		
		@Override
		public String toString() {
			return "OTPackageLiteral [name=" + name + ", rightpos=" + rightpos + ", leftpos=" + leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}	
	}
	
	public static class OTClassLiteral extends OTLiteral{
		
		/**
		 * Name parts of the class, stored as the given array reference.
		 */
		public String[] name;

		public OTClassLiteral(String[] name, int leftpos, int rightpos) {
			super(leftpos, rightpos);
			this.name = name;
		}
		
		@Override
		public String toString() {
			return "OTClassLiteral [name=" + name + ", rightpos=" + rightpos + ", leftpos=" + leftpos + "]";
		}

		@Override
		public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)throws CompileException {
			return unitCompiler.compile(this);
		}	
	}
	
	
	
}
