/*
 * Turns a parsed script expression tree into a tree of EvalNode objects for later evaluation,
 * checking types and resolving names along the way. topLevelCompile builds one compiler per
 * expression, registers the call parameters as variables, compiles the root through compileCheck
 * and wraps the result with the deepest variable depth the context reached. compileCheck hands
 * each syntax node this compiler, and the compile overloads below handle one node kind each: they
 * compile children first, then pick an eval node from the children's static types. All of them
 * share one CompilerContext, where loops, filters and blocks push a mark, declare EACH, EACHINDEX
 * or local names, and pop the mark again. Bare names are resolved by trying a local variable, then
 * a method on EACH, then one on the evaluator, then a class of that name.
 */
package com.lanvebex.catrgn.otscript.compile;

import static com.lanvebex.catrgn.otscript.eval.EvalBinary.makeForAllNumberVal;
import static com.lanvebex.catrgn.otscript.eval.EvalBinary.makeForEachNumberVal;

import com.lanvebex.catrgn.otscript.ast.OTAllExpression;
import com.lanvebex.catrgn.otscript.ast.OTAskExpression;
import com.lanvebex.catrgn.otscript.ast.OTAssignExpression;
import com.lanvebex.catrgn.otscript.ast.OTBinaryExpression;
import com.lanvebex.catrgn.otscript.ast.OTBlockExpression;
import com.lanvebex.catrgn.otscript.ast.OTCatchExpression;
import com.lanvebex.catrgn.otscript.ast.OTCollectExpression;
import com.lanvebex.catrgn.otscript.ast.OTConditionalExpression;
import com.lanvebex.catrgn.otscript.ast.OTConstructorExpression;
import com.lanvebex.catrgn.otscript.ast.OTDeclarationExpression;
import com.lanvebex.catrgn.otscript.ast.OTDeclareAssignExpression;
import com.lanvebex.catrgn.otscript.ast.OTDefaultExpression;
import com.lanvebex.catrgn.otscript.ast.OTEachExpression;
import com.lanvebex.catrgn.otscript.ast.OTEachIndexExpression;
import com.lanvebex.catrgn.otscript.ast.OTExpression;
import com.lanvebex.catrgn.otscript.ast.OTFilterExpression;
import com.lanvebex.catrgn.otscript.ast.OTGetObjectExpression;
import com.lanvebex.catrgn.otscript.ast.OTISAExpression;
import com.lanvebex.catrgn.otscript.ast.OTIfExpression;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTClassLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTFalseLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTIntegerLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTPackageLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTRealLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTStringI18NLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTStringIndexedLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTTrueLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLiteral.OTVoidLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLoopWhenAbsentExpression;
import com.lanvebex.catrgn.otscript.ast.OTMethodCallExpression;
import com.lanvebex.catrgn.otscript.ast.OTOption;
import com.lanvebex.catrgn.otscript.ast.OTParameter;
import com.lanvebex.catrgn.otscript.ast.OTRecursiveLoopExpression;
import com.lanvebex.catrgn.otscript.ast.OTSelectUniqueExpression;
import com.lanvebex.catrgn.otscript.ast.OTSortByExpression;
import com.lanvebex.catrgn.otscript.ast.OTSyntaxElement;
import com.lanvebex.catrgn.otscript.ast.OTThisExpression;
import com.lanvebex.catrgn.otscript.ast.OTTryCatchExpression;
import com.lanvebex.catrgn.otscript.ast.OTUnaryExpression;
import com.lanvebex.catrgn.otscript.ast.OTVarOrCallExpression;
import com.lanvebex.catrgn.otscript.compile.CompileException.NotImplemented;
import com.lanvebex.catrgn.otscript.compile.CompilerContext.VarEntry;
import com.lanvebex.catrgn.otscript.compile.CompilerContext.VariableAlreadyDefined;
import com.lanvebex.catrgn.otscript.compile.CompilerContext.VariableNotFound;
import com.lanvebex.catrgn.otscript.eval.EvalAsk;
import com.lanvebex.catrgn.otscript.eval.EvalAsk.AskField;
import com.lanvebex.catrgn.otscript.eval.EvalAsk.AskKind;
import com.lanvebex.catrgn.otscript.eval.EvalAsk.AskOption;
import com.lanvebex.catrgn.otscript.eval.EvalBinary;
import com.lanvebex.catrgn.otscript.eval.EvalBinary.BinaryNumberOpException;
import com.lanvebex.catrgn.otscript.eval.EvalBinary.ForAllSingleVal;
import com.lanvebex.catrgn.otscript.eval.EvalBinary.ForEachSingleVal;
import com.lanvebex.catrgn.otscript.eval.EvalBinaryListOp;
import com.lanvebex.catrgn.otscript.eval.EvalBlock;
import com.lanvebex.catrgn.otscript.eval.EvalCallOts;
import com.lanvebex.catrgn.otscript.eval.EvalCatch;
import com.lanvebex.catrgn.otscript.eval.EvalCatch.CatchNode;
import com.lanvebex.catrgn.otscript.eval.EvalCatch.CatchPatternNode;
import com.lanvebex.catrgn.otscript.eval.EvalCollect;
import com.lanvebex.catrgn.otscript.eval.EvalContext;
import com.lanvebex.catrgn.otscript.eval.EvalDefault;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.eval.EvalFilter;
import com.lanvebex.catrgn.otscript.eval.EvalFilterCast;
import com.lanvebex.catrgn.otscript.eval.EvalForEachSingleVal;
import com.lanvebex.catrgn.otscript.eval.EvalGetObject;
import com.lanvebex.catrgn.otscript.eval.EvalIfCond;
import com.lanvebex.catrgn.otscript.eval.EvalIfCond.IfNode;
import com.lanvebex.catrgn.otscript.eval.EvalIfCond.IfNode.Kind;
import com.lanvebex.catrgn.otscript.eval.EvalListRecurse;
import com.lanvebex.catrgn.otscript.eval.EvalLoopWhenAbsent;
import com.lanvebex.catrgn.otscript.eval.EvalNewObject;
import com.lanvebex.catrgn.otscript.eval.EvalNode;
import com.lanvebex.catrgn.otscript.eval.EvalSelectUniqueNode;
import com.lanvebex.catrgn.otscript.eval.EvalSortBy;
import com.lanvebex.catrgn.otscript.eval.EvalStringI18n;
import com.lanvebex.catrgn.otscript.eval.EvalThis;
import com.lanvebex.catrgn.otscript.eval.EvalTmpAdd;
import com.lanvebex.catrgn.otscript.eval.EvalTmpAssign;
import com.lanvebex.catrgn.otscript.eval.EvalTmpDeclare;
import com.lanvebex.catrgn.otscript.eval.EvalTmpRead;
import com.lanvebex.catrgn.otscript.eval.EvalTmpRemove;
import com.lanvebex.catrgn.otscript.eval.EvalValueNode;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.ListAdd.ListAddFunc;
import com.lanvebex.catrgn.otscript.list.OtsCast;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsReturnType.ArgInfo;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.exceptions.CallCompilationException;
import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.MethodNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Instances exist only for the span of one topLevelCompile call, because the constructor is
 * private; the public static compile helpers take an existing instance instead.
 */
final public class ExpressionCompiler {

    /**
     * Shared zero-length arrays, returned instead of allocating a new empty array each time an
     * expression has no parameters, nodes or arguments.
     */
    static final Parameter[] EMPTY_PARAMS = {};
    static final EvalNode[] EMPTY_NODES = {};
    static final ArgInfo[] EMPTYARGINFO = {};

    /**
     * A named, typed call parameter whose type name has already been resolved to a class, so a bad
     * type is reported once, before any expression is compiled.
     */
    public static class Parameter {
        public final String name;
        public final OtsClass type;

