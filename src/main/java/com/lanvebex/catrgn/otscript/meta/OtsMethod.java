/*
 * A method descriptor in the script metadata pairs a return type with an evaluation call node and
 * turns a call site into an evaluation node. Instances are built through create or
 * createSelfReturn, which register them with the context. makeCallMethod checks the arguments,
 * asks the return type to deduce a concrete class from the callee's static type and the argument
 * info, then picks the node kind. The getters with a boolean flag serve compilation and those
 * without serve evaluation; here both just return the fields, while OtsPendingMethod overrides
 * them to compile on demand.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalCallFinalMethod;
import com.lanvebex.catrgn.otscript.eval.EvalCallListFunction;
import com.lanvebex.catrgn.otscript.eval.EvalCallMethod;
import com.lanvebex.catrgn.otscript.eval.EvalCallPrimitiveMethod;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.eval.EvalNode;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.meta.exceptions.BadArgumentCount;
import com.lanvebex.catrgn.otscript.meta.exceptions.CallCompilationException;
import com.lanvebex.catrgn.otscript.meta.exceptions.IncompatibleArgumentTypes;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;
import com.lanvebex.catrgn.otscript.meta.options.OptMethod;

public class OtsMethod extends OtsMethodBasics
{
    public static final OtsClass[] EMPTY_ARGS = OtsClass.EMPTY_OTSCLASS_ARRAY ;
    /**
     * Method-level option bits, tested with methSetOption and methGetOption on methOpts.
     */
    public static final int OPT_DOC  = OptMethod.Doc .bitMask ;
    public static final int OPT_MULT = OptMethod.Mult.bitMask ;
    
    protected OtsReturnType  ret ;
    protected EvalCall callNode ;
    public EvalCall  explainNode = null ;
    public EvalCall  repairNode  = null ;
    
    /**
     * The base getters ignore the flag and throw nothing; the throws clauses exist for subclasses
     * that compile lazily.
     */
    public OtsReturnType getRet(boolean _allowCompile) throws CompileException, UnloadedException { return ret; }
    public OtsReturnType getRet()                      throws EvalException                       { return ret; }
    public EvalCall getCallNode(boolean _allowCompile) throws CompileException, UnloadedException { return callNode; }
    public EvalCall getCallNode()                      throws EvalException                       { return callNode; }
    
    protected OtsMethod(OtsContext ctx, OtsClass _implCls, String _name, OtsReturnType _ret, OtsClass[] _args, int nbOptArgs, EvalCall _call)
    {
        super(_implCls, _name, _args, nbOptArgs) ;
        this.ret      = _ret ;
        this.callNode = _call ;
    }
    /**
     * The constructor does not register the method, so this factory is what makes it known to the
     * context.
     */
    static public OtsMethod create(OtsContext ctx, OtsClass _implCls, String _name, OtsReturnType _ret, OtsClass[] _args, int nbOptArgs, EvalCall _call)
    {
        OtsMethod mthd = new OtsMethod(ctx, _implCls, _name, _ret, _args, nbOptArgs, _call) ;
        ctx.addMethod(mthd) ;
        return mthd ;
    } 
    /**
     * Builds a method with no declared arguments whose return type is the implementing class. Its
     * call node returns its first argument. At compile time the override returns the callee node
     * itself once the arguments pass checkCallArgs, so no call node is built.
     */
    static public OtsMethod createSelfReturn(OtsContext ctx, OtsClass _implCls, String _name)
    {
        OtsMethod mthd = new OtsMethod(ctx, _implCls, _name, _implCls, null, 0, new EvalCall.EvalCallXX<Object, Object>() { @Override public Object callXX(Object arg1) throws EvalException { return arg1; } })
        {
            @Override public EvalNode makeCallMethod(OtsRuntime _rtm, EvalNode _callee, boolean _doAdd, EvalNode[] _argsNodes, OtsReturnType.ArgInfo[] _argsInfos, boolean _allowCompile) throws CallCompilationException 
            {
                this.checkCallArgs(_argsNodes, _argsInfos) ;
                return _callee ; 
            }
        };
        ctx.addMethod(mthd) ;
        return mthd ;
    } 
    /**
     * Produces text such as "METHOD Cls.m(a0 : T, a1 : U) -optargs[1] : VOID(T)". getRet(false) is
     * used so that printing never triggers compilation; an OtsClass return prints as VOID(name)
     * and any other OtsReturnType prints as <Inferred>.
     */
    @Override public String toString()
    {
        StringBuilder sb = new StringBuilder() ;
        OtsPackage implPkg = this.implCls.packageOwner ;
        sb.append("METHOD ").append(this.implCls.name).append('.').append(this.name).append('(') ;
        if (this.args != null)
            for (int i=0; i<this.args.length; ++i) {
                if (i > 0) sb.append(", ") ;
                sb.append("a").append(i).append(" : ").append(this.args[i].nameOrFullName(implPkg)) ; 
            }
        sb.append(')') ;
        if (this.nbOptArgs > 0) sb.append(" -optargs[").append(this.nbOptArgs).append("]") ;
        try {
            OtsReturnType retType = this.getRet(false) ;
            if (retType instanceof OtsClass)
                sb.append(" : VOID(").append(((OtsClass)retType).nameOrFullName(implPkg)).append(')') ;
            else
                sb.append(" : <Inferred>") ;
        }
        catch (UnloadedException  _ex) { sb.append(" : <Uncompiled>")     ; }
        catch (CompileException _ex) { sb.append(" : <CompileException>") ; }
        
        return sb.toString() ;
    }
    /**
     * The count check runs first. The type loop walks the supplied nodes, so each index i must be
     * a valid position in this method's args for IncompatibleArgumentTypes.check. _argsInfos is
     * not consulted here.
     */
    public void checkCallArgs(EvalNode[] argsNodes, OtsReturnType.ArgInfo[] _argsInfos) throws CallCompilationException 
    {
        BadArgumentCount.check(this, argsNodes.length) ;
        if (this.args != null && this.args.length >0)
            for (int i=0; i<argsNodes.length; ++i) 
                IncompatibleArgumentTypes.check(this, i, argsNodes[i].type) ;
    }
    public EvalNode makeCallMethod(OtsRuntime _rtm, EvalNode _callee, boolean _doAdd, EvalNode[] _argsNodes, OtsReturnType.ArgInfo[] _argsInfos, boolean _allowCompile) throws CallCompilationException, CompileException, UnloadedException
    { 
        this.checkCallArgs(_argsNodes, _argsInfos) ;
        OtsClass compCls = _callee.type ;
        OtsReturnType ret = this.getRet(_allowCompile) ;
        // Passing the callee's static type and the argument info lets an inferred return type
        // depend on the receiver or on constant arguments.
        OtsClass retType = ret.deduceReturnType(compCls, _argsInfos) ;
        if (this.applyToSet)
            return new EvalCallListFunction(retType, this, _callee, _argsNodes) ;
        else if (compCls.isKindOf(_rtm.corePkg.clsObj)) {
            // When _doAdd is false, ListAdd.VOID is passed in place of the return class's list-add
            // function.
            ListAdd.ListAddFunc<Object> addFnc = _doAdd ? retType.getListAddFunc(): ListAdd.VOID ;
            // The choice between the final and non-final node depends only on whether the callee's
            // static class is final.
            return compCls.isFinal ? new EvalCallFinalMethod(retType, this, _callee, _argsNodes, addFnc)
                                   : new EvalCallMethod     (retType, this, _callee, _argsNodes, addFnc) ;
        }
        else
            return new EvalCallPrimitiveMethod(retType, this, _callee, _argsNodes, _doAdd) ;
    }
}
