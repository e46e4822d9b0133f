/*
 * Method bodies are compiled on first use through a Compiler callback, so a method can be declared
 * before its body is compiled. The compile-time getters compile only when allowed and otherwise
 * throw UncompiledException; the eval-time getters compile on demand and wrap any CompileException
 * in an EvalException. While compiling, compile installs RECURSION_GUARD, so a method that needs
 * its own body while compiling fails with a request for a pre-declaration. On success, clearing
 * the compiler marks the method compiled.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.ast.OTMethod;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.meta.exceptions.UncompiledException;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;

import java.util.List;

public class OtsPendingMethod extends OtsMethod
{
    public  interface CompileResult { OtsClass getType(); EvalCall getCallNode(); }
    public  interface Compiler      { CompileResult compile(OtsPendingMethod _mthd) throws CompileException ; }
    /**
     * Installed as the compiler during compilation, so any reentrant request to compile this
     * method throws instead of recursing.
     */
    static final Compiler RECURSION_GUARD = new Compiler() { @Override public CompileResult compile(OtsPendingMethod mthd) throws CompileException {throw new CompileException(mthd.methodAst, mthd.linePositions, "Recursive method " + mthd.name + " should have pre-declaration") ;} } ;
    Compiler compiler ;
    OTMethod   methodAst ;
    List<Integer> linePositions ;
    
    protected OtsPendingMethod(OtsContext ctx, OtsClass _implCls, String _name, OtsClass _ret, OtsClass[] _args, int nbOptArgs,  OTMethod _mthdAst, List<Integer> _linPos, Compiler _compiler)
    {
        // A non-null _ret is a declared return type that lets getRet answer without compiling; a
        // null one is learned only from compilation.
        super(ctx, _implCls, _name, null, _args, nbOptArgs , null) ;
        this.ret        = _ret ;
        this.compiler   = _compiler ;
        this.methodAst  = _mthdAst ;
        this.linePositions = _linPos ;
    }
    public static OtsPendingMethod create(OtsContext ctx, OtsClass _implCls, String _name, OtsClass _ret, OtsClass[] _args, int nbOptArgs, OTMethod _mthdAst, List<Integer> _linPos, Compiler _compiler) 
    {
        OtsPendingMethod mthd = new OtsPendingMethod(ctx, _implCls, _name, _ret, _args, nbOptArgs, _mthdAst, _linPos, _compiler) ;
        ctx.addMethod(mthd) ;
        return mthd ;
    } 
    
    /**
     * Only the return type is lazy on null. With a declared type, a recursive call site can get it
     * without reaching the guard, whereas getCallNode always needs the compiled body.
     */
    @Override public OtsReturnType getRet(boolean _allowCompile) throws CompileException, UnloadedException  { if (this.ret      == null) this.ensureCompiled(_allowCompile) ; return this.ret ; }
    @Override public EvalCall      getCallNode(boolean _allowCompile) throws CompileException, UnloadedException { this.ensureCompiled(_allowCompile) ; return this.callNode ; }
    @Override public OtsReturnType getRet() throws EvalException  { this.ensureEval() ; return this.ret ; }
    @Override public EvalCall      getCallNode() throws EvalException { this.ensureEval() ; return this.callNode ; }

    /**
     * A null compiler means the method is already compiled, so this is a no-op.
     */
    void ensureCompiled(boolean _allowCompile) throws CompileException, UnloadedException { if (this.compiler != null) { if (_allowCompile) this.compile() ; else throw new UncompiledException(this) ; } } 
    void ensureEval() throws EvalException { if (this.compiler != null) try { this.compile() ; } catch ( CompileException _ccex) { throw new EvalException(_ccex) ; } }
    void compile() throws CompileException
    { 
        Compiler saveComp= this.compiler ;
        try {
            // The guard must be in place before the callback runs so that reentrant getters on
            // this method reach it.
            this.compiler = RECURSION_GUARD ;
            CompileResult res = saveComp.compile(this) ;
            // The compiled type replaces any declared one.
            this.ret       = res.getType() ;
            this.callNode  = res.getCallNode() ;
            // Clearing the compiler marks the method compiled and keeps the finally block from
            // restoring it. The AST and line positions are then no longer needed.
            this.compiler  = null ; 
            this.methodAst = null ;
            this.linePositions  = null ;
        }
        // restore the original compiler only when compilation did not complete
        finally { if (this.compiler == RECURSION_GUARD) this.compiler = saveComp ; } 
    } 
}