        /**
         * The type is looked up through the default and current packages, in the same way as
         * findClassNamed below. A missing class or package becomes a CompileException located at
         * the parameter, using linePositions to place it in the source.
         */
        public Parameter(OtsRuntime otRt, OtsPackage defaultPkg,
                OtsPackage curPkg, OTParameter p, List<Integer> linePositions) throws CompileException {
            name = p.name;
            try {
                type = otRt.findClassNamed(defaultPkg, curPkg, p.type);
            } catch (ClassNotFound e) {
                throw new CompileException(p, linePositions, e);
            } catch (PackageNotFound e) {
                throw new CompileException(p, linePositions, e);
            }
        }
    }

    /**
     * Passed through to method lookup and to makeCallMethod in makeBasicCallMethod.
     */
    final boolean forceCompile;
    final OtsContext otContext;
    final OtsRuntime otRt;
    /**
     * Scope stack of variables shared by every compile overload of this instance; its maxDepth is
     * read once the whole tree has been compiled.
     */
    final CompilerContext compContext;
    final List<Integer> linePositions;
    final OtsPackage defaultPkg;
    final OtsPackage curPkg;

    /**
     * Core package and classes copied from the runtime once in the constructor, so type checks
     * below compare against them by reference (for example nodeLeft.type == clsString) without
     * going back through corePkg each time.
     */
    final OtsPackage pkgOt;
    final OtsClass clsAny;
    final OtsClass clsEvaluator;
    final OtsClass clsBool;
    final OtsClass clsInt;
    final OtsClass clsReal;
    final OtsClass clsObj;
    final OtsClass clsString;
    final OtsClass clsPkg;
    final OtsClass clsCls;

    /**
     * The evaluator class is passed to CompilerContext before any variable exists. Parameters are
     * then added in array order, so a repeated name fails on its second occurrence and the error
     * is reported at the whole expression, since a parameter has no separate syntax element here.
     */
    private ExpressionCompiler(OtsContext _otContext, OtsPackage _defaultPkg, OtsPackage _curPkg, OtsClass evCls,
            Parameter[] parameters, OTExpression formatEx, List<Integer> _linePositions,
            boolean _forceCompile) throws CompileException {
        this.compContext = new CompilerContext(evCls);
        this.linePositions = _linePositions;
        this.defaultPkg = _defaultPkg;
        this.curPkg = _curPkg;
        this.otContext = _otContext;
        this.otRt = _otContext.otRuntime;
        this.forceCompile = _forceCompile;

        pkgOt = otRt.corePkg.pkgOt;
        clsAny = otRt.corePkg.clsAny;
        clsEvaluator = otRt.corePkg.clsEvaluator;
        clsBool = otRt.corePkg.clsBool;
        clsInt = otRt.corePkg.clsInt;
        clsReal = otRt.corePkg.clsReal;
        clsObj = otRt.corePkg.clsObj;
        clsString = otRt.corePkg.clsString;
        clsPkg = otRt.corePkg.clsPkg;
        clsCls = otRt.corePkg.clsCls;
        // A null parameter array is allowed and simply declares no variables.
        if (parameters != null)
            for (Parameter param : parameters)
                try {
                    compContext.addVariable(param.name, param.type, false);
                } catch (VariableAlreadyDefined ex) {
                    throw compileException(formatEx, "Parameter defined several times: " + ex.name);
                }
    }

    /**
     * Returns the shared empty array for both a null and an empty list, so callers must not write
     * into the result. Otherwise each OTParameter is resolved in list order, and the first unknown
     * type stops the loop with its CompileException.
     */
    public static Parameter[] topLevelParameters(OtsRuntime otRt, OtsPackage defaultPkg, OtsPackage curPkg,
            List<OTParameter> params, List<Integer> linePositions) throws CompileException {
        if (params == null || params.size() == 0)
            return EMPTY_PARAMS;
        Parameter[] res = new Parameter[params.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new Parameter(otRt, defaultPkg, curPkg, params.get(i), linePositions);
        }
        return res;
    }

    /**
     * A null array maps to OtsMethod.EMPTY_ARGS, while a zero-length array gets a new zero-length
     * result; the types keep the order of the parameters.
     */
    public static OtsClass[] argsType(Parameter[] params) {
        if (params == null)
            return OtsMethod.EMPTY_ARGS;
        OtsClass[] res = new OtsClass[params.length];
        for (int i = 0; i < res.length; i++)
            res[i] = params[i].type;
        return res;
    }

    /**
     * maxDepth is read only after compileCheck returns, so it covers every variable declared
     * anywhere in the tree, including scopes that were already closed again.
     */
    public static EvalCallOts topLevelCompile(OtsContext otContext, OtsPackage defaultPkg, OtsPackage curPkg,
            OtsClass clsEvaluator, Parameter[] parameters, OTExpression formatEx, List<Integer> linePositions,
            boolean forceCompile) throws CompileException {
        ExpressionCompiler compiler = new ExpressionCompiler(otContext, defaultPkg, curPkg, clsEvaluator, parameters,
                formatEx, linePositions, forceCompile);
        EvalNode expr = compiler.compileCheck(formatEx, true);
        return new EvalCallOts(compiler.compContext.maxDepth, expr);
    }

    /**
     * These factories all bind the syntax element to this compiler's linePositions, so every error
     * below points at a source location without the caller passing positions around.
     */
    public CompileException compileException(OTSyntaxElement formatEx, Throwable th) {
        return new CompileException(formatEx, linePositions, th);
    }

    public CompileException compileException(OTSyntaxElement formatEx, String text) {
        return new CompileException(formatEx, linePositions, text);
    }

    public CompileException unimplemented(OTSyntaxElement formatEx) {
        return new CompileException.NotImplemented(formatEx, linePositions);
    }

    public CompileException unimplemented(OTSyntaxElement formatEx, String text) {
        return new CompileException.NotImplemented(formatEx, linePositions, text);
    }

    public CompileException incompatibleTypes(OTSyntaxElement formatEx, OtsClass clsA, OtsClass clsB) {
        return new CompileException.IncompatibleTypes(formatEx, linePositions, clsA, clsB);
    }

    public CompileException unaryUnsupportedType(OTSyntaxElement formatEx, String op, OtsClass cls) {
        return new CompileException.UnaryUnsupportedType(formatEx, linePositions, op, cls);
    }

    public CompileException binaryUnsupportedType(OTSyntaxElement formatEx, String op, OtsClass clsA, OtsClass clsB) {
        return new CompileException.BinaryUnsupportedType(formatEx, linePositions, op, clsA, clsB);
    }

    /**
     * Every child compile in this class goes through here. A RuntimeException thrown while
     * compiling, such as NumberFormatException from Integer.parseInt on an integer literal too
     * large for an int, is turned into a CompileException at ex. When the runtime enables eval
     * assertions, the node is wrapped so that at evaluation each returned value is checked against
     * the statically computed type; the wrapper keeps that type and lists the real node as its
     * only child.
     */
    public final EvalNode compileCheck(OTExpression ex, boolean keepResult) throws CompileException {
        try {
            EvalNode res = ex.compile(this, keepResult);
            if (!otRt.withEvalAssertion)
                return res;
            return new EvalNode(res.type) {
                @Override
                public void getChildNodes(List<EvalNode> nodes) {
                    nodes.add(res);
                }

                @Override
                public List<Object> eval(EvalContext context) throws EvalException {
                    List<Object> vals = res.eval(context);
                    for (Object val : vals)
                        if (!res.type.instanceOf(val))
                            throw new EvalException("ASSERTION: Unexpected type in list");
                    return vals;
                }
            };
        } catch (RuntimeException e) {
            throw new CompileException(ex, linePositions, e);
        }
    }

    /**
     * Resolves a possibly qualified class name with the same default and current package as every
     * other lookup in this compiler.
     */
    public OtsClass findClassNamed(String[] nameParts) throws ClassNotFound, PackageNotFound {
        return otRt.findClassNamed(defaultPkg, curPkg, nameParts);
    }

    /**
     * Fails when the two classes have no common class at all. When enableAny is false it also
     * rejects the case where the only common class is clsAny: the set operators pass false, so
     * mixing unrelated element types there is an error, while IF branches, DEFAULT and CATCH pass
     * true and may widen to Any.
     */
    public OtsClass commonClassOrRaise(OTSyntaxElement formatEx, OtsClass clsA, OtsClass clsB, boolean enableAny) throws CompileException {
        OtsClass res = clsA.commonClass(clsB);
        if (res == null)
            throw incompatibleTypes(formatEx, clsA, clsB);
        if (res == clsAny && !enableAny)
            throw incompatibleTypes(formatEx, clsA, clsB);
        return res;
    }

    /**
     * Each argument is compiled normally. Beside the node, an indexed string literal also carries
     * its language-resolved string under kind 1, and a class literal carries its resolved class
     * under kind 2; anything else is kind 0 with no extra value. A null list gives the shared
     * empty array, and a missing class for a class literal is reported at that argument.
     */
    public ArgInfo[] compileArgsInfo(List<OTExpression> parameters) throws CompileException {
        if (parameters == null)
            return EMPTYARGINFO;
        ArgInfo[] res = new ArgInfo[parameters.size()];
        for (int i = 0; i < res.length; i++) {
            OTExpression parameter = parameters.get(i);
            EvalNode node = compileCheck(parameter, true);
            try {
                if (parameter instanceof OTStringIndexedLiteral) {
                    res[i] = new ArgInfo(1, otRt.stringLang(((OTStringIndexedLiteral) parameter).values),
                            node);
                } else if (parameter instanceof OTClassLiteral) {
                    res[i] = new ArgInfo(2, findClassNamed(((OTClassLiteral) parameter).name), node);
                } else
                    res[i] = new ArgInfo(0, null, node);
            } catch (ClassNotFound | PackageNotFound e) {
                throw compileException(parameter, e);
            }
        }
        return res;
    }

    /**
     * A length of zero returns the shared EMPTY_NODES, so callers must only fill indexes below
     * len.
     */
    public EvalNode[] newOrEmptyNodes(int len) {
        return len == 0 ? EMPTY_NODES : new EvalNode[len];
    }

    /**
     * Pulls the compiled nodes out of the ArgInfo array in the same order, ready for the nodes
     * parameter of makeCallMethod.
     */
    public EvalNode[] evalNodesOf(ArgInfo[] args) {
        EvalNode[] nodes = newOrEmptyNodes(args.length);
        for (int i = 0; i < args.length; i++)
            nodes[i] = args[i].node;
        return nodes;
    }

    /**
     * The method is looked up by name on the receiver's static type, not on runtime values.
     * MethodNotFound is passed through on purpose so callers can try another receiver;
     * call-building errors become CompileException, and an unloaded class becomes the
     * ProgressiveLoadingException variant.
     */
    public EvalNode makeBasicCallMethod(OTSyntaxElement formatEx, EvalNode obj, String name, boolean keepResult,
            EvalNode[] nodes, ArgInfo[] args) throws MethodNotFound, CompileException {
        try {
            return obj.type.findMethodNamed(name, forceCompile).makeCallMethod(otRt, obj, keepResult, nodes, args,
                    forceCompile);
        } catch (CallCompilationException ex) {
            throw compileException(formatEx, ex);
        } catch (UnloadedException e) {
            throw new CompileException.ProgressiveLoadingException(formatEx, linePositions, e);
        }
    }

    /**
     * Tries the method first on the innermost EACH binding and, if that type has no such method,
     * on the evaluator object from the core package. When both lookups miss, the first
     * MethodNotFound is rethrown, so the message names the EACH type. This path expects an EACH
     * variable at depth 0; without one it fails with a generic error instead of falling through.
     */
    public EvalNode makeEachOrEvaluatorCall(OTSyntaxElement formatEx, String name, boolean keepResult, EvalNode[] nodes,
            ArgInfo[] args) throws CompileException, MethodNotFound {
        try {
            VarEntry ent = compContext.getVariable("EACH", 0);
            return makeBasicCallMethod(formatEx, new EvalTmpRead(ent), name, keepResult, nodes, args);
        } catch (VariableNotFound e) {
            throw compileException(formatEx, "Unexpected error");
        } catch (MethodNotFound e) {
            try {
                return makeBasicCallMethod(formatEx, otRt.corePkg.evalEvaluator, name, keepResult, nodes, args);
            } catch (MethodNotFound e2) {
                // In case both fail set the 1st exception as main one
                throw e;
            }
        }
    }

    /**
     * True and false literals reuse the single shared nodes from the core package rather than
     * building a new value node.
     */
    public EvalNode compile(OTTrueLiteral expr) {
        return otRt.corePkg.evalTrue;
    }

    public EvalNode compile(OTFalseLiteral expr) {
        return otRt.corePkg.evalFalse;
    }

    /**
     * Parsing happens at compile time. The string is taken whole, so a sign prefixed by the unary
     * minus case below is parsed together with the digits; a value outside the int range throws
     * NumberFormatException, which compileCheck turns into a CompileException.
     */
    final EvalNode makeIntValue(String value) {
        return EvalValueNode.makeSingleValueNode(otContext, clsInt, Integer.parseInt(value));
    }

    public EvalNode compile(OTIntegerLiteral expr) {
        return makeIntValue(expr.value);
    }

    /**
     * Same scheme as makeIntValue, using Double.parseDouble, so the literal text must be a form
     * that method accepts.
     */
    final EvalNode makeRealValue(String value) {
        return EvalValueNode.makeSingleValueNode(otContext, clsReal, Double.parseDouble(value));
    }

    public EvalNode compile(OTRealLiteral expr) {
        return makeRealValue(expr.value);
    }

    /**
     * The language-specific string is picked once here through the runtime, so the node holds a
     * fixed string rather than choosing a language at evaluation.
     */
    public EvalNode compile(OTStringIndexedLiteral expr) {
        return EvalValueNode.makeSingleValueNode(otContext, clsString, otRt.stringLang(expr.values));
    }

    /**
     * Unlike indexed strings, the i18n key is kept and handed to EvalStringI18n together with the
     * runtime's i18n object, so the text is looked up by that node rather than here.
     */
    public EvalNode compile(OTStringI18NLiteral expr) {
        return new EvalStringI18n(clsString, otRt.i18n, expr.key);
    }

    /**
     * A void literal compiles to an empty value list typed with the named class, which keeps the
     * static type available for later checks.
     */
    public EvalNode compile(OTVoidLiteral expr) throws CompileException {
        try {
            return EvalValueNode.makeEmptyValueNode(otContext, findClassNamed(expr.type));
        } catch (ClassNotFound | PackageNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * Compiled exactly like the void literal: an empty value node of the named class, with only
     * the error location differing.
     */
    public EvalNode compile(OTAllExpression expr) throws CompileException {
        try {
            return EvalValueNode.makeEmptyValueNode(otContext, findClassNamed(expr.type));
        } catch (ClassNotFound | PackageNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * Package names are looked up from the default package only; the current package is not
     * consulted here, unlike for classes.
     */
    public EvalNode compile(OTPackageLiteral expr) throws CompileException {
        try {
            return EvalValueNode.makeSingleValueNode(otContext, clsPkg, otRt.findPackageNamed(defaultPkg, expr.name));
        } catch (PackageNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * The class itself becomes a single value of the class-of-classes type, so it can be passed as
     * an argument or have methods called on it.
     */
    public EvalNode compile(OTClassLiteral expr) throws CompileException {
        try {
            OtsClass cls = findClassNamed(expr.name);
            return EvalValueNode.makeSingleValueNode(otContext, clsCls, cls);
        } catch (ClassNotFound | PackageNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * nbUp is handed to getVariable as the second argument to pick an outer binding of EACH; the
     * filter cast shortcut below treats 0 as the innermost one. Outside any loop the lookup fails
     * and is reported at this expression.
     */
    public EvalNode compile(OTEachExpression expr) throws CompileException {
        try {
            VarEntry ent = compContext.getVariable("EACH", expr.nbUp);
            return new EvalTmpRead(ent);
        } catch (VariableNotFound e) {
            throw compileException(expr, e);
        }
    }
    
    /**
     * Same lookup as EACH but for the index variable, which filter, collect, loop-when-absent and
     * select-unique declare as an int; sort-by and the recursive loop declare only EACH.
     */
    public EvalNode compile(OTEachIndexExpression expr) throws CompileException {
        try {
            VarEntry ent = compContext.getVariable("EACHINDEX", expr.nbUp);
            return new EvalTmpRead(ent);
        } catch (VariableNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * Only the type of the context's this entry is used; the node itself carries no variable
     * index.
     */
    public EvalNode compile(OTThisExpression expr) {
        final VarEntry threx = compContext.getThis();
        return new EvalThis(threx.type);
    }

    /**
     * The variable is added to the innermost open scope with the named class. A duplicate name, an
     * unknown class or an unknown package all surface as a CompileException at this declaration.
     */
    public EvalNode compile(OTDeclarationExpression expr) throws CompileException {
        try {
            OtsClass cls = findClassNamed(expr.type);
            VarEntry ent = compContext.addVariable(expr.name, cls, false);
            return new EvalTmpDeclare(ent);
        } catch (VariableAlreadyDefined | ClassNotFound | PackageNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * The right-hand side is compiled before the variable is added, so it cannot see the new name,
     * and the variable's type is whatever static type that expression has.
     */
    public EvalNode compile(OTDeclareAssignExpression expr) throws CompileException {
        try {
            EvalNode expEval = compileCheck(expr.expression, true);
            VarEntry ent = compContext.addVariable(expr.name, expEval.type, false);
            return new EvalTmpAssign(ent, expEval);
        } catch (VariableAlreadyDefined ex) {
            throw compileException(expr, ex);
        }
    }

    /**
     * Arguments are compiled before any lookup, so an error inside them is reported even when the
     * name turns out to be a plain variable. With applyToSet the method name gets a "$" prefix. A
     * name that is not all upper case, or has no arguments, is called on EACH or the evaluator
     * and, failing that, read as a class name. For example Foo(x) and FOO go down that path.
     */
    public EvalNode compile(OTVarOrCallExpression expr, boolean keepResult) throws CompileException {
        ArgInfo[] parameters = compileArgsInfo(expr.parameters);
        try {
            VarEntry ent = compContext.getVariable(expr.name, 0);
            return new EvalTmpRead(ent);
        } catch (VariableNotFound e) {
            String name;
            if (expr.applyToSet)
                name = "$" + expr.name;
            else
                name = expr.name;
            if (!expr.name.toUpperCase().equals(expr.name) || expr.parameters.isEmpty())
                try {
                    return makeEachOrEvaluatorCall(expr, name, keepResult, evalNodesOf(parameters), parameters);
                } catch (MethodNotFound e2) {
                    try {
                        return EvalValueNode.makeSingleValueNode(otContext, clsCls,
                                findClassNamed(new String[] { expr.name }));
                    } catch (ClassNotFound | PackageNotFound e3) {
                        throw compileException(expr, e2);
                    }
                }
            // Reached only for an all-upper-case name with arguments: the first argument becomes
            // the receiver and the rest the call arguments, so FOO(x, 1, 2) is tried as x.FOO(1,
            // 2). If that misses, all arguments are passed to EACH or the evaluator, then the name
            // is tried as a class; the final error reports the miss on x.
            try {
                EvalNode objEx = parameters[0].node;
                ArgInfo[] args = parameters.length < 2 ? EMPTYARGINFO
                        : Arrays.copyOfRange(parameters, 1, parameters.length);
                return makeBasicCallMethod(expr, objEx, name, keepResult, evalNodesOf(args), args);
            } catch (MethodNotFound e2) {
                try {
                    return makeEachOrEvaluatorCall(expr, name, keepResult, evalNodesOf(parameters), parameters);
                } catch (MethodNotFound e3) {
                    try {
                        return EvalValueNode.makeSingleValueNode(otContext, clsCls,
                                findClassNamed(new String[] { expr.name }));
                    } catch (ClassNotFound | PackageNotFound e4) {
                        throw compileException(expr, e2);
                    }
                }
            }
        }
    }

    /**
     * The receiver is compiled before the arguments, and the method is chosen from the receiver's
     * static type; a missing method becomes a CompileException at the whole call.
     */
    public EvalNode compile(OTMethodCallExpression expr, boolean keepResult) throws CompileException {
        try {
            EvalNode rcExpr = compileCheck(expr.receiver, true);
            ArgInfo[] parameters = compileArgsInfo(expr.parameters);
            return makeBasicCallMethod(expr, rcExpr, expr.name, keepResult, evalNodesOf(parameters), parameters);
        } catch (MethodNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * The name expression is compiled directly rather than through compileCheck, and its static
     * type must be exactly the String class, not a subclass.
     */
    public EvalNode compile(OTGetObjectExpression expr) throws CompileException {
        try {
            EvalNode name = expr.expression.compile(this, true);
            if (name.type != clsString)
                throw compileException(expr.expression, "String expected as 2nd argument for GETOBJECT");
            OtsClass cls = findClassNamed(expr.type);
            return new EvalGetObject(cls, name);
        } catch (ClassNotFound | PackageNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * The optional constructor argument is compiled directly when present; when absent,
     * EvalNewObject receives null.
     */
    public EvalNode compile(OTConstructorExpression expr) throws CompileException {
        try {
            OtsClass cls = findClassNamed(expr.type);
            EvalNode param = expr.paremeter == null ? null : expr.paremeter.compile(this, true);
            return new EvalNewObject(cls, param);
        } catch (ClassNotFound | PackageNotFound e) {
            throw compileException(expr, e);
        }
    }

    /**
     * Each case returns as soon as it finds a supported operand type; any fall-through reaches the
     * throw at the end, which compiles the operand once more only to name its type in the error.
     * NOT accepts only Boolean and negation only Int or Real.
     */
    public static EvalNode compile(ExpressionCompiler compiler, OTUnaryExpression expr) throws CompileException {
        OtsClass clsBool = compiler.clsBool;
        OtsClass clsInt = compiler.clsInt;
        OtsClass clsReal = compiler.clsReal;
        OtsContext _otContext = compiler.otContext;
        List<Integer> _linePositions = compiler.linePositions;

        switch (expr.operator) {
        case not:
            EvalNode value = compiler.compileCheck(expr.expression, true);
            if (value.type == clsBool)
                return new EvalForEachSingleVal(clsBool, value) {
                    @Override
                    public Object result(Object a) {
                        return !(Boolean) a;
                    }
                };
            break;
        // Numeric literals are negated in their text before parsing, so -5 becomes the constant -5
        // directly. This also lets the smallest int be written: "-2147483648" parses, while
        // 2147483648 alone would not fit.
        case sub:
            if (expr.expression instanceof OTIntegerLiteral)
                return compiler.makeIntValue("-" + ((OTIntegerLiteral) expr.expression).value);
            if (expr.expression instanceof OTRealLiteral)
                return compiler.makeRealValue("-" + ((OTRealLiteral) expr.expression).value);
            EvalNode val = compiler.compileCheck(expr.expression, true);
            if (val.type == clsInt)
                return new EvalForEachSingleVal(val.type, val) {
                    @Override
                    public Object result(Object a) {
                        return -(Integer) a;
                    }
                }.valueNodeIfPossible(expr, _linePositions, _otContext);
            if (val.type == clsReal)
                return new EvalForEachSingleVal(val.type, val) {
                    @Override
                    public Object result(Object a) {
                        return -(Double) a;
                    }
                }.valueNodeIfPossible(expr, _linePositions, _otContext);
            break;
        default:
            break;
        }
        throw compiler.unaryUnsupportedType(expr, expr.operator.toString(),
                compiler.compileCheck(expr.expression, true).type);
    }

    /**
     * Instance entry point; the static form takes the compiler explicitly and reads its fields
     * into locals.
     */
    public EvalNode compile(OTUnaryExpression expr) throws CompileException {
        return compile(this, expr);
    }

    /**
     * Both operands are compiled before the operator is inspected, so an error in either side is
     * reported even when the operator turns out to be unsupported. Set operators (applyToSet) work
     * on whole value lists; all others go through the per-value node classes from EvalBinary, with
     * the result class chosen from the operand types.
     */
    static EvalNode compile(ExpressionCompiler compiler, OTBinaryExpression expr) throws CompileException {
        OtsClass clsObj = compiler.clsObj;
        OtsClass clsBool = compiler.clsBool;
        OtsClass clsString = compiler.clsString;
        OtsRuntime otRt = compiler.otRt;
        OtsContext otContext = compiler.otContext;
        List<Integer> linePositions = compiler.linePositions;

        final EvalNode nodeLeft = compiler.compileCheck(expr.left, true);
        final EvalNode nodeRight = compiler.compileCheck(expr.right, true);

        if (expr.applyToSet)
            switch (expr.operator) {
            // True when both lists hold the same elements, ignoring order and repetition: [1, 1,
            // 2] against [2, 1] gives true, because each list contains every element of the other.
            case equals:
                // in fact it is a test if both are subsets
                return new EvalNode(clsBool) {
                    @Override
                    public void getChildNodes(List<EvalNode> nodes) {
                        nodes.add(nodeLeft);
                        nodes.add(nodeRight);
                    }

                    @Override
                    public List<Object> eval(EvalContext context) throws EvalException {
                        List<Object> vals1 = nodeLeft.eval(context);
                        List<Object> vals2 = nodeRight.eval(context);
                        return vals1.containsAll(vals2) && vals2.containsAll(vals1) ? OtsVal.VAL_TRUE : OtsVal.VAL_FALSE;
                    }
                };
            // True when every left value occurs in the right list, that is, when the left side is
            // a subset of the right; equal sets also give true.
            case lessThan:
                return new EvalNode(clsBool) {
                    @Override
                    public void getChildNodes(List<EvalNode> nodes) {
                        nodes.add(nodeLeft);
                        nodes.add(nodeRight);
                    }

                    @Override
                    public List<Object> eval(EvalContext context) throws EvalException {
                        List<Object> vals1 = nodeLeft.eval(context);
                        List<Object> vals2 = nodeRight.eval(context);
                        return vals2.containsAll(vals1) ? OtsVal.VAL_TRUE : OtsVal.VAL_FALSE;
                    }
                };
            // The element class must be shared by both sides without widening to Any. num counts
            // how deep a chain of these list operators runs on the left: in (a $+ b) $+ c the
            // inner node gets 0 and the outer 1.
            case add: {
                OtsClass cls = compiler.commonClassOrRaise(expr, nodeLeft.type, nodeRight.type, false);
                final ListAddFunc addList = cls.getListAddFunc();
                int num = nodeLeft instanceof EvalBinaryListOp ? ((EvalBinaryListOp) nodeLeft).num + 1 : 0;
                return new EvalBinaryListOp(cls, num, nodeLeft, nodeRight) {

                    @Override
                    public boolean result(EvalContext context, List<Object> valsA, List<Object> valsB) {
                        return addList.addAll(valsA, valsB);
                    }
                }.valueNodeIfPossible(expr, linePositions, otContext);
            }
            // Removes from the left values every value that occurs in the right list, using
            // List.removeAll, so all copies of a matching value go.
            case sub: {
                OtsClass cls = compiler.commonClassOrRaise(expr, nodeLeft.type, nodeRight.type, false);
                int num = nodeLeft instanceof EvalBinaryListOp ? ((EvalBinaryListOp) nodeLeft).num + 1 : 0;
                return new EvalBinaryListOp(cls, num, nodeLeft, nodeRight) {

                    @Override
                    public boolean result(EvalContext context, List<Object> valsA, List<Object> valsB) {
                        return valsA.removeAll(valsB);
                    }
                };
            }
            // Keeps only the left values that also occur in the right list, using List.retainAll;
            // left order and left duplicates are kept.
            case mul: {
                OtsClass cls = compiler.commonClassOrRaise(expr, nodeLeft.type, nodeRight.type, false);
                int num = nodeLeft instanceof EvalBinaryListOp ? ((EvalBinaryListOp) nodeLeft).num + 1 : 0;
                return new EvalBinaryListOp(cls, num, nodeLeft, nodeRight) {

                    @Override
                    public boolean result(EvalContext context, List<Object> valsA, List<Object> valsB) {
                        return valsA.retainAll(valsB);
                    }
                };
            }
            default:
                throw compiler.unimplemented(expr, "Unknown operator: $" + expr.operator);
            }

        // BinaryNumberOpException from the number node makers is caught around the whole switch
        // and reported as an unsupported pair of types, just like a combination that no case
        // accepts.
        try {
            switch (expr.operator) {
            // Strings and Booleans compare by equals and numbers by the numeric EQ operator, while
            // any other pair of Obj-derived values compares by identity, so two distinct objects
            // with equal contents count as different.
            case equals:
                if (nodeLeft.type == clsString && nodeRight.type == nodeLeft.type)
                    return new ForAllSingleVal(clsBool, nodeLeft, nodeRight, false) {
                        @Override
                        public boolean test(Object a, Object b) {
                            return a.equals(b);
                        }
                    };
                if (nodeLeft.type == clsBool && nodeRight.type == nodeLeft.type)
                    return new ForAllSingleVal(clsBool, nodeLeft, nodeRight, false) {
                        @Override
                        public boolean test(Object a, Object b) {
                            return a.equals(b);
                        }
                    };
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForAllNumberVal(otRt, clsBool, nodeLeft, nodeRight, EvalBinary.EQ, false);
                if (nodeLeft.type.isKindOf(clsObj) && nodeRight.type.isKindOf(clsObj))
                    return new ForAllSingleVal(clsBool, nodeLeft, nodeRight, false) {
                        @Override
                        public boolean test(Object a, Object b) {
                            return a == b;
                        }
                    };
                break;
            // Strings compare with String.compareTo, which orders by UTF-16 code units: "Z" < "a"
            // is true because upper-case letters come first, and "apple" < "banana" is true.
            case lessThan:
                if (nodeLeft.type == clsString && nodeRight.type == nodeLeft.type)
                    return new ForEachSingleVal(clsBool, nodeLeft, nodeRight) {
                        @Override
                        public Object result(Object a, Object b) {
                            return ((String) a).compareTo((String) b) < 0;
                        }
                    };
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForEachNumberVal(otRt, clsBool, nodeLeft, nodeRight, EvalBinary.LT);
                break;
            // Plus means concatenation only when both sides are exactly String; for numbers,
            // binaryNumberType picks the result class from the two operand classes.
            case add:
                if (nodeLeft.type == clsString && nodeRight.type == nodeLeft.type)
                    return new ForEachSingleVal(clsString, nodeLeft, nodeRight) {
                        @Override
                        public Object result(Object a, Object b) {
                            return (String) a + (String) b;
                        }
                    };
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForEachNumberVal(otRt, otRt.corePkg.binaryNumberType(nodeLeft.type, nodeRight.type),
                            nodeLeft, nodeRight, EvalBinary.ADD);
                break;
            case sub:
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForEachNumberVal(otRt, otRt.corePkg.binaryNumberType(nodeLeft.type, nodeRight.type),
                            nodeLeft, nodeRight, EvalBinary.SUB);
                break;
            case mul:
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForEachNumberVal(otRt, otRt.corePkg.binaryNumberType(nodeLeft.type, nodeRight.type),
                            nodeLeft, nodeRight, EvalBinary.MUL);
                break;
            case greaterThan:
                if (nodeLeft.type == clsString && nodeRight.type == nodeLeft.type)
                    return new ForEachSingleVal(clsBool, nodeLeft, nodeRight) {
                        @Override
                        public Object result(Object a, Object b) {
                            return ((String) a).compareTo((String) b) > 0;
                        }
                    };
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForEachNumberVal(otRt, clsBool, nodeLeft, nodeRight, EvalBinary.GT);
                break;
            case greaterEqualsThan:
                if (nodeLeft.type == clsString && nodeRight.type == nodeLeft.type)
                    return new ForEachSingleVal(clsBool, nodeLeft, nodeRight) {
                        @Override
                        public Object result(Object a, Object b) {
                            return ((String) a).compareTo((String) b) >= 0;
                        }
                    };
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForEachNumberVal(otRt, clsBool, nodeLeft, nodeRight, EvalBinary.GET);
                break;
            case lessEqualsThan:
                if (nodeLeft.type == clsString && nodeRight.type == nodeLeft.type)
                    return new ForEachSingleVal(clsBool, nodeLeft, nodeRight) {
                        @Override
                        public Object result(Object a, Object b) {
                            return ((String) a).compareTo((String) b) <= 0;
                        }
                    };
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForEachNumberVal(otRt, clsBool, nodeLeft, nodeRight, EvalBinary.LET);
                break;
            // Mirrors the equals case with the negated test and true as the last ForAllSingleVal
            // argument, where equals passes false; objects are again compared by identity.
            case notEquals:
                if (nodeLeft.type == clsString && nodeRight.type == nodeLeft.type)
                    return new ForAllSingleVal(clsBool, nodeLeft, nodeRight, true) {
                        @Override
                        public boolean test(Object a, Object b) {
                            return !a.equals(b);
                        }
                    };
                if (nodeLeft.type == clsBool && nodeRight.type == nodeLeft.type)
                    return new ForAllSingleVal(clsBool, nodeLeft, nodeRight, true) {
                        @Override
                        public boolean test(Object a, Object b) {
                            return !a.equals(b);
                        }
                    };
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type))
                    return makeForAllNumberVal(otRt, clsBool, nodeLeft, nodeRight, EvalBinary.NEQ, true);
                if (nodeLeft.type.isKindOf(clsObj) && nodeRight.type.isKindOf(clsObj))
                    return new ForAllSingleVal(clsBool, nodeLeft, nodeRight, true) {
                        @Override
                        public boolean test(Object a, Object b) {
                            return a != b;
                        }
                    };
                break;
            // The right side is evaluated only when the left list has no false value; as soon as
            // any false is present, the left list itself is the result.
            case and:
                if (nodeLeft.type == clsBool && nodeRight.type == clsBool)
                    return new EvalNode(clsBool) {
                        @Override
                        public void getChildNodes(List<EvalNode> nodes) {
                            nodes.add(nodeLeft);
                            nodes.add(nodeRight);
                        }

                        @Override
                        public List<Object> eval(EvalContext context) throws EvalException {
                            List<Object> vals1 = nodeLeft.eval(context);
                            return OtsCast.boolList(vals1).contains(false) ? vals1 : nodeRight.eval(context);
                        }
                    };
                break;
            // Evaluates the right side only when the left list holds some false value; otherwise
            // the left list is returned as is.
            case or:
                if (nodeLeft.type == clsBool && nodeRight.type == clsBool)
                    return new EvalNode(clsBool) {
                        @Override
                        public void getChildNodes(List<EvalNode> nodes) {
                            nodes.add(nodeLeft);
                            nodes.add(nodeRight);
                        }

                        @Override
                        public List<Object> eval(EvalContext context) throws EvalException {
                            List<Object> vals1 = nodeLeft.eval(context);
                            return OtsCast.boolList(vals1).contains(false) ? nodeRight.eval(context) : vals1;
                        }
                    };
                break;
            // Division follows the same number-typing rule as add, sub and mul through
            // binaryNumberType.
            case div:
                if (otRt.corePkg.isNumber(nodeLeft.type) && otRt.corePkg.isNumber(nodeRight.type)) {
                    EvalNode divNode = makeForEachNumberVal(otRt,
                            otRt.corePkg.binaryNumberType(nodeLeft.type, nodeRight.type), nodeLeft, nodeRight, EvalBinary.DIV);
                    return divNode;
                }
                            break;
            default:
                break;
            }
        } catch (BinaryNumberOpException e) {
            throw compiler.binaryUnsupportedType(expr, expr.operator.toString(), nodeLeft.type, nodeRight.type);
        }
        throw compiler.binaryUnsupportedType(expr, expr.operator.toString(), nodeLeft.type, nodeRight.type);
    }

    public EvalNode compile(OTBinaryExpression expr) throws CompileException {
        return compile(this, expr);
    }

    /**
     * The class is resolved once at compile time, and each value of the operand then gives one
     * Boolean from that class's instanceOf.
     */
    public static EvalNode compile(ExpressionCompiler compiler, OTISAExpression expr) throws CompileException {
        try {
            final OtsClass cls = compiler.findClassNamed(expr.type);
            final EvalNode vNode = compiler.compileCheck(expr.expression, true);
            return new EvalForEachSingleVal(compiler.clsBool, vNode) {
                @Override
                public Object result(Object a) {
                    return cls.instanceOf(a);
                }
            };
        } catch (ClassNotFound | PackageNotFound e) {
            throw compiler.compileException(expr, e);
        }
    }

    public EvalNode compile(OTISAExpression expr) throws CompileException {
        return compile(this, expr);
    }

    /**
     * The condition is compiled once, and every branch literal must compile to a value node of
     * exactly the condition's type. An empty literal matches as null, a single value is used as
     * is, and more values are an error. The result class widens over all branch results and the
     * else branch, with Any allowed.
     */
    public EvalNode compile(OTConditionalExpression expr, boolean keepResult) throws CompileException {
        EvalNode conditionEval = compileCheck(expr.condition, true);
        OtsClass clsRes = null;

        IfNode[] ifs = new IfNode[expr.ifExpressions.size()];

        for (int i = 0; i < ifs.length; i++) {
            OTIfExpression ifEx = expr.ifExpressions.get(i);
            Kind kind = getKind(ifEx);

            EvalValueNode litNode = (EvalValueNode) ifEx.literal.compile(this, true);

            if (conditionEval.type != litNode.type)
                throw binaryUnsupportedType(ifEx, "IF condition", conditionEval.type, litNode.type);

            EvalNode exprEval = compileCheck(ifEx.expression, keepResult);
            clsRes = clsRes == null ? exprEval.type : commonClassOrRaise(ifEx, clsRes, exprEval.type, true);

            List<Object> litValues = litNode.values;
            Object litVal;

            if (litValues.size() == 0)
                litVal = null;
            else if (litValues.size() == 1)
                litVal = litValues.get(0);
            else
                throw compileException(ifEx, "Unexpected literal value");

            // Regex branches need a String literal, compiled into a Pattern here so that a syntax
            // error is reported at the literal during compilation rather than at evaluation.
            if (ifEx.ifType == OTIfExpression.IFRE) {
                if (!(litVal instanceof String))
                    throw compileException(ifEx, "String literal expected");
                try {
                    litVal = Pattern.compile((String) litVal);
                } catch (PatternSyntaxException e) {
                    throw compileException(ifEx.literal, e);
                }
            }
            ifs[i] = new IfNode(kind, exprEval, litVal);
        }

        EvalNode elseEval = expr.elseExpression == null ? null : compileCheck(expr.elseExpression, keepResult);
        if (elseEval != null)
            clsRes = commonClassOrRaise(expr.elseExpression, clsRes, elseEval.type, true);

        return new EvalIfCond(clsRes, conditionEval, ifs, elseEval);
    }

    /**
     * Maps the three known IF kinds of the syntax node onto the eval kinds one to one; any other
     * value is a compile error.
     */
    private Kind getKind(OTIfExpression ifEx) throws CompileException {
        if (ifEx.ifType == OTIfExpression.IF)
            return Kind.IF;
        else if (ifEx.ifType == OTIfExpression.IFRE)
            return Kind.IFRE;
        else if (ifEx.ifType == OTIfExpression.IFNOT)
            return Kind.IFNOT;
        else
            throw compileException(ifEx, "Unknown IF type");
    }

    /**
     * Both sides are compiled, and the node is typed with their common class, widening to Any when
     * needed.
     */
    public EvalNode compile(OTDefaultExpression expr) throws CompileException {
        EvalNode defaultNode = compileCheck(expr.left, true);
        EvalNode expNode = compileCheck(expr.right, true);
        return new EvalDefault(commonClassOrRaise(expr, defaultNode.type, expNode.type, true), defaultNode, expNode);
    }

    /**
     * The result class starts from the try body and widens with each catch body in order; a type
     * clash is reported at the whole try expression. A catch without a pattern becomes a plain
     * CatchNode, one with a pattern a CatchPatternNode.
     */
    public EvalNode compile(OTTryCatchExpression expr, boolean keepResult) throws CompileException {
        EvalNode tryNode = compileCheck(expr.expression, keepResult);
        OtsClass clsRes = tryNode.type;

        CatchNode[] cns = new CatchNode[expr.catches.size()];

        for (int i = 0; i < cns.length; i++) {
            OTCatchExpression catchEx = expr.catches.get(i);
            EvalNode catchNode = compileCheck(catchEx.expression, keepResult);
            clsRes = commonClassOrRaise(expr, clsRes, catchNode.type, true);
            cns[i] = catchEx.pattern == null ? new CatchNode(catchNode)
                    : new CatchPatternNode(catchEx.pattern, catchNode);
        }

        return new EvalCatch(clsRes, tryNode, cns);
    }

    /**
     * Compiles a block inside its own variable scope. Only the last expression keeps its result,
     * and earlier ones are compiled for side effects. Runs of consecutive ASK expressions are
     * merged into one EvalAsk node, placed just before the next non-ASK expression or at the end
     * of the block.
     */
    public EvalNode compile(OTBlockExpression expr, boolean keepResult) throws CompileException {
        // The mark makes declarations inside this block disappear from lookups once removeMark
        // runs below.
        compContext.addMark();
        EvalNode[] res = new EvalNode[expr.expressions.size()];
        List<OTAskExpression> asks = new ArrayList<>();
        int num = 0;
        for (int i = 0; i < res.length; i++) {
            OTExpression expr2 = expr.expressions.get(i);
            if (expr2 instanceof OTAskExpression)
                asks.add((OTAskExpression) expr2);
            else {
                if (!asks.isEmpty()) {
                    // An ASK run is flushed when a non-ASK expression follows it. ASKs at the
                    // end of a block are flushed after the loop.
                    res[num++] = compile(asks);
                    asks = new ArrayList<>();
                }
                // Only the expression at the last index keeps its result. If that last expression
                // is an ASK, no expression in the block is compiled with keepResult true.
                res[num++] = compileCheck(expr2, keepResult && (i == res.length - 1));
            }
        }
        if (!asks.isEmpty())
            res[num++] = compile(asks);
        // num counts the nodes produced, which is smaller than the expression count when ASKs were
        // merged: [ASK a, ASK b, x, ASK c] yields three nodes, so the array is trimmed with
        // copyOf. A single node is returned without an EvalBlock wrapper.
        compContext.removeMark();
        if (num == 1)
            return res[0];
        return num == res.length ? new EvalBlock(res) : new EvalBlock(Arrays.copyOf(res, num));
    }

    /**
     * The right side is compiled first and used both as the only argument node and as its ArgInfo.
     */
    public EvalNode compile(OTAssignExpression expr, boolean keepResult) throws CompileException {
        final EvalNode nodeRight = compileCheck(expr.right, true);

        ArgInfo[] parameters = new ArgInfo[] { new ArgInfo(nodeRight) };
        EvalNode[] paramNodes = new EvalNode[] { nodeRight };

        // assignment kinds: 0 = set, 1 = add, 2 = remove
        if (expr.left instanceof OTVarOrCallExpression) {
            OTVarOrCallExpression exprLeft = (OTVarOrCallExpression) expr.left;
            try {
                VarEntry ent = compContext.getVariable(exprLeft.name, 0);
                // Local variables are updated directly, provided the value type is a kind of the
                // declared type; add uses the list add function of the variable's type.
                if (nodeRight.type.isKindOf(ent.type)) {
                    if (expr.kind == 0)
                        return new EvalTmpAssign(ent, nodeRight);
                    else if (expr.kind == 1)
                        return new EvalTmpAdd(ent, ent.type.getListAddFunc(), nodeRight);
                    else if (expr.kind == 2)
                        return new EvalTmpRemove(ent, nodeRight);
                    else
                        throw new NotImplemented(expr, linePositions);
                } else
                    throw incompatibleTypes(expr.right, nodeRight.type, ent.type);
            } catch (VariableNotFound e) {
                // Without a local variable the assignment becomes a method call whose name is the
                // target plus a suffix: for kind 1, total becomes "total+". When that call cannot
                // be found on EACH or on the evaluator, the error reports the missing variable.
                try {
                    String name;
                    if (expr.kind == 0)
                        name = exprLeft.name + ":";
                    else if (expr.kind == 1)
                        name = exprLeft.name + "+";
                    else if (expr.kind == 2)
                        name = exprLeft.name + "-";
                    else
                        throw new NotImplemented(expr, linePositions);
                    return makeEachOrEvaluatorCall(expr.left, name, keepResult, paramNodes, parameters);
                } catch (MethodNotFound e2) {
                    throw compileException(exprLeft, e);
                }
            }
        }
        // On a method target the same suffix rule names the method called on the receiver, for
        // example obj.count becomes "count:" for a plain assignment.
        if (expr.left instanceof OTMethodCallExpression) {
            OTMethodCallExpression exprLeft = (OTMethodCallExpression) expr.left;
            EvalNode rcExpr = compileCheck(exprLeft.receiver, true);
            try {
                String name;
                if (expr.kind == 0)
                    name = exprLeft.name + ":";
                else if (expr.kind == 1)
                    name = exprLeft.name + "+";
                else if (expr.kind == 2)
                    name = exprLeft.name + "-";
                else
                    throw new NotImplemented(expr, linePositions);
                return makeBasicCallMethod(expr, rcExpr, name, keepResult, paramNodes, parameters);
            } catch (MethodNotFound e) {
                throw compileException(exprLeft, e);
            }
        }

        throw unimplemented(expr);
    }

    /**
     * Merges a run of ASKs into one EvalAsk typed with the evaluator class, with one field per ASK
     * in source order. Each ASK must name an existing variable; optional choices must be a kind of
     * that variable's type, and the optional label must be exactly String.
     */
    public EvalNode compile(List<OTAskExpression> asks) throws CompileException {
        int len = asks.size();
        AskField[] fields = new AskField[len];
        for (int i = 0; i < len; i++) {
            OTAskExpression ask = asks.get(i);
            try {
                VarEntry ent = compContext.getVariable(ask.name, 0);
                EvalNode availables = null;
                if (ask.availables != null) {
                    availables = compileCheck(ask.availables, true);
                    if (!availables.type.isKindOf(ent.type))
                        throw incompatibleTypes(ask.availables, availables.type, ent.type); 
                }
                EvalNode label = null;
                if (ask.end != null) {
                    label = compileCheck(ask.end, true);
                    if (label.type != clsString)
                        throw compileException(ask.end, "ASK labels must be String");
                }
                AskKind askKind = AskKind.unknown;
                List<AskOption> options = new ArrayList<AskOption>();
                // multiple and password add up as options, while the kind options overwrite each
                // other so the last one wins; unknown option names are ignored.
                for (OTOption opt : ask.options)
                switch (opt.name) { 
                case "multiple": options.add(AskOption.multiple); break;
                case "password": options.add(AskOption.password);  break;
                case "list": askKind = AskKind.list; break;
                case "combo": askKind = AskKind.combo; break;
                case "radio": askKind = AskKind.radio;  break;
                case "duallist": askKind = AskKind.duallist;  break;
                case "file": askKind = AskKind.file; break;
                case "image": askKind = AskKind.image; break;
                }
                fields[i] = EvalAsk.addAskField(ask, linePositions, otRt, ent, label, availables, askKind, options);
            } catch (VariableNotFound e) {
                throw compileException(ask, e);
            }
        }
        return new EvalAsk(otRt.corePkg.clsEvaluator, fields); 
    }

    /**
     * The pattern expr FILTER (EACH ISA T) on the innermost EACH is compiled as a cast, without
     * compiling the block at all. Other filters declare EACH with the input's type and EACHINDEX
     * as Int in a new scope, and the block must yield exactly Boolean.
     */
    public EvalNode compile(OTFilterExpression expr) throws CompileException {
        EvalNode objExpr = compileCheck(expr.expression, true);
        if (expr.block instanceof OTISAExpression
                && ((OTISAExpression) expr.block).expression instanceof OTEachExpression
                && ((OTEachExpression) ((OTISAExpression) expr.block).expression).nbUp == 0) {
            // Effectively a cast expression
            final OTISAExpression isaExpr = (OTISAExpression) expr.block;
            try {
                final OtsClass clsCast = findClassNamed(isaExpr.type);
                return new EvalFilterCast(clsCast, objExpr);
            } catch (ClassNotFound e) {
                throw compileException(expr, e);
            } catch (PackageNotFound e) {
                throw compileException(expr, e);
            }
        }
        try {
            compContext.addMark();
            VarEntry ent = compContext.addVariable("EACH", objExpr.type, true);
            VarEntry idEnt = compContext.addVariable("EACHINDEX", clsInt, true);
            EvalNode blockEval = compileCheck(expr.block, true);
            compContext.removeMark();
            if (blockEval.type != clsBool)
                throw compileException(expr.block, "Condition must be boolean");
            return new EvalFilter(objExpr, blockEval, ent.index, idEnt.index);
        } catch (VariableAlreadyDefined e) {
            // Pops the scope opened above before reporting, so the context stays balanced on this
            // error path.
            compContext.removeMark();
            throw compileException(expr, e);
        }
    }

    /**
     * The block keeps results only when the caller does; without keepResult the VOID add function
     * is used, and with it the block type's own list add function.
     */
    public EvalNode compile(OTCollectExpression expr, boolean keepResult) throws CompileException {

        try {
            EvalNode objExpr = compileCheck(expr.expression, true);
            compContext.addMark();
            VarEntry ent = compContext.addVariable("EACH", objExpr.type, true);
            VarEntry idEnt = compContext.addVariable("EACHINDEX", clsInt, true);
            EvalNode blockEval = compileCheck(expr.block, keepResult);
            compContext.removeMark();
            ListAddFunc addFunc = keepResult ? blockEval.type.getListAddFunc() : ListAdd.VOID;
            return new EvalCollect(objExpr, blockEval, addFunc, ent.index, idEnt.index);
        } catch (VariableAlreadyDefined e) {
            compContext.removeMark();
            throw compileException(expr, e);
        }
    }
    
    /**
     * Same scope layout as collect, but EACH is typed from the condition expression's type.
     */
    public EvalNode compile(OTLoopWhenAbsentExpression expr, boolean keepResult) throws CompileException {
        try {
            EvalNode condExpr = compileCheck(expr.expression, true);
            compContext.addMark();
            VarEntry ent = compContext.addVariable("EACH", condExpr.type, true);
            VarEntry idEnt = compContext.addVariable("EACHINDEX", clsInt, true);
            
            EvalNode blockEval = compileCheck(expr.block, keepResult);
            compContext.removeMark();
            ListAddFunc addFunc = keepResult ? blockEval.type.getListAddFunc() : ListAdd.VOID;
            return new EvalLoopWhenAbsent(condExpr, blockEval, addFunc, ent.index, idEnt.index);
        } catch (VariableAlreadyDefined e) {
            compContext.removeMark();
            throw compileException(expr, e);
        }
    }

    /**
     * Compiled in two passes: first with EACH typed as the input, then again with EACH as the
     * common class of the input and the first block result. For input class A and a block giving B
     * with common class C, the second pass sees EACH as C, and the node gets the common class of A
     * and the second result.
     */
    public EvalNode compile(OTRecursiveLoopExpression expr) throws CompileException {
        try {
            EvalNode objExpr = compileCheck(expr.expression, true);
            compContext.addMark();
            VarEntry ent = compContext.addVariable("EACH", objExpr.type, true);
            EvalNode blockEval = compileCheck(expr.block, true);
            compContext.removeMark();
            // second pass with EACH typed as the common class of input and block result
            OtsClass blockType = commonClassOrRaise(expr, objExpr.type, blockEval.type, false);
            compContext.addMark();
            ent = compContext.addVariable("EACH", blockType, true);
            blockEval = compileCheck(expr.block, true);
            compContext.removeMark();
            blockType = commonClassOrRaise(expr, objExpr.type, blockEval.type, false);

            return new EvalListRecurse(blockType, objExpr, blockEval, ent.index);
        } catch (VariableAlreadyDefined e) {
            compContext.removeMark();
            throw compileException(expr, e);
        }
    }

    /**
     * The sort key is compiled with EACH bound to each input value, and its type picks the generic
     * key type: String, Integer or Double. Any other key type is rejected; the result keeps the
     * input's type.
     */
    public EvalNode compile(OTSortByExpression expr) throws CompileException {
        try {
            EvalNode objExpr = compileCheck(expr.expression, true);
            compContext.addMark();
            VarEntry ent = compContext.addVariable("EACH", objExpr.type, true);
            EvalNode blockEval = compileCheck(expr.block, true);
            compContext.removeMark();
            if (blockEval.type == clsString)
                return new EvalSortBy<String>(objExpr.type, objExpr, blockEval, ent.index);
            else if (blockEval.type == clsInt)
                return new EvalSortBy<Integer>(objExpr.type, objExpr, blockEval, ent.index);
            else if (blockEval.type == clsReal)
                return new EvalSortBy<Double>(objExpr.type, objExpr, blockEval, ent.index);
            else
                throw unaryUnsupportedType(expr, "SORTBY", blockEval.type);
        } catch (VariableAlreadyDefined e) {
            compContext.removeMark();
            throw compileException(expr, e);
        }
    }

    /**
     * Declares EACH and EACHINDEX like filter and passes both variable indexes to the node; the
     * block's type is not checked here.
     */
    public EvalNode compile(OTSelectUniqueExpression expr) throws CompileException {
        try {
            EvalNode objExpr = compileCheck(expr.expression, true);
            compContext.addMark();
            VarEntry ent = compContext.addVariable("EACH", objExpr.type, true);
            VarEntry idEnt = compContext.addVariable("EACHINDEX", clsInt, true);
            EvalNode blockEval = compileCheck(expr.block, true);
            compContext.removeMark();
            return new EvalSelectUniqueNode(objExpr, blockEval, ent.index, idEnt.index);
        } catch (VariableAlreadyDefined e) {
            compContext.removeMark();
            throw compileException(expr, e);
        }
    }

}
